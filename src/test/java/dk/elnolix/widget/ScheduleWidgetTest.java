/*
 * Tests the home-screen widget end to end under Robolectric. place opens the configuration screen,
 * stores the widget's preferences and sends the update broadcast, and runStartedServices then runs
 * each ScheduleService intent until it stops itself. Results are read from the view the shadow
 * AppWidgetManager drew, and from the last RemoteViews and its actions through reflection. Module
 * rows come from ModulRemoteViewsService's factory. Preference keys start with "Lecto_Widget_" and
 * end with the widget id, and each test uses its own id.
 */
package dk.elnolix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import dk.elnolix.widget.free.R;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SiteServer;

public class ScheduleWidgetTest extends HostTest {
    /**
     * The schedule page of one pupil on the shared SiteServer. Callers append "&forcemobile=1" or
     * "&week=" to it.
     */
    public static final String ANDERS = "/elnolix/517/SkemaNy.aspx?type=elev&elevid=1";
    /**
     * Weekday names starting with Monday, indexed by DayOfWeek's value minus one.
     */
    static final String[] WEEKDAYS = {"Mandag", "Tirsdag", "Onsdag", "Torsdag", "Fredag", "Lørdag", "Søndag"};

    /**
     * Places a widget as the host does: its configuration screen opens and the licence is accepted
     * there; the schedule it would store for the person is stored, and the host updates the widget.
     */
    public static int place(int id, Class<?> provider, int label, String schedulePath) throws Exception {
        WidgetConfigTest.open(id, provider, label, true);
        // Stores the schedule URL with "&forcemobile=1", the label text and a cleared
        // first-startup flag, so the update draws the schedule rather than a first-run state.
        prefs().edit().putString("Lecto_Widget_Schedule_URL_" + id, SiteServer.shared().url() + schedulePath + "&forcemobile=1")
                .putString("Lecto_Widget_Label_" + id, app().getString(label))
                .putBoolean("Lecto_Widget_First_Startup_" + id, false).commit();
        // The broadcast names only this provider and id, so only this widget is updated.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app(), provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The update starts service intents, and running them here means the widget is drawn
        // before place returns.
        runStartedServices();
        return id;
    }

    /** Runs each service intent that was started, as Android runs an IntentService. */
    static void runStartedServices() throws Exception {
        // Idling first lets the broadcast receivers run and queue their startService calls before
        // the loop drains them.
        shadowOf(Looper.getMainLooper()).idle();
        // Pops one started intent at a time until none is left, so a service started while another
        // runs is also handled.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
            // startCommand with flags 0 and start id 1 drives onStartCommand. The IntentService
            // work runs off the main thread, hence the wait for stopSelf.
            ServiceController<ScheduleService> service = Robolectric.buildService(ScheduleService.class, intent).create()
                    .startCommand(0, 1);
            waitFor("the service", () -> shadowOf(service.get()).isStoppedBySelf());
            // Destroying the service and idling runs its main-thread posts before the next intent
            // is handled.
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps a button of the drawn widget and runs what it starts. */
    static void tap(int id, int button) throws Exception {
        // performClick fires the button's pending intent, and runStartedServices then carries out
        // what it started.
        drawn(id).findViewById(button).performClick();
        runStartedServices();
    }

    static View drawn(int id) {
        // The view the shadow inflated from the widget's latest RemoteViews.
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
    }

    static String text(int id, int view) {
        return ((TextView) drawn(id).findViewById(view)).getText().toString();
    }

    /** The RemoteViews that the widget was last updated with. */
    static RemoteViews lastViews(int id) {
        // Reads the shadow's private widgetInfos map, keyed by widget id, and then its
        // lastRemoteViews field. Both are looked up by name, so a renamed field breaks the lookup.
        Map<?, ?> infos = ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(app())), "widgetInfos");
        return ReflectionHelpers.getField(infos.get(id), "lastRemoteViews");
    }

    static Object action(RemoteViews views, String kind) {
        // RemoteViews keeps its queued actions in mActions. The first one whose simple class name
        // equals kind, such as "SetPendingIntentTemplate", is returned, or null if none matches.
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (action.getClass().getSimpleName().equals(kind)) {
                return action;
            }
        }
        return null;
    }

    /** The module rows, asked from ModulRemoteViewsService with the intent that setRemoteAdapter was given. */
    static List<RemoteViews> rows(int id) {
        // Reads the intent given to setRemoteAdapter and calls onCreate and then onDataSetChanged
        // on the factory, as a host does before asking for getCount and getViewAt.
        Intent adapter = ReflectionHelpers.getField(action(lastViews(id), "SetRemoteViewsAdapterIntent"), "mIntent");
        ModulRemoteViewsService service = Robolectric.buildService(ModulRemoteViewsService.class, adapter).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(adapter);
        factory.onCreate();
        factory.onDataSetChanged();
        List<RemoteViews> rows = new ArrayList<RemoteViews>();
        for (int i = 0; i < factory.getCount(); i++) {
            rows.add(factory.getViewAt(i));
        }
        return rows;
    }

    static View apply(RemoteViews views) {
        // Inflates the RemoteViews into a FrameLayout parent so layout parameters resolve.
        return views.apply(app(), new FrameLayout(app()));
    }

    /** Shows a day of the current week (Sunday = 1 ... Saturday = 7) by the widget's stored counters. */
    static void showDay(int id, int day) throws Exception {
        // Sets both the shown day and the week counter, then refreshes so the widget redraws. For
        // example, 4 shows Wednesday.
        prefs().edit().putInt("Lecto_Widget_currentDay_" + id, day).putInt("Lecto_Widget_thisWeekDayCounter_" + id, day).commit();
        tap(id, R.id.wbRefresh);
    }

    /** The day title as the site and Day.setTitle give it. */
    static String title(LocalDate date) {
        LocalDate today = LocalDate.now();
        String dayMonth = date.getDayOfMonth() + "/" + date.getMonthValue();
        if (date.equals(today)) {
            return "I dag " + dayMonth;
        } else if (date.equals(today.plusDays(1))) {
            return "I morgen " + dayMonth;
        }
        return WEEKDAYS[date.getDayOfWeek().getValue() - 1] + " " + dayMonth
                + (date.getYear() == today.getYear() ? "" : "-" + date.format(DateTimeFormatter.ofPattern("yy")));
    }

    static String weekLabel(LocalDate date) {
        // The year always comes from today, not from the date, so a date in next year's first week
        // still shows this year.
        return "uge " + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + " - " + LocalDate.now().getYear();
    }

    static LocalDate thisWeek(DayOfWeek day) {
        // with(DayOfWeek) stays inside the ISO Monday-to-Sunday week, so SUNDAY is the last day of
        // this week.
        return LocalDate.now().with(day);
    }

    @Test
    public void updateShowsTodayWithWeekUpdateTimeAndName() throws Exception {
        int id = place(12, Widget.class, R.string.label_four_two, ANDERS);
        assertEquals(title(LocalDate.now()), text(id, R.id.wTvDay));
        assertEquals(weekLabel(LocalDate.now()), text(id, R.id.wbTvWeek));
        // The update time has the form d/M-yyyy HH:mm.
        assertTrue(text(id, R.id.wbTvUpdateTime).matches("\\d+/\\d+-\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Anders Bækgaard 2.b", text(id, R.id.wTvElevNavn));
        // An update saves the week in the app file named "week" plus the widget id.
        assertTrue(app().getFileStreamPath("week12").exists());
        assertEquals(R.layout.widget_four_two_list, lastViews(id).getLayoutId());
    }

    @Test
    public void moduleRowsShowStatesAndIcons() throws Exception {
        int id = place(13, Widget.class, R.string.label_four_two, ANDERS);
        showDay(id, 4);
        assertEquals(title(thisWeek(DayOfWeek.WEDNESDAY)), text(id, R.id.wTvDay));
        List<RemoteViews> wednesday = rows(id);
        // Wednesday has two modules. The first has a normal layout with the link icon shown and
        // the note icon hidden. The second shows note and document icons and a separator.
        assertEquals(2, wednesday.size());
        View first = apply(wednesday.get(0));
        assertEquals(R.layout.one_modul_normal, wednesday.get(0).getLayoutId());
        assertEquals("1. m |  12 2.b MA KM", ((TextView) first.findViewById(R.id.wTv)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.wIvNote).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.wIvLink).getVisibility());
        View second = apply(wednesday.get(1));
        assertEquals(View.VISIBLE, second.findViewById(R.id.wIvNote).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.wIvDoc).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.icstvSeparator).getVisibility());

        showDay(id, 3);
        List<RemoteViews> tuesday = rows(id);
        // Tuesday (day 3) opens with a cancelled module and then an exam module. Monday's (day 2)
        // second module is changed, matching the flags ScheduleFetcherTest expects.
        assertEquals(R.layout.one_modul_cancelled, tuesday.get(0).getLayoutId());
        assertEquals(R.layout.one_modul_exam, tuesday.get(1).getLayoutId());
        showDay(id, 2);
        assertEquals(R.layout.one_modul_changed, rows(id).get(1).getLayoutId());
    }

    @Test
    public void emptyDaySiteErrorAndNoConnectionShowTheirRows() throws Exception {
        int id = place(14, Widget.class, R.string.label_four_two, ANDERS);
        // Saturday (day 7) has no modules, so a text row replaces the list and the list view is
        // hidden.
        showDay(id, 7);
        assertEquals("Ingen Moduler I Dag! :)", rowText(id));
        assertEquals(View.GONE, drawn(id).findViewById(R.id.wListView).getVisibility());

        int broken = place(15, Widget.class, R.string.label_four_two, "/elnolix/517/Ukendt.aspx?type=elev&elevid=1");
        assertTrue(rowText(broken), rowText(broken).startsWith("Skema - I/O Fejl: "));

        // With the server stopped, the update shows a connection error row and a toast. The
        // finally block restarts the shared server so later tests can reach it.
        SiteServer.shared().stop();
        try {
            int offline = place(16, Widget.class, R.string.label_four_two, ANDERS);
            assertEquals("Forbindelses Fejl. Prøv igen.", rowText(offline));
            assertEquals("Elnolix Widget: No connection to Elnolix. Please try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            SiteServer.shared().start();
        }
    }

    static String rowText(int id) {
        // The message row is the last child of the main vertical layout.
        ViewGroup rows = (ViewGroup) drawn(id).findViewById(R.id.wMainVertLinearL);
        return ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.wTv)).getText().toString();
    }

    @Test
    public void daysMoveOneAtATimeWrapInsideTheWeekAndLoadTheNextAtItsEnd() throws Exception {
        int id = place(17, Widget.class, R.string.label_four_two, ANDERS);
        showDay(id, 4);
        // Forward and back move one day. From Saturday (7) forward gives Sunday of the same week.
        // From Sunday forward loads next week's Monday, and back from that Monday returns to this
        // week's Sunday and week label.
        tap(id, R.id.wbForward);
        assertEquals(title(thisWeek(DayOfWeek.THURSDAY)), text(id, R.id.wTvDay));
        tap(id, R.id.wbBack);
        tap(id, R.id.wbBack);
        assertEquals(title(thisWeek(DayOfWeek.TUESDAY)), text(id, R.id.wTvDay));

        // Saturday = 7 wraps to Sunday = 1, the last day of the same week.
        showDay(id, 7);
        tap(id, R.id.wbForward);
        assertEquals(title(thisWeek(DayOfWeek.SUNDAY)), text(id, R.id.wTvDay));
        // Past Sunday comes Monday of the next week.
        tap(id, R.id.wbForward);
        LocalDate nextMonday = thisWeek(DayOfWeek.MONDAY).plusWeeks(1);
        assertEquals(title(nextMonday), text(id, R.id.wTvDay));
        assertEquals(weekLabel(nextMonday), text(id, R.id.wbTvWeek));
        // Before Monday comes Sunday of the week before.
        tap(id, R.id.wbBack);
        assertEquals(title(thisWeek(DayOfWeek.SUNDAY)), text(id, R.id.wTvDay));
        assertEquals(weekLabel(LocalDate.now()), text(id, R.id.wbTvWeek));
    }

    @Test
    public void weeksMoveByTheStoredLinksAndMissingLinksOnlyToast() throws Exception {
        int id = place(18, Widget.class, R.string.label_four_two, ANDERS);
        showDay(id, 4);
        // The week buttons follow the stored previous and next links and keep the weekday. One
        // forward and two back end a week before the current one.
        tap(id, R.id.wbbForward);
        LocalDate nextWednesday = thisWeek(DayOfWeek.WEDNESDAY).plusWeeks(1);
        assertEquals(title(nextWednesday), text(id, R.id.wTvDay));
        assertEquals(weekLabel(nextWednesday), text(id, R.id.wbTvWeek));
        tap(id, R.id.wbbBack);
        tap(id, R.id.wbbBack);
        assertEquals(title(nextWednesday.minusWeeks(2)), text(id, R.id.wTvDay));

        String current = prefs().getString("Lecto_Widget_Current_Schedule_URL_" + id, null);
        // With the stored previous link removed, the week-back tap only shows a toast and leaves
        // the current schedule URL unchanged.
        prefs().edit().remove("Lecto_Widget_Navi_Prev_URL_" + id).commit();
        tap(id, R.id.wbbBack);
        assertEquals("Elnolix Widget: Navi Connection Error. Please press \"Refresh\" or re-add widget and try again.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(current, prefs().getString("Lecto_Widget_Current_Schedule_URL_" + id, null));
    }

    @Test
    public void placingSetsTheDailyAlarmAndRemovingClearsTheWidgetsData() throws Exception {
        int id = place(19, WidgetTwoTwo.class, R.string.label_two_two, ANDERS);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Placing the widget schedules a repeating RTC_WAKEUP alarm every 86400000 ms, one day,
        // which sends the "update" intent to ScheduleService.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(86400000L, alarm.getIntervalMs());
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("update", update.getAction());
        assertEquals(ScheduleService.class.getName(), update.getComponent().getClassName());
        assertTrue(app().getFileStreamPath("week19").exists());

        // Deleting the widget must cancel the alarm, delete its week file and remove every
        // preference key ending in its id.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app(), WidgetTwoTwo.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(app().getFileStreamPath("week19").exists());
        for (String key : prefs().getAll().keySet()) {
            assertFalse(key, key.startsWith("Lecto_Widget_") && key.endsWith("_19"));
        }

        place(20, WidgetTwoTwo.class, R.string.label_two_two, ANDERS);
        // Disabling the provider after placing another widget must leave the app with no files.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app(), WidgetTwoTwo.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app().fileList().length);
    }

    @Test
    public void eachSizePicksItsLayoutAndNameWidth() {
        ScheduleService service = new ScheduleService();
        // Each row holds the layout id and name width for the list call, then the layout id and
        // name width for the plainLandscape call. The two-wide sizes expect width 0 in both.
        int[][] expected = {
            {R.layout.widget_two_two_list, 0, R.layout.widget_two_two, 0},
            {R.layout.widget_two_three_list, 0, R.layout.widget_two_three, 0},
            {R.layout.widget_three_two_list, 75, R.layout.widget_three_two, 140},
            {R.layout.widget_three_three_list, 71, R.layout.widget_three_three, 200},
            {R.layout.widget_four_two_list, 120, R.layout.widget_four_two, 340},
            {R.layout.widget_four_three_list, 120, R.layout.widget_four_three, 340},
        };
        int[] labels = {R.string.label_two_two, R.string.label_two_three, R.string.label_three_two,
            R.string.label_three_three, R.string.label_four_two, R.string.label_four_three};
        for (int i = 0; i < labels.length; i++) {
            String label = app().getString(labels[i]);
            // buildLayoutIds returns the layout id first and the name width second for the label
            // and the two flags.
            int[] list = service.buildLayoutIds(label, true, false);
            int[] plainLandscape = service.buildLayoutIds(label, false, true);
            assertEquals(label, expected[i][0], list[0]);
            assertEquals(label, expected[i][1], list[1]);
            assertEquals(label, expected[i][2], plainLandscape[0]);
            assertEquals(label, expected[i][3], plainLandscape[1]);
        }
        // A 3x3 label with both flags false gives width 80, unlike 71 for the list call and 200
        // for the landscape call.
        assertEquals(80, service.buildLayoutIds("Elnolix Skema 3x3", false, false)[1]);
    }

    @Test
    public void dayOfWeekPicksItsIndexInTheWeek() {
        // Seven empty days whose titles "Dag i/1" reveal which index gets shown.
        Week week = new Week((byte) 0);
        for (int i = 0; i < 7; i++) {
            ((DayModel) week.getDays().get(i)).setTitle("Dag " + i + "/1");
        }
        String[] shown = new String[9];
        // Sunday is 1, so 1 shows index 6, 2 shows index 0 and 7 shows index 5. The value 8 is out
        // of range and shows an error row instead.
        for (int dayOfWeek = 1; dayOfWeek <= 8; dayOfWeek++) {
            ScheduleWidgetUpdater updater = new ScheduleWidgetUpdater();
            updater.setWeek(week);
            RemoteViews views = new RemoteViews(app().getPackageName(), R.layout.widget_four_two_list);
            updater.updateWidget(21, app(), dayOfWeek, app().getPackageName(), views, 2, "Elnolix Skema 4x2");
            View view = apply(views);
            ViewGroup rows = (ViewGroup) view.findViewById(R.id.wMainVertLinearL);
            // For 8 the error text is in the first row rather than in the day title view.
            shown[dayOfWeek] = dayOfWeek == 8 ? ((TextView) rows.getChildAt(0)).getText().toString()
                    : ((TextView) view.findViewById(R.id.wTvDay)).getText().toString();
        }
        assertEquals("Dag 6/1", shown[1]);
        assertEquals("Dag 0/1", shown[2]);
        assertEquals("Dag 5/1", shown[7]);
        assertTrue(shown[8].startsWith("Day Change Error"));
    }
}

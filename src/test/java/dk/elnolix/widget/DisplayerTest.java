/*
 * Tests the Displayer screen reached from the widget. It checks a module's detail text, attached
 * links, documents line, Pro link, site link and close button, then the error text for failed
 * links and a missing module link, and finally the help text opened by the widget's question
 * button.
 */
package dk.elnolix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import dk.elnolix.widget.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.SiteServer;

public class DisplayerTest extends HostTest {

    /** The intent a tap on a module row sends: the list's template filled in with the row's intent. */
    private static Intent tapRow(int id, int row) {
        // Reads the template PendingIntent and the row's fill-in intent from private RemoteViews
        // action fields by name. Intent.fillIn then merges the fill-in into a copy of the
        // template, as a launcher does on a tap.
        PendingIntent template = ReflectionHelpers.getField(
                ScheduleWidgetTest.action(ScheduleWidgetTest.lastViews(id), "SetPendingIntentTemplate"), "mPendingIntentTemplate");
        RemoteViews rowViews = ScheduleWidgetTest.rows(id).get(row);
        Object response = ReflectionHelpers.getField(ScheduleWidgetTest.action(rowViews, "SetOnClickResponse"), "mResponse");
        Intent intent = new Intent(shadowOf(template).getSavedIntent());
        intent.fillIn(ReflectionHelpers.getField(response, "mFillIntent"), 0);
        return intent;
    }

    private static String text(Displayer displayer, int id) {
        return ((TextView) displayer.findViewById(id)).getText().toString();
    }

    @Test
    public void moduleDetailsShowInfoLinksProNoticeAndSiteLink() throws Exception {
        // Day 4 is Wednesday in the Sunday = 1 numbering, and row 1 is that day's second module.
        int id = ScheduleWidgetTest.place(30, Widget.class, R.string.label_four_two, ScheduleWidgetTest.ANDERS);
        ScheduleWidgetTest.showDay(id, 4);
        Displayer displayer = Robolectric.buildActivity(Displayer.class, tapRow(id, 1)).setup().get();

        assertEquals("2. modul 10:00 - 11:30\nHistorie\nNote: Læs kapitel 3", text(displayer, R.id.displayerTv));
        ViewGroup links = (ViewGroup) displayer.findViewById(R.id.displayerLinks);
        // The four children are, in order, the two attached links, the documents line and the Pro
        // link.
        assertEquals(4, links.getChildCount());
        assertEquals("/filer/kilder.html", url((TextView) links.getChildAt(0)));
        assertEquals("Tidslinje", ((TextView) links.getChildAt(1)).getText().toString());
        assertTrue(((TextView) links.getChildAt(2)).getText().toString().contains("vedhæftede dokumenter her"));
        // The module link is the site's address joined with the module's activity page href.
        assertEquals(SiteServer.shared().url() + "/elnolix/517/aktivitet/aktivitetforside.aspx?id=6&prevurl=SkemaNy.aspx",
                url((TextView) displayer.findViewById(R.id.displayerTvLink)));

        // The fourth child is the Pro link. Its click starts the market view intent checked below.
        links.getChildAt(3).performClick();
        Intent store = shadowOf(displayer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=dk.elnolix.widget.pro"), store.getData());

        ((ViewGroup) links.getParent()).getChildAt(3).performClick();
        // The earlier click on the fourth child of the links' parent is expected to close the
        // screen.
        assertTrue(displayer.isFinishing());
    }

    @Test
    public void failedLinksAndAMissingModuleLinkAreSaid() throws Exception {
        int id = ScheduleWidgetTest.place(31, Widget.class, R.string.label_four_two, ScheduleWidgetTest.ANDERS);
        // Day 6 is Friday, whose second module's attached page cannot be fetched.
        ScheduleWidgetTest.showDay(id, 6);
        Displayer failed = Robolectric.buildActivity(Displayer.class, tapRow(id, 1)).setup().get();
        ViewGroup links = (ViewGroup) failed.findViewById(R.id.displayerLinks);
        // The connection error text stands in place of the links.
        assertEquals("Fejl ved hentning at vedhæftet link. Refresh skema for at prøve igen.",
                ((TextView) links.getChildAt(0)).getText().toString());
        // Without documents there is no documents line before the Pro link.
        assertEquals(2, links.getChildCount());

        // An intent with the "modul" action whose only extras are the widget id and the info under
        // a key suffixed by that id. With no module URL, the link view shows the not-found text.
        Intent noUrl = new Intent("modul").putExtra("appWidgetId", 31).putExtra("todayModulInfo31", "Info");
        Displayer blank = Robolectric.buildActivity(Displayer.class, noUrl).setup().get();
        assertEquals("Elnolix link til dette modul blev ikke fundet.", text(blank, R.id.displayerTvLink));
    }

    @Test
    public void questionButtonOpensTheHelp() throws Exception {
        int id = ScheduleWidgetTest.place(32, Widget.class, R.string.label_four_two, ScheduleWidgetTest.ANDERS);
        // Clicking the drawn widget's question button fires its pending intent, which starts
        // Displayer with the "question" action.
        ScheduleWidgetTest.drawn(id).findViewById(R.id.wBq).performClick();
        Intent help = shadowOf(app()).getNextStartedActivity();
        assertEquals("question", help.getAction());
        Displayer displayer = Robolectric.buildActivity(Displayer.class, help).setup().get();
        assertTrue(text(displayer, R.id.displayerTv).startsWith("Hvad kan jeg gøre med Elnolix Widget v1.0?"));
        assertEquals("https://www.facebook.com/example.app.page/", url((TextView) displayer.findViewById(R.id.displayerTvLink)));
    }
}

package dk.elnolix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TabHost;

import dk.elnolix.widget.free.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

public class WidgetConfigTest extends HostTest {

    /** Opens the configuration screen for a new widget of the provider, as a widget host does. */
    static WidgetConfig open(int widgetId, Class<?> provider, int label, boolean acceptLicence) throws Exception {
        bindWidget(widgetId, provider, label);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app(), WidgetConfig.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfig config = openScreen(WidgetConfig.class, configure);
        // Clicking a dialog button posts its handling to the main looper, so idling the looper
        // runs the accept before the screen is returned.
        if (acceptLicence) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return config;
    }

    static void waitForTabs(WidgetConfig config) throws InterruptedException {
        // Both must hold, the tab host in the layout and the school spinner assigned, before tests
        // read the school list.
        waitFor("the school list", () -> config.findViewById(R.id.tabhost) != null && config.schoolSpinner != null);
    }

    private static void waitForName(WidgetConfig config, String name) throws InterruptedException {
        // A name in the list shows that the persons request for the current school and letter has
        // come back.
        waitFor(name + " in the persons list", () -> items(config.nameSpinner).contains(name));
    }

    private static void select(Spinner spinner, String item) throws InterruptedException {
        // The index comes from the current items, so the item must already be listed, which is why
        // callers wait for a name first.
        spinner.setSelection(items(spinner).indexOf(item));
        waitFor(item + " selected", () -> item.equals(String.valueOf(spinner.getSelectedItem())));
    }

    private static void assertAdded(WidgetConfig config, int widgetId, String path, String label) throws Exception {
        // For widget 5 and path /elnolix/517/SkemaNy.aspx?type=elev&elevid=1, this expects key
        // Lecto_Widget_Schedule_URL_5 to hold the site address, that path and &forcemobile=1.
        assertEquals(SiteServer.shared().url() + path + "&forcemobile=1",
                prefs().getString("Lecto_Widget_Schedule_URL_" + widgetId, null));
        assertEquals(label, prefs().getString("Lecto_Widget_Label_" + widgetId, null));
        // The default is true, so this passes only when false was stored for this widget id.
        assertFalse(prefs().getBoolean("Lecto_Widget_First_Startup_" + widgetId, true));
        // getNextStartedService hands back the oldest started service not yet read, so this update
        // must be the first one seen.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ScheduleService.class.getName(), service.getComponent().getClassName());
        assertEquals("update", service.getAction());
        assertEquals(widgetId, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // A widget host keeps a newly configured widget only when the configuration activity
        // finishes with RESULT_OK and the widget id in its result.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.isFinishing());
    }

    @Test
    public void licenceIsShownUntilAcceptedAndAcceptStoresItsFlag() throws Exception {
        open(3, Widget.class, R.string.label_four_two, false);
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Elnolix Widget v1.0", shadowOf(licence).getTitle().toString());
        assertTrue(shadowOf(licence).getMessage().toString().startsWith("Elnolix Widget henter dit skema"));

        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("eula_1", false));
        assertFalse(licence.isShowing());

        // Resetting drops the dialogs recorded so far, so a null afterwards proves the second
        // screen showed none rather than returning the first.
        ShadowAlertDialog.reset();
        Intent again = new Intent().setComponent(new ComponentName(app(), WidgetConfig.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3);
        openScreen(WidgetConfig.class, again);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void licenceDeclineOrCancelClosesTheScreenWithoutAWidget() throws Exception {
        WidgetConfig declined = open(3, Widget.class, R.string.label_four_two, false);
        // Declining, and for a second id cancelling, must both finish with RESULT_CANCELED so the
        // host drops the widget.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
        // Because declining stores no flag, opening widget 4 shows a fresh licence dialog to
        // cancel.
        assertFalse(prefs().getBoolean("eula_1", false));

        WidgetConfig cancelled = open(4, Widget.class, R.string.label_four_two, false);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void studentWidgetIsAddedForTheChosenSchoolLetterAndName() throws Exception {
        WidgetConfig config = open(5, WidgetTwoTwo.class, R.string.label_two_two, true);
        waitForTabs(config);
        // The site's last row, "Vis alle skoler", is dropped; the first school is selected.
        assertEquals(Arrays.asList("Elnolix Gymnasium", "Nordby Handelsskole"), items(config.schoolSpinner));
        assertEquals("Elnolix Gymnasium", config.selectedSchool);
        assertEquals(30, items(config.letterSpinner).size());
        waitForName(config, "Bente Andersen");
        assertEquals(Arrays.asList("Bente Andersen", "Carl Asmussen"), items(config.nameSpinner));

        // Choosing B sends a new persons request, so the wait keeps select from indexing the old
        // list.
        select(config.letterSpinner, "B");
        waitForName(config, "Anders Bækgaard");
        select(config.nameSpinner, "Anders Bækgaard");
        waitFor("the add button", () -> config.addButton.isEnabled());
        config.addButton.performClick();

        assertAdded(config, 5, "/elnolix/517/SkemaNy.aspx?type=elev&elevid=1", "Elnolix Skema 2x2");
    }

    @Test
    public void lettersAreEncodedForThePersonsRequest() throws Exception {
        WidgetConfig config = open(6, Widget.class, R.string.label_four_two, true);
        waitForTabs(config);
        select(config.letterSpinner, "?");
        // The hex case differs: "?" becomes %3f, while Æ becomes its two UTF-8 bytes as %C3%86.
        assertEquals("%3f", config.letter);
        // Üllendorf comes under "?" because the site counts Ü as outside A to Z plus Æ, Ø and Å.
        waitForName(config, "Jens Üllendorf");
        select(config.letterSpinner, "Æ");
        assertEquals("%C3%86", config.letter);
        waitForName(config, "Dorte Ærbø");
        assertEquals(Arrays.asList("Dorte Ærbø"), items(config.nameSpinner));
    }

    @Test
    public void teacherWidgetIsAddedFromTheTeacherTab() throws Exception {
        WidgetConfig config = open(8, WidgetThreeThree.class, R.string.label_three_three, true);
        waitForTabs(config);
        ((TabHost) config.findViewById(R.id.tabhost)).setCurrentTab(1);
        assertTrue(config.teacherMode);
        assertEquals(R.id.spinTeacherName, config.nameSpinner.getId());
        waitForName(config, "Lars Holm");
        assertEquals(Arrays.asList("Karen Madsen", "Lars Holm"), items(config.nameSpinner));

        select(config.nameSpinner, "Lars Holm");
        waitFor("the add button", () -> config.addButton.isEnabled());
        config.addButton.performClick();

        assertAdded(config, 8, "/elnolix/517/SkemaNy.aspx?type=laerer&laererid=12", "Elnolix Skema 3x3");
    }

    @Test
    public void siteDownShowsTheErrorRowKeepsAddDisabledAndRefreshReloads() throws Exception {
        // Stopping the site makes the first school request fail. The finally restarts it on its
        // old port even when an assertion fails.
        SiteServer.shared().stop();
        WidgetConfig config = open(9, Widget.class, R.string.label_four_two, true);
        try {
            waitForTabs(config);
            assertTrue(items(config.schoolSpinner).get(0).startsWith("Forbindelses Fejl ved hentning af skole navne."));
            assertEquals("Connection Error, please try again later, or click refresh.", ShadowToast.getTextOfLatestToast());
            waitFor("the persons load", () -> config.classes != null);
            // The persons list holds the connection error value too, so no name enables add.
            assertTrue(config.classes.containsValue("Connection Error"));
            assertFalse(config.addButton.isEnabled());
        } finally {
            SiteServer.shared().start();
        }

        // After the restart, refresh must load the real schools and names again and enable add.
        shadowOf(config).clickMenuItem(R.id.menu_refresh);
        waitFor("the reloaded school list", () -> items(config.schoolSpinner).contains("Elnolix Gymnasium"));
        waitForName(config, "Bente Andersen");
        waitFor("the add button", () -> config.addButton.isEnabled());
    }
}

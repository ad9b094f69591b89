/*
 * The start: runs the app as its Android host would, with Robolectric as that host and the
 * stand-in site (stubs/site) in place of the school site and the report server, and prints what
 * each screen shows. Run it with: mvn -B test -Dtest=Start
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import dk.elnolix.widget.LauncherActivity;
import dk.elnolix.widget.Widget;
import dk.elnolix.widget.WidgetConfig;
import dk.elnolix.widget.free.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SiteServer;

/**
 * Runs as a JUnit test under Robolectric, so Android classes resolve to Robolectric's; it asserts
 * nothing and only prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void startSite() throws Exception {
        System.out.println("Stand-in site at " + SiteServer.shared().url());
        // Android always has a default handler for uncaught exceptions, which ACRA hands them on to.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // Installed only when none is set, so an existing handler is kept.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist when printed.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        print("Launcher screen", launcher);

        // The widget host places the 4x2 widget and opens its configuration screen.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, Widget.class);
        info.label = app.getString(R.string.label_four_two);
        info.providerInfo = app.getPackageManager().getReceiverInfo(info.provider, 0);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        int widgetId = 7;
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(widgetId, info.provider);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, WidgetConfig.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity config = Robolectric.buildActivity(WidgetConfig.class, configure).setup().get();
        // When no dialog has been shown this is null, and then nothing is printed.
        AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (licence != null && licence.isShowing()) {
            System.out.println("== Licence dialog: " + shadowOf(licence).getTitle() + "\n" + shadowOf(licence).getMessage());
        }
        // Let the school list load.
        for (int i = 0; i < 200 && config.findViewById(R.id.tabhost) == null; i++) {
            // The loop runs up to 200 rounds of 50 ms, about 10 seconds, and each round idles the
            // main looper so work posted back by the school load can run. Afterwards the screen is
            // printed as it stands.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        print("Configuration screen for widget " + widgetId + " (" + info.label + ")", config);
    }

    private static void print(String title, Activity activity) {
        StringBuilder shown = new StringBuilder();
        // Starting from the decor view covers the whole window, not just the content layout.
        collect(activity.getWindow().getDecorView(), shown);
        System.out.println("== " + title + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Adapter views print their adapter items and are not descended into; one without an
        // adapter falls to the ViewGroup branch.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            shown.append("\n  [list]");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The selected entry gets a *, so a spinner on its first school prints * before
                // that school.
                shown.append(i == list.getSelectedItemPosition() ? "\n   *" : "\n    ").append(list.getAdapter().getItem(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A text view with empty text reaches only the ViewGroup check, which it fails, so it
            // adds nothing.
            shown.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}

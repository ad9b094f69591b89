package dk.elnolix.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.SiteServer;

/**
 * Robolectric as the Android host, with the stand-in site in place of the school site.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.shared();
        // Android always has a default handler for uncaught exceptions, which ACRA hands them on to.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }

    /** The screens opened by the running test. */
    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Opens a screen that is ended, as Android ends it, when the test ends. */
    static <T extends Activity> T openScreen(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Destroys the test's screens, so their onDestroy cancels their loads, and waits until the
     * loads have stopped: the sandbox, with the school loader's static callback, is shared.
     */
    @After
    public void endScreens() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        screens.clear();
        CountDownLatch loadsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loadsDone::countDown);
        assertTrue("loads still running", loadsDone.await(60, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper while background work goes on, until done holds. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** Places a widget of the provider as a widget host does: installed, with its label, and bound. */
    static int bindWidget(int widgetId, Class<?> provider, int label) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), provider);
        info.label = app().getString(label);
        info.providerInfo = app().getPackageManager().getReceiverInfo(info.provider, 0);
        shadowOf(AppWidgetManager.getInstance(app())).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(app())).bindAppWidgetId(widgetId, info.provider);
        return widgetId;
    }

    static List<String> items(AdapterView<?> view) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            items.add(String.valueOf(view.getAdapter().getItem(i)));
        }
        return items;
    }

    /** The target of the first link in the view's text. */
    static String url(TextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }
}

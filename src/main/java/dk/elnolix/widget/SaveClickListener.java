/*
 * Handles the add button. When both the school and person maps loaded without error, it stores the
 * widget's schedule URL, starts the update service and finishes the configuration screen with
 * RESULT_OK. Otherwise it restarts the school list load instead of saving. The listener is created
 * once per WidgetConfig and reads that activity's fields at click time.
 */
package dk.elnolix.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.google.tracking.Strings;

import org.acra.ACRA;

/**
 * OnClickListener for the add buttons.
 */
final class SaveClickListener implements View.OnClickListener {

    /**
     * WidgetConfig.
     */
    final WidgetConfig config;

    /**
     * Constructor.
     * 
     * @param config
     *            WidgetConfig
     */
    SaveClickListener(final WidgetConfig config) {
        this.config = config;
    }

    @Override
    public final void onClick(final View v) {
        if (config.schools.containsValue("Connection Error") || config.classes.containsValue("Connection Error")
                || config.classes.size() == 0 || config.schools.size() == 0) {
            // Nothing is saved in this case; the click acts as a retry of the school list load.
            config.loadTask = new SchoolListLoader(config.schools, new SchoolListCallback(config))
                    .execute(new Integer[0]);
        } else {
            // Get SharedPreferences
            SharedPreferences prefs = config.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

            // Fetch Meta-Data
            AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(config.context).getAppWidgetInfo(config.widgetId);
            ACRA.getErrorReporter().putCustomData("WidgetConfig-providerInfo", "providerInfo=" + providerInfo);

            // Get Editor
            SharedPreferences.Editor editor = prefs.edit();

            // Variable to contain new Label
            String label;

            // Variable to contain a reference to the actual selected school
            // Url.
            String selectedSchoolUrl;

            // Variable to store complete part, which will be stored in
            // preferences.
            String storeUrl;

            // temp Url.
            String tempUrl;

            // Widget Id
            int wid = config.widgetId;

            // Update Label
            label = providerInfo.label;

            // Get the selected school's Url.
            selectedSchoolUrl = (String) config.schools.get(config.selectedSchool);

            // Strip last part (with name) from link.
            tempUrl = selectedSchoolUrl.substring(0, selectedSchoolUrl.lastIndexOf('/') + 1);

            // Construct Url part without host.
            storeUrl = tempUrl + (String) config.classes.get(config.name);

            // Construct final Url.
            storeUrl = ElnolixUtils.SITE + storeUrl + "&forcemobile=1";

            // Store changes.
            if (label != null) {
                editor.putString("Lecto_Widget_Label_" + wid, label);
            }
            editor.putString("Lecto_Widget_Schedule_URL_" + wid, storeUrl);
            editor.putBoolean("Lecto_Widget_First_Startup_" + wid, false);
            // commit is synchronous, so the URL and the startup flag are stored before the service
            // started below reads them.
            editor.commit();

            // Create the widget update intent.
            Intent intent = new Intent();
            intent.setClassName(config.context, "dk.elnolix.widget.ScheduleService");
            // This is the same "update" intent that BaseWidgetProvider sends, with a per-widget
            // data URI.
            intent.setAction("update");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, config.widgetId);
            intent.setData(Uri.withAppendedPath(Uri.parse("elnolix_widget://widget/id/#update" + config.widgetId),
                    String.valueOf(config.widgetId)));

            // Start the widget update Service.
            config.startService(intent);

            // Analytics.
            config.tracker.sendEvent(Strings.formatIndexed("&cm", 1), "1");

            // Put the result as an Intent
            config.resultIntent = new Intent();
            // The host adds the widget only on RESULT_OK with this id; this replaces the cancelled
            // result set in onCreate.
            config.resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, config.widgetId);
            ((Activity) config.context).setResult(Activity.RESULT_OK, config.resultIntent);

            ((Activity) config.context).finish();
        }
    }
}

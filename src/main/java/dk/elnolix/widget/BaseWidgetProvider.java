/*
 * Widget provider base that starts the schedule service for each updated widget. On deletion it
 * hands per-widget cleanup to clearPreferences, and it wipes all private files when the last
 * widget is removed.
 */
package dk.elnolix.widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Widget provider that starts the schedule service on updates and clears data when widgets are removed.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Auto update every 24 hours.
        for (int i : appWidgetIds) {
            // One day, set per widget id.
            ElnolixUtils.setAlarm(context, i, AlarmManager.INTERVAL_DAY);

            // Create the widget update intent.
            Intent intent = new Intent();
            // The service is addressed by class name with the "update" action, the same intent
            // SaveClickListener sends after configuration.
            intent.setClassName(context, "dk.elnolix.widget.ScheduleService");
            intent.setAction("update");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
            intent.setData(Uri.withAppendedPath(Uri.parse("elnolix_widget://widget/id/#update" + i), String.valueOf(i)));

            // Start the widget update Service.
            context.startService(intent);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Called when the widget is deleted, clears all (directly) associated preferences.
     *
     * @param prefs
     *            The SharedPreferences instance to delete.
     * @param context
     *            The Context.
     * @param appWidgetIds
     *            The ids of the widget to delete.
     */
    public abstract void clearPreferences(final SharedPreferences prefs, final Context context, final int[] appWidgetIds);

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        // This is the same "prefs" file that WidgetConfig and SaveClickListener write, so
        // subclasses clear the keys stored there.
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        clearPreferences(prefs, context, appWidgetIds);

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(final Context context) {
        // Delete all cached files.
        final String[] files = context.fileList();
        // onDisabled fires once the last instance is gone; every file in the app's private
        // directory is removed, not only the week caches.
        for (String fl : files) {
            context.deleteFile(fl);
        }

        super.onDisabled(context);
    }
}

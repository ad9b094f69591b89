/*
 * Clears everything stored for widgets that are being deleted. For each id it calls setAlarm with
 * -1, deletes the cached "week" file and removes every per-id preference key. All removals go into
 * one editor and are written by a single commit after the loop.
 */
package dk.elnolix.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base Widget class.
 */
public class Widget extends BaseWidgetProvider {

    /**
     * Called when the widget is deleted, clears all (directly) associated
     * preferences.
     *
     * @param prefs
     *            The SharedPreferences instance to delete.
     * @param context
     *            The Context.
     * @param widgetIds
     *            The ids of the widget to delete.
     */
    @Override
    public final void clearPreferences(SharedPreferences prefs, Context context, int[] widgetIds) {
        SharedPreferences.Editor editor = prefs.edit();

        // Keys must match the exact names written elsewhere, including the "Lecto_" spelling;
        // removing a key that was never set does nothing.
        for (int id : widgetIds) {
            // -1 takes the place of the 24-hour interval that onUpdate passes for the same id.
            ElnolixUtils.setAlarm(context, id, -1L);

            // Remove Cached Week's schedules.
            context.deleteFile("week" + id);

            // Remove Current Day.
            editor.remove("Lecto_Widget_currentDay_" + id);

            // Remove Current Week Number.
            editor.remove("Lecto_Widget_currentWeekNumber_" + id);

            // Remove First Modul In Week.
            editor.remove("Lecto_Widget_First_Modul_In_Week_" + id);

            // Remove First Startup Id.
            editor.remove("Lecto_Widget_First_Startup_" + id);

            // Remove Label.
            editor.remove("Lecto_Widget_Label_" + id);

            // Remove Navi Next.
            editor.remove("Lecto_Widget_Navi_Next_URL_" + id);

            // Remove Navi Prev.
            editor.remove("Lecto_Widget_Navi_Prev_URL_" + id);

            // Remove Start Week.
            editor.remove("Lecto_Widget_Schedule_Start_Week_" + id);

            // Remove Schedule URL.
            editor.remove("Lecto_Widget_Schedule_URL_" + id);

            // Remove Student Name Id.
            editor.remove("Lecto_Widget_Student_Name_" + id);

            // Remove This Week Day Counter.
            editor.remove("Lecto_Widget_thisWeekDayCounter_" + id);

            // Remove Update Time Id.
            editor.remove("Lecto_Widget_Update_Time_" + id);

            // Remove Current Schedule Id.
            editor.remove("Lecto_Widget_Current_Schedule_URL_" + id);
        }

        // commit writes synchronously and returns only after the removals are stored.
        editor.commit();
    }
}

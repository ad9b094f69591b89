/*
 * Supplies the size-specific parts that ScheduleServiceAbstract needs to draw one schedule widget.
 * buildLayoutIds picks a layout and a name-column width. updateWidgetViews converts that width to
 * pixels and binds each button to a pending intent. refreshWidget answers the "back" and "forward"
 * actions those buttons send. Navigation moves day counters held in base-class fields, and it only
 * fetches a week when it steps past the edge of the current week.
 */
package dk.elnolix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import dk.elnolix.widget.free.R;

import java.io.File;

public class ScheduleService extends ScheduleServiceAbstract {

    /**
     * Slot 0 is the layout, where isHoneycombUp picks the "_list" variant; slot 1 is the name
     * width in dp, left at 0 for 2x2 and 2x3. For example, "3x3" with isHoneycombUp gives width
     * 71, or 200 in landscape.
     */
    @Override
    final int[] buildLayoutIds(String widgetType, boolean isHoneycombUp, boolean isOrientationLandscape) {
        // Build widget layout; the second entry is the student name width in dp.
        int[] layoutIds = {0, 0};

        // Types are matched by substring in this order and the first hit wins; a type containing
        // none of these falls through to the 4x2 layouts at the end.
        if (widgetType.contains("2x2")) {
            if (isHoneycombUp) {
                layoutIds[0] = R.layout.widget_two_two_list;
            } else {
                layoutIds[0] = R.layout.widget_two_two;
            }
        } else if (widgetType.contains("2x3")) {
            if (isHoneycombUp) {
                layoutIds[0] = R.layout.widget_two_three_list;
            } else {
                layoutIds[0] = R.layout.widget_two_three;
            }
        } else if (widgetType.contains("3x2")) {
            if (isHoneycombUp) {
                layoutIds[0] = R.layout.widget_three_two_list;
            } else {
                layoutIds[0] = R.layout.widget_three_two;
            }

            if (isOrientationLandscape) {
                layoutIds[1] = 140;
            } else {
                layoutIds[1] = 75;
            }
        } else if (widgetType.contains("3x3")) {
            if (isHoneycombUp) {
                layoutIds[0] = R.layout.widget_three_three_list;
                layoutIds[1] = 71;
            } else {
                layoutIds[0] = R.layout.widget_three_three;
                layoutIds[1] = 80;
            }

            // Landscape overrides whichever width the isHoneycombUp branch set.
            if (isOrientationLandscape) {
                layoutIds[1] = 200;
            }
        } else if (widgetType.contains("4x3")) {
            if (isHoneycombUp) {
                layoutIds[0] = R.layout.widget_four_three_list;
            } else {
                layoutIds[0] = R.layout.widget_four_three;
            }

            if (isOrientationLandscape) {
                layoutIds[1] = 340;
            } else {
                layoutIds[1] = 120;
            }
        } else {
            if (isHoneycombUp) {
                layoutIds[0] = R.layout.widget_four_two_list;
            } else {
                layoutIds[0] = R.layout.widget_four_two;
            }

            if (isOrientationLandscape) {
                layoutIds[1] = 340;
            } else {
                layoutIds[1] = 120;
            }
        }
        return layoutIds;
    }

    @Override
    final ScheduleWidgetBase createLoader() {
        return new ScheduleWidgetUpdater();
    }

    /**
     * count picks the branch. Back: 2 loads the previous week and shows day 1, 1 jumps to day 7,
     * and anything else lowers both counters by one. Forward: 1 loads the next week and shows day
     * 2, 7 wraps to day 1, and anything else raises both by one. The week label and update time
     * are redrawn in every case.
     */
    @Override
    final void refreshWidget(int count, ScheduleWidgetBase loader) {
        // Change Week
        if (action.equals("back")) {
            // A link equal to this placeholder text cannot form a URL, so only a toast is posted
            // and the counters stay as they are.
            if (naviLinks[0].equals("naviLinks[0] not found in preferences")) {
                // Show Toast.
                handler.post(new ToastRunnable(context,
                        "Elnolix Widget: Navi Connection Error. Please press \"Refresh\" or re-add widget and try again.",
                        Toast.LENGTH_SHORT));
            } else {
                // Set Variables.
                if (count == 2) {
                    // Start at first day of week after going back.
                    connectionOk = hasConnection();
                    // With no connection the counters are left alone; the missing-file block below
                    // decides whether an error week is shown.
                    if (connectionOk) {
                        // The stored link is appended to the host unchanged, so it must be a path.
                        scheduleUrl = ElnolixUtils.SITE + naviLinks[0];
                        currentDay = 1;
                        thisWeekDayCounter = 1;

                        // Load Previous Week.
                        loader.saveWeek(widgetId, context, scheduleUrl);

                        // Update Widget.
                        loader.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews,
                                thisWeekDayCounter, widgetLabel);
                    }
                } else if (count == 1) {
                    // Stay at same week, start at last day.
                    currentDay = 7;
                    thisWeekDayCounter = 7;

                    // Update Widget.
                    loader.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews,
                            thisWeekDayCounter, widgetLabel);
                } else {
                    // Stays inside the cached week: only the counters move and nothing is fetched.
                    currentDay -= 1;
                    thisWeekDayCounter -= 1;

                    // Update Widget.
                    loader.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews,
                            thisWeekDayCounter, widgetLabel);
                }
            }
        } else if (action.equals("forward")) {
            if (naviLinks[1].equals("naviLinks[1] not found in preferences")) {
                // Show Toast.
                handler.post(new ToastRunnable(context,
                        "Elnolix Widget: Navi Connection Error. Please press \"Refresh\" or re-add widget and try again.",
                        Toast.LENGTH_SHORT));
            } else {
                // Set Variables.
                if (count == 1) {
                    // Load the next week.
                    connectionOk = hasConnection();
                    if (connectionOk) {
                        scheduleUrl = ElnolixUtils.SITE + naviLinks[1];
                        currentDay = 2;
                        thisWeekDayCounter = 2;

                        // Load Next Week.
                        loader.saveWeek(widgetId, context, scheduleUrl);

                        // Update Widget.
                        loader.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews,
                                thisWeekDayCounter, widgetLabel);
                    }
                } else if (count == 7) {
                    // Stay at same week, start at first day.
                    currentDay = 1;
                    thisWeekDayCounter = 1;

                    // Update Widget.
                    loader.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews,
                            thisWeekDayCounter, widgetLabel);
                } else {
                    currentDay += 1;
                    thisWeekDayCounter += 1;

                    // Update Widget.
                    loader.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews,
                            thisWeekDayCounter, widgetLabel);
                }
            }
        }

        // Handle error on missing file.
        if (connectionOk != null && !connectionOk) {
            // Runs only after a connection check returned false; the null test keeps the unboxing
            // above from throwing when no check has run.
            Log.w("ScheduleServiceAbstract", "connectionCheck returned false");

            // When a cached week file for this widget exists, it stays on screen and no error is
            // drawn; only a missing cache gets the error week.
            File file = context.getFileStreamPath("week" + widgetId);
            if (!file.exists()) {
                Log.w("ScheduleServiceAbstract", "!file.exists()");

                // Show error "Forbindelses Fejl. Prøv igen."
                ScheduleData week = new Week();
                // A fresh Week carrying just this text is handed to the loader, so the redraw
                // shows the message instead of lessons.
                week.setError("Forbindelses Fejl. Pr\u00f8v igen.");

                // Set the maybe broken week, which will be displayed.
                loader.setWeek(week);

                // Update Widget.
                loader.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews,
                        thisWeekDayCounter, widgetLabel);
            }
        }

        // Set Week Number.
        currentWeekNumber = preferences.getInt("Lecto_Widget_Schedule_Start_Week_" + widgetId, dateHelper.getWeekOfWeekyear());
        // The stored start week takes precedence over the calendar week from dateHelper; a stored
        // 12 gives "uge 12 - " followed by currentYear.
        weekLabel = "uge " + currentWeekNumber + " - " + currentYear;
        tempWidgetViews.setTextViewText(R.id.wbTvWeek, weekLabel);

        // Set Update Time.
        String updateTime = preferences.getString("Lecto_Widget_Update_Time_" + widgetId, "Error");
        // Shows the literal text "Error" when no update time is stored for this widget.
        tempWidgetViews.setTextViewText(R.id.wbTvUpdateTime, updateTime);
    }

    @Override
    final void updateWidgetViews() {
        // Convert the student name width from dp to pixels.
        if (layoutIds[1] > 0) {
            // A width of 0, as for 2x2 and 2x3, keeps the layout's own width.
            float scale = context.getResources().getDisplayMetrics().density;
            // Rounds dp to pixels: 120 dp at density 1.5 gives 180 + 0.5, truncated to 180, and 71
            // dp gives 106.5 + 0.5 = 107.
            int newPixelSize = (int) ((layoutIds[1] * scale) + 0.5f);
            widgetViews.setInt(R.id.wTvElevNavn, "setWidth", newPixelSize);
        }

        // Question PendingIntent.
        Intent qIntent = new Intent();
        qIntent.setClassName(context, "dk.elnolix.widget.Displayer");
        qIntent.setAction("question");
        qIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The widget id in the data URI keeps each widget's intent distinct; because every widget
        // uses request code 0, identical intents would share one PendingIntent carrying the first
        // widget's extras.
        qIntent.setData(Uri.withAppendedPath(Uri.parse("elnolix_widget://widget/id/#" + widgetId),
                String.valueOf(widgetId)));
        PendingIntent qPendingIntent = PendingIntent.getActivity(context, 0, qIntent, 0);

        // Set onClick listeners to the Views.
        tempWidgetViews.setOnClickPendingIntent(R.id.wBq, qPendingIntent);
        // Each button sends back its own action string with the widget id; this class handles only
        // "back" and "forward".
        tempWidgetViews.setOnClickPendingIntent(R.id.wbHome,
                ElnolixUtils.createPendingIntent(context, "home", widgetId, 0));
        tempWidgetViews.setOnClickPendingIntent(R.id.wbRefresh,
                ElnolixUtils.createPendingIntent(context, "refresh", widgetId, 0));
        tempWidgetViews.setOnClickPendingIntent(R.id.wbBack,
                ElnolixUtils.createPendingIntent(context, "back", widgetId, 0));
        tempWidgetViews.setOnClickPendingIntent(R.id.wbForward,
                ElnolixUtils.createPendingIntent(context, "forward", widgetId, 0));
        tempWidgetViews.setOnClickPendingIntent(R.id.wbbBack,
                ElnolixUtils.createPendingIntent(context, "weekBack", widgetId, 0));
        tempWidgetViews.setOnClickPendingIntent(R.id.wbbForward,
                ElnolixUtils.createPendingIntent(context, "weekForward", widgetId, 0));
    }
}

/*
 * Draws one widget's view of a single day from a ScheduleData week and reports state to ACRA as it
 * goes. updateWidget takes the week set through setWeek or, if none is set, loads it from the file
 * saveWeek wrote, then fills the base class fields week, days and context that bindRemoteAdapter
 * and spToPx also read. If the week carries errors, its first error is shown as a single error
 * row. Otherwise the device's day of week picks a day, whose week number is stored in preferences.
 * That day is then shown as a "no modules" row, as a collection bound to ModulRemoteViewsService
 * on API 14 and above, or as one styled, clickable row per module on older versions.
 */
package dk.elnolix.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import dk.elnolix.widget.free.R;

import org.acra.ACRA;

/**
 * Holds no state of its own beyond the base class fields, so the week loaded on the first call
 * stays on the instance and is reused by later calls until setWeek replaces it.
 */
public final class ScheduleWidgetUpdater extends ScheduleWidgetBase
{

    /**
     * Instantiates a new schedule widget updater.
     */
    public ScheduleWidgetUpdater()
    {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see dk.elnolix.widget.ScheduleWidgetBase#updateWidget(int, android.content.Context, int,
     * java.lang.String, android.widget.RemoteViews, int, java.lang.String)
     */
    @Override
    final void updateWidget(final int appWidgetId, final Context context, final int currentDay,
            final String packageName, final RemoteViews rv, final int thisWeekDayCounter, final String widgetLabel)
    {
        // Stored on the instance because spToPx and the preference and broadcast calls below read
        // this.context rather than the parameter.
        this.context = context;
        int today;

        // If the week hasn't been set, load it from file.
        if (this.week == null)
        {
            // The "week" prefix matches the file name "week" + appWidgetId that saveWeek writes.
            // If reading fails, loadWeek returns a new Week with an error set, which the error
            // branch below turns into a message row.
            this.week = ScheduleWidgetBase.loadWeek(appWidgetId, this.context, "week");
        } // if

        // bindRemoteAdapter reads days as well, using the first day's title as an intent extra.
        this.days = this.week.getDays();
        // True from API level 14 (ICE_CREAM_SANDWICH); only those versions switch between the
        // linear layout and the list view, while older ones always add rows to wMainVertLinearL.
        final boolean aboveHoneyCombSDK = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        // Clear previously added views.
        rv.removeAllViews(R.id.wMainVertLinearL);

        // Show an error view if the week holds errors.
        if (this.week.getErrorCount() > 0)
        {
            // Only the first error picks the message, even if several were recorded.
            final String errors = (String) this.week.getErrors().get(0);
            RemoteViews rView;

            // Matches every message loadWeek sets, such as "Deserialize Error: EOFException:
            // week", but not the fetcher's "Skema - I/O Fejl: ..." text, which contains no
            // "Error:".
            if (errors.contains("Error:"))
            {
                if (aboveHoneyCombSDK)
                {
                    // Each error branch hides the list and shows the linear layout, because the
                    // error row is added to the linear layout and would stay hidden while the list
                    // is visible.
                    rv.setViewVisibility(R.id.wMainVertLinearL, View.VISIBLE);
                    rv.setViewVisibility(R.id.wListView, View.GONE);
                }
                rView = new RemoteViews(packageName, R.layout.one_modul_error);
                rView.setTextViewText(R.id.wTv,
                        "Deserializing Error... Press Home, manually refresh schedule or re-add widget to homescreen.");
                rv.addView(R.id.wMainVertLinearL, rView);

                // ACRA custom data is attached to later crash reports, so the raw error text
                // travels with them.
                ACRA.getErrorReporter().putCustomData("Schedule_deserializing_error", errors);

            }
            else if (errors.equals("IO Exception: Elnolix Connection Error..."))
            {
                if (aboveHoneyCombSDK)
                {
                    rv.setViewVisibility(R.id.wMainVertLinearL, View.VISIBLE);
                    rv.setViewVisibility(R.id.wListView, View.GONE);
                }
                // This branch and the next need the whole error to equal the literal, not just
                // contain it.
                rView = new RemoteViews(packageName, R.layout.one_modul_error);
                rView.setTextViewText(R.id.wTv, "Elnolix Connection Error... Try again later.");
                rv.addView(R.id.wMainVertLinearL, rView);

                ACRA.getErrorReporter().putCustomData("Schedule_connection_error", "IO_ERROR: true");

            }
            else if (errors.equals("Null Pointer Exception..."))
            {
                if (aboveHoneyCombSDK)
                {
                    rv.setViewVisibility(R.id.wMainVertLinearL, View.VISIBLE);
                    rv.setViewVisibility(R.id.wListView, View.GONE);
                }
                rView = new RemoteViews(packageName, R.layout.one_modul_error);
                rView.setTextViewText(R.id.wTv,
                        "Null Pointer Exception... Press Home, manually refresh schedule or re-add widget to homescreen.");
                rv.addView(R.id.wMainVertLinearL, rView);

                ACRA.getErrorReporter().putCustomData("Schedule_null_pointer_exception", "NPE_ERROR: true");
            }

            else
            {
                if (aboveHoneyCombSDK)
                {
                    rv.setViewVisibility(R.id.wMainVertLinearL, View.VISIBLE);
                    rv.setViewVisibility(R.id.wListView, View.GONE);
                }
                rView = new RemoteViews(packageName, R.layout.one_modul_error);
                // Any other error is shown as it stands, for example the fetcher's "Skema - I/O
                // Fejl: " message followed by the exception text.
                rView.setTextViewText(R.id.wTv, errors);
                rv.addView(R.id.wMainVertLinearL, rView);

                ACRA.getErrorReporter().putCustomData("Schedule_null_pointer_exception", errors);
            } // else

        }
        else
        {
            // The first day's title tells whether the week shown contains today.
            int dayOfWeek = ((DayModel) this.days.get(0)).getTitle().contains("I dag") ? thisWeekDayCounter
                    : currentDay;

            // The chosen value is recorded so a day change error report shows which number was
            // used.
            ACRA.getErrorReporter().putCustomData("Schedule_currentDay", dayOfWeek + "");

            // Map the day of week (Sunday = 1) to its index in the days list (Monday = 0).
            DayModel selectedDay;
            // days must hold at least seven entries, or get throws. Example: dayOfWeek 1 uses
            // days.get(6), and dayOfWeek 4 uses days.get(2).
            if (dayOfWeek == 1)
            {
                selectedDay = (DayModel) this.days.get(6);
                today = 6;

            } // if
            else if (dayOfWeek == 2)
            {
                selectedDay = (DayModel) this.days.get(0);
                today = 0;

            } // else if
            else if (dayOfWeek == 3)
            {
                selectedDay = (DayModel) this.days.get(1);
                today = 1;

            } // else if
            else if (dayOfWeek == 4)
            {
                selectedDay = (DayModel) this.days.get(2);
                today = 2;

            } // else if
            else if (dayOfWeek == 5)
            {
                selectedDay = (DayModel) this.days.get(3);
                today = 3;

            } // else if
            else if (dayOfWeek == 6)
            {
                selectedDay = (DayModel) this.days.get(4);
                today = 4;

            } // else if
            else if (dayOfWeek == 7)
            {
                selectedDay = (DayModel) this.days.get(5);
                today = 5;

            } // else if
            else
            {
                // Values outside 1 to 7 leave selectedDay null, which leads to the day change error
                // view below.
                selectedDay = null;
                today = 0;
            } // else

            RemoteViews rView;
            // A null day comes only from the final else above, so this row shows just for numbers
            // outside 1 to 7.
            if (selectedDay == null)
            {
                rView = new RemoteViews(packageName, R.layout.one_modul_error);
                rView.setTextViewText(R.id.wTv,
                        "Day Change Error... Try again later by pressing Home or re-adding widget to homescreen. Please contact author to help resolve issue.");
                rv.addView(R.id.wMainVertLinearL, rView);

                ACRA.getErrorReporter().putCustomData("Schedule_day_change_error", "Today == null: true");
            }
            else
            {
                final String title = selectedDay.getTitle();
                // wTvDay is on the outer view, not in a module row, so it keeps the day title in
                // every branch below.
                rv.setTextViewText(R.id.wTvDay, title);

                ACRA.getErrorReporter().putCustomData("Schedule_Day_Title", title);

                final int selectedDayWeekOfYear = selectedDay.getWeekNumber();

                final SharedPreferences.Editor editor = this.context.getSharedPreferences("prefs",
                        Context.MODE_PRIVATE).edit();

                // The week number comes from DayModel, which ScheduleFetcher.parseDay sets from
                // the date parsed out of the day title. The same key is the extra that
                // bindRemoteAdapter puts on the adapter intent.
                editor.putInt("Lecto_Widget_Schedule_Start_Week_" + appWidgetId, selectedDayWeekOfYear);
                editor.commit();

                final int nrModuler = selectedDay.getModuleCount();

                // A day with no modules always uses the linear layout with one text row, whatever
                // the API level.
                if (nrModuler == 0)
                {
                    // No modules today.
                    if (aboveHoneyCombSDK)
                    {
                        rv.setViewVisibility(R.id.wMainVertLinearL, View.VISIBLE);
                        rv.setViewVisibility(R.id.wListView, View.GONE);
                    } // if
                    rView = new RemoteViews(packageName, R.layout.one_modul);
                    rView.setTextViewText(R.id.wTv, "Ingen Moduler I Dag! :)");

                    rv.addView(R.id.wMainVertLinearL, rView);
                }
                else
                {
                    if (aboveHoneyCombSDK)
                    {
                        // Broadcast the updated week locally.
                        final Intent scheduleChanged = new Intent("UPDATED_SCHEDULE_DATA");
                        // The bundle and the selected day's index go through
                        // LocalBroadcastManager, so only receivers inside this process see them;
                        // the day extra is keyed per widget id.
                        scheduleChanged.putExtra("weekObject", this.week.getBundle());
                        scheduleChanged.putExtra("currentDay" + appWidgetId, today);
                        LocalBroadcastManager.getInstance(this.context).sendBroadcast(scheduleChanged);

                        rv.setViewVisibility(R.id.wMainVertLinearL, View.GONE);
                        // The list replaces the linear layout, which is why rows are not added to
                        // wMainVertLinearL on this path.
                        rv.setViewVisibility(R.id.wListView, View.VISIBLE);

                        final Intent intentRV = new Intent();
                        intentRV.putExtra("weekObject" + appWidgetId, this.week.getBundle());
                        // The weekObject extra set on intentRV stays on it after bindRemoteAdapter
                        // adds the class name, the other extras, and a unique action and data URI.
                        bindRemoteAdapter(intentRV, rv, appWidgetId, today, selectedDayWeekOfYear, this.context);
                    } // if
                      // CASE OLDER THAN HONEYCOMB SDK
                    else
                    {
                        int maxheightImage;

                        final Configuration configuration = this.context.getResources().getConfiguration();
                        final boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
                        // screenLayout packs several fields, so it is masked down to the size bits
                        // before the comparison.
                        final boolean isSmallScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;

                        int parseSize1;
                        int parseSize2;
                        int parseSize3;

                        // Module count thresholds: parseSize1 is used for 2x2 labels, parseSize3
                        // for 2x3, 3x3 and 4x3, and parseSize2 for 3x2 and any other label.
                        if (isSmallScreen)
                        {
                            parseSize1 = 3;
                            parseSize2 = 5;
                            parseSize3 = 9;
                        }
                        else
                        {
                            parseSize1 = 5;
                            parseSize2 = 6;
                            parseSize3 = 11;

                        } // else

                        // Landscape leaves room for fewer modules before the text is scaled down.
                        if (isLandscape)
                        {
                            // Overrides both screen size cases, so a small screen in landscape
                            // also gets 2, 3 and 6.
                            parseSize1 = 2;
                            parseSize2 = 3;
                            parseSize3 = 6;
                        } // if

                        // "three" marks the three row high labels and is checked below to pick the
                        // larger text on small screens.
                        final String repr = widgetLabel.contains("2x3") ? "three" : widgetLabel.contains("3x3") ? "three"
                                : widgetLabel.contains("4x3") ? "three" : "";
                        // Example: a "2x2" label on a portrait, non-small screen with 6 modules
                        // gives 6 > 5, so true. The same 6 modules on "4x3" give 6 > 11, so false.
                        boolean moreThan =
                                widgetLabel.contains("2x3") ? nrModuler > parseSize3
                                        : widgetLabel.contains("3x3") ? nrModuler > parseSize3
                                        : widgetLabel.contains("4x3") ? nrModuler > parseSize3
                                        : widgetLabel.contains("2x2") ? nrModuler > parseSize1
                                        : widgetLabel.contains("3x2") ? nrModuler > parseSize2 : nrModuler > parseSize2;
                        // Only an overfull 2x2 widget uses the smallest text.
                        final boolean tinyText = repr.isEmpty() && widgetLabel.contains("2x2") && nrModuler > parseSize1;
                        final boolean landscapeOverflow = isLandscape && moreThan;

                        ACRA.getErrorReporter().putCustomData("nrModuler", String.valueOf(nrModuler));
                        ACRA.getErrorReporter().putCustomData("Schedule.label", widgetLabel);

                        // Converts dp to pixels for the icon height: at density 1.5, 10 * 1.5 +
                        // 0.5 = 15.5, which the int cast turns into 15.
                        final float density = this.context.getResources().getDisplayMetrics().density;

                        // Each module becomes its own row with its own layout, text style, icons,
                        // text size and click intent.
                        for (int i = 0; i < nrModuler; i++)
                        {
                            final Module modulPos = selectedDay.getModule(i);

                            final String moduleLabel = modulPos.getTitle();

                            // The spans below cover the whole title, from 0 to spanLen.
                            final SpannableString span = new SpannableString(moduleLabel);
                            final int spanLen = span.length();

                            // Number of attachment icons shown for this module.
                            int iconCount = 0;

                            RemoteViews mv;
                            // The checks run in order, so a module marked both changed and
                            // cancelled gets the changed layout and italics, not the
                            // strikethrough.
                            if (modulPos.isChanged())
                            {
                                mv = new RemoteViews(packageName, R.layout.one_modul_changed);
                                span.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanLen, 0);

                            } // if
                            else if (modulPos.isCancelled())
                            {
                                mv = new RemoteViews(packageName, R.layout.one_modul_cancelled);
                                span.setSpan(new StrikethroughSpan(), 0, spanLen, 0);

                            } // else if
                            else if (modulPos.isExam())
                            {
                                mv = new RemoteViews(packageName, R.layout.one_modul_exam);
                                span.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanLen, 0);

                            } // else if
                            else
                            {
                                mv = new RemoteViews(packageName, R.layout.one_modul_normal);
                            } // else

                            mv.setTextViewText(R.id.wTv, span);

                            final Intent modulIntent = new Intent();
                            // An explicit class name sends the click to the Displayer activity
                            // whatever the action string says.
                            modulIntent.setClassName(this.context, "dk.elnolix.widget.Displayer");
                            modulIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            {
                                if (modulPos.hasNote())
                                {
                                    iconCount = 1;
                                    mv.setViewVisibility(R.id.wIvNote, View.VISIBLE);
                                } // if

                                if (modulPos.hasLink())
                                {
                                    iconCount++;
                                    mv.setViewVisibility(R.id.wIvLink, View.VISIBLE);

                                    // The list comes from ScheduleFetcher.attachLinks and may hold
                                    // one error message in place of link markup if the module page
                                    // could not be read.
                                    modulIntent.putStringArrayListExtra("attachedLinkUrls" + appWidgetId,
                                            modulPos.getAttachedLinkUrls());

                                } // if

                                if (modulPos.hasDocu())
                                {
                                    iconCount++;
                                    mv.setViewVisibility(R.id.wIvDoc, View.VISIBLE);
                                } // if

                                // Several setTextSize calls may be added to the same row;
                                // RemoteViews applies them in order, so the last one wins. On a
                                // small screen the base size set here is overridden by the
                                // overflow sizes below.
                                if (isSmallScreen)
                                {
                                    if (repr.equals("three"))
                                    {
                                        // spToPx multiplies by the display's scaledDensity, so at
                                        // scaledDensity 2.0 the value is 15 * 2.0 = 30.
                                        mv.setFloat(R.id.wTv, "setTextSize", this.spToPx(15f));
                                    }
                                    else
                                    {
                                        mv.setFloat(R.id.wTv, "setTextSize", this.spToPx(13.8f));

                                    } // else
                                }// if

                                if (moreThan)
                                {
                                    if (isSmallScreen)
                                    {
                                        mv.setFloat(R.id.wTv, "setTextSize", this.spToPx(10f));
                                    }
                                    else
                                    {
                                        mv.setFloat(R.id.wTv, "setTextSize", this.spToPx(7f));
                                    }

                                    // Added after the 7 or 10 size, so an overfull 2x2 widget ends
                                    // at 6.5.
                                    if (tinyText)
                                    {
                                        mv.setFloat(R.id.wTv, "setTextSize", this.spToPx(6.5f));
                                    } // if

                                    // Only limit the icon height if any icon is shown.
                                    if (iconCount > 0)
                                    {
                                        // The same height limit is applied to all three icons,
                                        // including ones left hidden.
                                        maxheightImage = (int) (10 * density + 0.5f);
                                        mv.setInt(R.id.wIvNote, "setMaxHeight", maxheightImage);
                                        mv.setInt(R.id.wIvLink, "setMaxHeight", maxheightImage);
                                        mv.setInt(R.id.wIvDoc, "setMaxHeight", maxheightImage);

                                    } // if

                                } // if
                                else if (landscapeOverflow)
                                {
                                    if (isSmallScreen)
                                    {
                                        mv.setFloat(R.id.wTv, "setTextSize", this.spToPx(8f));
                                    }
                                    else
                                    {
                                        mv.setFloat(R.id.wTv, "setTextSize", this.spToPx(5.5f));

                                    } // else

                                    if (tinyText)
                                    {
                                        mv.setFloat(R.id.wTv, "setTextSize", this.spToPx(4f));
                                    } // if

                                    // Only limit the icon height if any icon is shown.
                                    if (iconCount > 0)
                                    {
                                        maxheightImage = (int) (10 * density + 0.5f);
                                        mv.setInt(R.id.wIvNote, "setMaxHeight", maxheightImage);
                                        mv.setInt(R.id.wIvLink, "setMaxHeight", maxheightImage);
                                        mv.setInt(R.id.wIvDoc, "setMaxHeight", maxheightImage);

                                    } // if

                                } // else if

                            }

                            // The action is the same for every module, so the data URI below is
                            // what tells the intents apart.
                            modulIntent.setAction("modul");
                            modulIntent.putExtra("todayModulInfo" + appWidgetId, modulPos.getModulInfo());
                            modulIntent.putExtra("modulUrl" + appWidgetId, modulPos.getUrl());
                            modulIntent.putExtra("appWidgetId", appWidgetId);

                            // Unique data per module so the pending intents are not merged.
                            final Uri data = Uri.withAppendedPath(
                                    Uri.parse("elnolix_widget://widget/id/#" + appWidgetId + "/" + i), String.valueOf(appWidgetId));

                            // Intents that differ only in extras count as equal for PendingIntent,
                            // so without a data URI per widget id and module index i every row
                            // would share one PendingIntent with request code 0.
                            modulIntent.setData(data);

                            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                            // PendingIntent, so a refresh shows the current module info and URL.
                            final PendingIntent modulPendingIntent2Web = PendingIntent.getActivity(this.context, 0,
                                    modulIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            mv.setOnClickPendingIntent(R.id.wTv, modulPendingIntent2Web);

                            // Make the whole row clickable, not just the text.
                            mv.setOnClickPendingIntent(R.id.wVertLinearL, modulPendingIntent2Web);

                            mv.setViewVisibility(R.id.tvSeparator, View.VISIBLE);

                            // Rows are appended in module order under the views that
                            // removeAllViews cleared at the start.
                            rv.addView(R.id.wMainVertLinearL, mv);

                        } // for

                    } // else

                } // else

            } // else

        } // else

    } // updateWidget

}

package dk.elnolix.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import dk.elnolix.widget.free.R;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.acra.ACRA;

/**
 * Shared state and helpers for widget renderers: persists a fetched week per widget, reloads it,
 * and binds the collection adapter for the list view.
 */
abstract class ScheduleWidgetBase
{

    /** The context. */
    protected Context context;

    /** The days. */
    protected List days = null;

    /** The week. */
    protected ScheduleData week = null;

    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;
    protected String studentName;
    /**
     * Renders one widget into the given RemoteViews; currentDay and thisWeekDayCounter feed the
     * day-of-week lookup, and widgetLabel carries the widget size.
     */
    abstract void updateWidget(final int appWidgetId, final Context context, final int currentDay,
            final String packageName, final RemoteViews remoteViews, final int thisWeekDayCounter,
            final String widgetLabel);

    protected ScheduleWidgetBase() {}

    final void setWeek(final ScheduleData week)
    {
        this.week = week;
    }

    /**
     * Fetches the week from scheduleUrl, serializes it to the private file "week" + appWidgetId,
     * and stores navigation links, update time, student name and first day title under keys
     * suffixed with the same id.
     */
    final void saveWeek(final int appWidgetId, final Context context, final String scheduleUrl)
    {
        // The fetcher does its network work inside the constructor, so this call blocks until the
        // page is fetched or times out.
        final ScheduleFetcher sc = new ScheduleFetcher(scheduleUrl);
        final ScheduleData s = sc.week;

        // Must be set before openFileOutput and getSharedPreferences below, which both go through
        // this.context.
        this.context = context;

        // Write serializable week to file
        try
        {
            FileOutputStream fos;
            final String fname = "week" + appWidgetId;
            // MODE_PRIVATE overwrites any earlier file for this id, so only the latest week is
            // kept per widget.
            fos = this.context.openFileOutput(fname, Context.MODE_PRIVATE);
            final ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(s);

            out.flush();

            out.close();
            fos.close();

        }
        catch (final FileNotFoundException fnfe)
        {
            // Write failures are only logged; the preferences below are still updated from the
            // in-memory week.
            Log.e("dk.elnolix.widget.pro", "", fnfe);
        } // catch
        catch (final IOException ioe)
        {
            Log.e("dk.elnolix.widget.pro", "", ioe);
        } // catch

        this.days = s.getDays();
        this.studentName = s.getStudentName();
        final String[] naviArray = sc.naviArray;
        final String updateTime = s.getUpdateTime();

        this.prefs = this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        ACRA.getErrorReporter().putCustomData("scheduleUrl_ScheduleCreatorAbstract", scheduleUrl);

        // naviArray always has two slots from the fetcher, so indexes 0 and 1 exist even when the
        // fetch failed.
        this.editor.putString("Lecto_Widget_Navi_Prev_URL_" + appWidgetId, naviArray[0]);
        this.editor.putString("Lecto_Widget_Navi_Next_URL_" + appWidgetId, naviArray[1]);
        this.editor.putString("Lecto_Widget_Update_Time_" + appWidgetId, updateTime);

        // putString is skipped on null so an earlier stored name for this id stays in place.
        if (this.studentName != null)
        {
            this.editor.putString("Lecto_Widget_Student_Name_" + appWidgetId, this.studentName);

        } // if

        // Throws if the days list is empty; the fetcher's Week supplies the list this reads from.
        this.editor.putString("Lecto_Widget_First_Modul_In_Week_" + appWidgetId, ((DayModel) this.days.get(0)).getTitle());
        // commit writes synchronously, so readers started after this see the new values.
        this.editor.commit();

    }

    /**
     * Load week.
     *
     * @param appWidgetId the app widget id
     * @param context the context
     * @param prefix the file name prefix
     * @return the week
     */
    final static ScheduleData loadWeek(final int appWidgetId, final Context context, final String prefix)
    {
        ScheduleData s;
        FileInputStream fis = null;
        try
        {
            final String fname = prefix + appWidgetId;
            fis = context.openFileInput(fname);

            final ObjectInputStream in = new ObjectInputStream(fis);
            s = (ScheduleData) in.readObject();

            in.close();
            fis.close();
        }
        catch (final FileNotFoundException fnf)
        {
            Log.e("dk.elnolix.widget.pro", "", fnf);
            // No file was opened on this path; on the ones below the finally block closes it.
            s = new Week();
            s.setError("Deserialize Error: FileNotFoundException: " + prefix);
        }
        catch (final EOFException eof)
        {
            Log.e("dk.elnolix.widget.pro", "", eof);
            s = new Week();
            s.setError("Deserialize Error: EOFException: " + prefix);
        }
        catch (final IOException e)
        {
            Log.e("dk.elnolix.widget.pro", "", e);
            s = new Week();
            s.setError("Deserialize Error: IOException: " + prefix);
        }
        catch (final ClassNotFoundException cnf)
        {
            Log.e("dk.elnolix.widget.pro", "", cnf);
            s = new Week();
            s.setError("Deserialize Error: ClassNotFoundException: " + prefix);
        }
        finally
        {
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (final IOException e)
            {
                Log.e("dk.elnolix.widget.pro", "", e);
            }
        }
        return s;
    }

    /**
     * Binds the remoteAdapter to RemoteViewsService (ModulRemoteViewsService), setup the pendingIntentTemplate that are
     * set to every individual modul and pass appWidgetId plus other extras in sticky manner.
     *
     * @param rvIntent the intent that is passed when binding ModulRemoteViewsService to set same extras.
     * @param rv the android.widget.RemoteViews instance.
     * @param appWidgetId the app widget id.
     * @param today the currentDay.
     * @param weekNumber the week of the year of the day shown.
     * @param context the context
     */
    protected final void bindRemoteAdapter(final Intent rvIntent, final RemoteViews rv, final int appWidgetId,
            final int today, final int weekNumber, final Context context)
    {
        // Set up the intent that starts the ModulRemoteViewsService, which will
        // provide the views for this collection. Include
        // the widget ID.
        rvIntent.setClassName(context, "dk.elnolix.widget.ModulRemoteViewsService");

        // Extras are keyed with the widget id appended so several widgets sharing one service can
        // read their own values.
        rvIntent.putExtra("appWidgetId", appWidgetId);

        rvIntent.putExtra("currentDay" + appWidgetId, today);
        rvIntent.putExtra("Lecto_Widget_Schedule_Start_Week_" + appWidgetId, weekNumber);

        // Guards against an empty or unset list so the extra is always present for the service.
        if (this.days != null && this.days.size() > 0)
        {
            rvIntent.putExtra("Lecto_Widget_First_Modul_In_Week_" + appWidgetId,
                    ((DayModel) this.days.get(0)).getTitle());
        } // if
        else
        {
            rvIntent.putExtra("Lecto_Widget_First_Modul_In_Week_" + appWidgetId,
                    "daysArray is null or size not > 0. This should not happen.");
        } // else

        // Make the intent unique by a unique action and by embedding the intent itself as its data URI.
        rvIntent.setAction("SHOW_NEW_SCHEDULE" + System.currentTimeMillis());

        // Embedding the intent as its own data makes filterEquals treat each binding as distinct,
        // together with the time-stamped action, so the system does not reuse a cached adapter
        // from an older binding.
        rvIntent.setData(Uri.parse(rvIntent.toUri(Intent.URI_INTENT_SCHEME)));

        rv.setRemoteAdapter(R.id.wListView, rvIntent);

        // Individual items of a collection cannot set up their own pending intents, so a pending
        // intent template is set on the collection as a whole.
        final Intent displayerIntent = new Intent();
        displayerIntent.setClassName(context, "dk.elnolix.widget.Displayer");
        displayerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A time-stamped action keeps this template distinct from earlier ones with request code
        // 0.
        displayerIntent.setAction("modul" + System.currentTimeMillis());
        displayerIntent.putExtra("appWidgetId", appWidgetId);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with this
        // appWidgetId.
        final PendingIntent displayerPendingIntent = PendingIntent.getActivity(context, 0, displayerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.wListView, displayerPendingIntent);
    }

    /**
     * Returns a modified version of desired pixel value that can be used for setting certain text or view sizes to
     * scale pixel measured values according to user's settings. With unit
     * (TypedValue.COMPLEX_UNIT_SP).
     *
     * @param sp the scaled pixel value.
     * @return the value of sp scaled to a device specific pixel value.
     */
    protected final float spToPx(final float sp)
    {
        // scaledDensity includes the user's font scale; for example 10 sp at scaledDensity 2.0
        // gives 20 px. Needs this.context to be set first.
        return this.context.getResources().getDisplayMetrics().scaledDensity * sp;
    }

}

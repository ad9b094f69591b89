/*
 * Supplies one widget row per module of a single day. onDataSetChanged rebuilds a Week from a
 * bundle extra, picks one day and caches it with its module count. getCount and getViewAt read
 * that cache, so onDataSetChanged must run before any row is built. Every intent key carries the
 * widget id as a suffix, so several widgets don't mix their data. Each row gets a layout chosen by
 * the module's status, icons for note, link and docu, and a fill-in intent holding the module's
 * info, url and links.
 */
package dk.elnolix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import dk.elnolix.widget.free.R;

import org.acra.ACRA;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class WidgetRemoteViewsFactory
  implements RemoteViewsService.RemoteViewsFactory
{

    /**
     * The widget id falls back to 0 if the extra is missing. The screen density is read once here
     * for the later dp-to-pixel conversion.
     */
    public WidgetRemoteViewsFactory(Context context, Intent intent)
    {
        this.context = context;
        appWidgetId = intent.getIntExtra("appWidgetId", 0);
        density = this.context.getResources().getDisplayMetrics().density;
        this.intent = intent;
    }

    @Override
    public final int getCount()
    {
        return count;
    }

    @Override
    public final RemoteViews getLoadingView()
    {
        return null;
    }

    @Override
    public final RemoteViews getViewAt(int position)
    {
        String packageName = context.getPackageName();
        RemoteViews views;
        Module module = day.getModule(position);
        SpannableString spannablestring = new SpannableString(module.getTitle());
        int length = spannablestring.length();
        // Only the first matching status counts, in the order changed, cancelled, exam. A module
        // that is both changed and cancelled gets the changed layout and italics, with no
        // strikethrough.
        if(module.isChanged())
        {
            views = new RemoteViews(packageName, R.layout.one_modul_changed);
            spannablestring.setSpan(new StyleSpan(Typeface.ITALIC), 0, length, View.VISIBLE);
        } else
        if(module.isCancelled())
        {
            views = new RemoteViews(packageName, R.layout.one_modul_cancelled);
            spannablestring.setSpan(new StrikethroughSpan(), 0, length, View.VISIBLE);
        } else
        if(module.isExam())
        {
            views = new RemoteViews(packageName, R.layout.one_modul_exam);
            // For exams the italic span starts at index 1, so the first character stays upright.
            spannablestring.setSpan(new StyleSpan(Typeface.ITALIC), 1, length, View.VISIBLE);
        } else
        {
            views = new RemoteViews(packageName, R.layout.one_modul_normal);
        }
        views.setTextViewText(R.id.wTv, spannablestring);
        // Only the last module shows the separator
        if(position == count - 1)
            views.setViewVisibility(R.id.icstvSeparator, View.VISIBLE);
        else
            views.setViewVisibility(R.id.icstvSeparator, View.INVISIBLE);
        // One intent object is shared by every clickable view in the row. Extras go in only for
        // the icons that are shown, apart from info and url, which are always set.
        Intent fillInIntent = new Intent();
        int iconCount = 0;
        if(module.hasNote())
        {
            iconCount++;
            views.setViewVisibility(R.id.wIvNote, View.VISIBLE);
        } else
        {
            // A missing icon takes no space.
            views.setViewVisibility(R.id.wIvNote, View.GONE);
        }
        if(module.hasLink())
        {
            iconCount++;
            views.setViewVisibility(R.id.wIvLink, View.VISIBLE);
            fillInIntent.putStringArrayListExtra("attachedLinkUrls" + appWidgetId, module.getAttachedLinkUrls());
        } else
        {
            views.setViewVisibility(R.id.wIvLink, View.GONE);
        }
        if(module.hasDocu())
        {
            iconCount++;
            views.setViewVisibility(R.id.wIvDoc, View.VISIBLE);
            fillInIntent.putExtra("containsDocu" + appWidgetId, true);
        } else
        {
            views.setViewVisibility(R.id.wIvDoc, View.GONE);
        }
        fillInIntent.putExtra("todayModulInfo" + appWidgetId, module.getModulInfo());
        fillInIntent.putExtra("modulUrl" + appWidgetId, module.getUrl());
        // The data URI holds the widget id and the position, so each row's fill-in intent carries
        // different data.
        fillInIntent.setData(Uri.withAppendedPath(Uri.parse("elnolix_widget://widget/id/#" + appWidgetId + "/" + position),
                String.valueOf(appWidgetId)));
        views.setOnClickFillInIntent(R.id.wTv, fillInIntent);
        views.setOnClickFillInIntent(R.id.wHoriLinearL, fillInIntent);
        views.setOnClickFillInIntent(R.id.wIvNote, fillInIntent);
        views.setOnClickFillInIntent(R.id.wIvDoc, fillInIntent);
        views.setOnClickFillInIntent(R.id.wIvLink, fillInIntent);
        if(iconCount > 0)
        {
            // Limit the icons to 14dp
            int maxHeight = (int)(14.0F * density + 0.5F);
            // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.625, 14 dp
            // is 36.75, plus 0.5 gives 37.25, stored as 37 px.
            views.setInt(R.id.wIvNote, "setMaxHeight", maxHeight);
            views.setInt(R.id.wIvLink, "setMaxHeight", maxHeight);
            views.setInt(R.id.wIvDoc, "setMaxHeight", maxHeight);
        }
        return views;
    }

    @Override
    public final int getViewTypeCount()
    {
        // Matches the four row layouts chosen in getViewAt: changed, cancelled, exam and normal.
        return 4;
    }

    @Override
    public final long getItemId(int i)
    {
        // Ids are just positions, which is why hasStableIds reports false.
        return i;
    }

    @Override
    public final boolean hasStableIds()
    {
        return false;
    }

    @Override
    public final void onCreate()
    {
    }

    @Override
    public final void onDataSetChanged()
    {
        // Each refresh rebuilds the day from the intent held since construction, under keys
        // suffixed with this widget's id.
        Week dayContainer = new Week(intent.getBundleExtra("weekObject" + appWidgetId));
        int tempDay = intent.getIntExtra("currentDay" + appWidgetId, -1);
        // A missing "currentDay" extra comes back as -1. The values are recorded as ACRA custom
        // data and the first day is used instead.
        if(tempDay == -1)
        {
            ACRA.getErrorReporter().putCustomData("ModulViewsFactory", "currentDay=" + tempDay);
            ACRA.getErrorReporter().putCustomData("ModulViewsFactory", "appWidgetId=" + appWidgetId);
            tempDay = 0;
        }
        day = (DayModel) dayContainer.getDays().get(tempDay);
        // This can be 0 while the day still holds one module, so the widget then shows no rows.
        count = day.getModuleCount();
    }

    @Override
    public final void onDestroy()
    {
    }

    /**
     * Set once in the constructor and appended to every extra key and to the row data URI.
     */
    private final int appWidgetId;
    private int count;
    private Context context;
    private DayModel day;
    private float density;
    private Intent intent;
}

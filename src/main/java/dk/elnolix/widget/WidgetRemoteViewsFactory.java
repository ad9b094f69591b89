package dk.elnolix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import dk.elnolix.widget.free.R;

import org.acra.ACRA;

/**
 * Supplies the rows of a collection widget, one row for each module of the selected day.
 */
@TargetApi(11)
public final class WidgetRemoteViewsFactory
  implements RemoteViewsService.RemoteViewsFactory
{

    public WidgetRemoteViewsFactory(Context context, Intent intent)
    {
        this.context = context;
        // The per-widget extras below have this id appended to their keys, so several widgets do
        // not read each other's data.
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
        Context localContext = context;
        DayModel dayModel = day;
        int moduleCount = count;
        int widgetId = appWidgetId;
        float scale = density;
        String packageName = localContext.getPackageName();
        RemoteViews views;
        Module module = dayModel.getModule(position);
        SpannableString spannablestring = new SpannableString(module.getTitle());
        int length = spannablestring.length();
        // Changed comes before cancelled, which comes before exam; only the first matching state
        // is shown.
        if(module.isChanged())
        {
            views = new RemoteViews(packageName, R.layout.one_modul_changed);
            spannablestring.setSpan(new StyleSpan(2), 0, length, 0);
        } else
        if(module.isCancelled())
        {
            views = new RemoteViews(packageName, R.layout.one_modul_cancelled);
            spannablestring.setSpan(new StrikethroughSpan(), 0, length, 0);
        } else
        if(module.isExam())
        {
            views = new RemoteViews(packageName, R.layout.one_modul_exam);
            // The italic span starts at index 1, so the first character stays upright.
            spannablestring.setSpan(new StyleSpan(2), 1, length, 0);
        } else
        {
            views = new RemoteViews(packageName, R.layout.one_modul_normal);
        }
        views.setTextViewText(R.id.wTv, spannablestring);
        // Only the last module shows the separator
        if(position == moduleCount - 1)
            views.setViewVisibility(R.id.icstvSeparator, 0);
        else
            views.setViewVisibility(R.id.icstvSeparator, 4);
        Intent fillInIntent = new Intent();
        int iconCount = 0;
        if(module.hasNote())
        {
            iconCount++;
            views.setViewVisibility(R.id.wIvNote, 0);
        } else
        {
            // 8 is GONE, so a missing icon takes no space.
            views.setViewVisibility(R.id.wIvNote, 8);
        }
        if(module.hasLink())
        {
            iconCount++;
            views.setViewVisibility(R.id.wIvLink, 0);
            fillInIntent.putStringArrayListExtra((new StringBuilder("attachedLinkUrls")).append(widgetId).toString(), module.getAttachedLinkUrls());
        } else
        {
            views.setViewVisibility(R.id.wIvLink, 8);
        }
        if(module.hasDocu())
        {
            iconCount++;
            views.setViewVisibility(R.id.wIvDoc, 0);
            fillInIntent.putExtra((new StringBuilder("containsDocu")).append(widgetId).toString(), true);
        } else
        {
            views.setViewVisibility(R.id.wIvDoc, 8);
        }
        fillInIntent.putExtra((new StringBuilder("todayModulInfo")).append(widgetId).toString(), module.getModulInfo());
        fillInIntent.putExtra((new StringBuilder("modulUrl")).append(widgetId).toString(), module.getUrl());
        // The data uri differs for each widget and row; equal intents would otherwise be merged,
        // and every row would open the same module.
        fillInIntent.setData(Uri.withAppendedPath(Uri.parse((new StringBuilder("elnolix_widget://widget/id/#")).append(widgetId).append("/").append(position).toString()), String.valueOf(widgetId)));
        views.setOnClickFillInIntent(R.id.wTv, fillInIntent);
        views.setOnClickFillInIntent(R.id.wHoriLinearL, fillInIntent);
        views.setOnClickFillInIntent(R.id.wIvNote, fillInIntent);
        views.setOnClickFillInIntent(R.id.wIvDoc, fillInIntent);
        views.setOnClickFillInIntent(R.id.wIvLink, fillInIntent);
        if(iconCount > 0)
        {
            // Limit the icons to 14dp
            int maxHeight = (int)(14.0F * scale + 0.5F);
            views.setInt(R.id.wIvNote, "setMaxHeight", maxHeight);
            views.setInt(R.id.wIvLink, "setMaxHeight", maxHeight);
            views.setInt(R.id.wIvDoc, "setMaxHeight", maxHeight);
        }
        return views;
    }

    @Override
    public final int getViewTypeCount()
    {
        // Must cover the four layouts used in getViewAt.
        return 4;
    }

    @Override
    public final long getItemId(int i)
    {
        return (long)i;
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
        intent.getBundleExtra((new StringBuilder("weekObject")).append(appWidgetId).toString());
        Week dayContainer = new Week(intent.getBundleExtra((new StringBuilder("weekObject")).append(appWidgetId).toString()));
        // -1 means the extra is missing; this is reported and day 0 is used instead.
        int tempDay = intent.getIntExtra((new StringBuilder("currentDay")).append(appWidgetId).toString(), -1);
        if(tempDay == -1)
        {
            ACRA.getErrorReporter().putCustomData("ModulViewsFactory", (new StringBuilder("currentDay=")).append(tempDay).toString());
            ACRA.getErrorReporter().putCustomData("ModulViewsFactory", (new StringBuilder("appWidgetId=")).append(appWidgetId).toString());
            tempDay = 0;
        }
        day = (DayModel) dayContainer.getDays().get(tempDay);
        // count can be 0 for an empty day, see getModuleCount.
        count = day.getModuleCount();
    }

    @Override
    public final void onDestroy()
    {
    }

    private final int appWidgetId;
    private int count;
    private Context context;
    private DayModel day;
    private float density;
    private Intent intent;
}

package dk.elnolix.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.tracking.AnalyticsTracker;
import com.google.tracking.Feature;
import com.google.tracking.FeatureUsage;
import com.google.tracking.HitBuilder;
import com.google.tracking.Strings;

import dk.elnolix.widget.free.R;

import org.acra.ACRA;
import org.joda.time.DateMidnight;

/** An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
abstract public class ScheduleServiceAbstract extends IntentService {
	
	private long startTime; //Start time for timing analytics event
	
	protected String action;
	
	protected String packageName;
	
	protected int[] layoutIds;
	
	protected Context context;
	
	protected AnalyticsTracker tracker;
	
	protected int widgetId;
	
	protected SharedPreferences preferences;
	
	protected RemoteViews tempWidgetViews;
	
	//Widget handlers :]
	protected RemoteViews widgetViews;

	//Logic; currentDay counts the day of week from Sunday = 1, so the ISO day of dateHelper
	//(Monday = 1) is shifted by "% 7 + 1".
	protected DateMidnight dateHelper = new DateMidnight();
	protected int currentWeekNumber;
	protected int currentDay;
	protected int currentYear = dateHelper.getYear();
		
	protected int thisWeekDayCounter;

	//URLs and that sort
	protected String scheduleUrl;
	protected String baseScheduleUrl;
	protected String currentScheduleUrl;
	protected String widgetLabel;
	protected String weekLabel;
	protected String firstModuleInWeek;
	protected String studentName;
	
	//navi Urls
	protected String[] naviLinks = new String[2];

	protected Boolean connectionOk = null;
	
	protected Handler handler = null;
	
	/**
	 * Updates the widget views after the schedule has been handled.
	 */
	abstract void updateWidgetViews();
	
	/**
	 * Returns the combined list of layout IDs for this instance of the service.
	 * For most of the widgets, this should be a combination of an error
	 * layout id and a proper layout id.
	 *
	 * @param widgetLabel
	 * @param isHoneycombUp
	 * @param isOrientationLandscape 
	 * @return 
	 */
	abstract int[] buildLayoutIds(String widgetLabel,
			boolean isHoneycombUp, boolean isOrientationLandscape);

	/**
	 * Get an instance of the correct subclass of ScheduleWidgetBase.
	 * @return 
	 */
	abstract ScheduleWidgetBase createLoader();

	/**
	 * Do what ever needs to be done to refresh the actual contents of the
	 * widget.
	 * 
	 * @param currentDay
	 * @param scheduleLoader
	 */
	abstract void refreshWidget(int currentDay,
			ScheduleWidgetBase scheduleLoader);

	public ScheduleServiceAbstract() {
		super("ElnolixWidgetScheduleIntentService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		//Get a Tracker.
		context = getApplicationContext();
		tracker = AnalyticsTracker.getInstance(this);
		tracker.sendEvent(Strings.formatIndexed("&cm", 2), "1");
		//Get a handler to toast
		handler = new Handler();
	}
		
	@Override
	public void onDestroy() {
		//Wrap up tracking.
		tracker.send(HitBuilder.appView().build());
		super.onDestroy();
	}

	/**
	 * Main method of these classes. Called on update alarms and when ever
	 * something is pressed.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Taken before any work so the timing hit below covers the whole handling of this intent.
		startTime = System.currentTimeMillis();
						
		//Check intent for errors
		if (intent != null){
			context = getApplicationContext();
			
			//Fetches widgetId from extras.
			if (intent.getExtras() != null) {
				// A missing id falls back to INVALID_APPWIDGET_ID, so every later preference key
				// then ends in that sentinel value.
				widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			} else {
				//We don't have the widgetId, panic! 
				handler.post(new ToastRunnable(context, "Elnolix Service blev ikke startet med kendt widget ID. Prøv igen, kontakt udvikleren med information on hvad du gjorde, eller tilføj en ny widget.", Toast.LENGTH_LONG));
				// stopSelf does not return from this method, so return here rather than go on
				// with whatever widgetId the field still holds from a previous intent.
				stopSelf();
				return;
			}
			//Get the running appwidgetmanager
			AppWidgetManager wm = AppWidgetManager.getInstance(context);

			//Get the provider info for the current widget, both Free and Pro versions.
			AppWidgetProviderInfo proInfo = wm.getAppWidgetInfo(widgetId);
			
			//Get widget shared preferences
			preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = preferences.edit();
			
			//ensure firstStartup isn't true before we try fixing stuff that's not there.
			boolean firstStartup = preferences.getBoolean("Lecto_Widget_First_Startup_" + widgetId, true);
			if (!firstStartup) {
				ACRA.getErrorReporter().putCustomData("ScheduleService.firstStartup", ""+firstStartup);
				//Grab widgetLabel from preferences if it's there 
				widgetLabel = preferences.getString("Lecto_Widget_Label_" + widgetId, null);
				//If there was no widgetLabel in preferences, save from provider info. It may be null, but at least we can check that later :]
				if (widgetLabel==null) {
					ACRA.getErrorReporter().putCustomData("ScheduleService.label", "null");
					// proInfo is null when the manager does not know widgetId, which would throw
					// here.
					widgetLabel = proInfo.label;
					if (widgetLabel!=null) {
						prefsEditor.putString("Lecto_Widget_Label_" + widgetId, proInfo.label);
					}
				}
				
				//Set up packageName
				packageName = context.getPackageName();
				//Populate needed widget preferences
				boolean isHoneycombUp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
				// Orientation is read per intent, so the layout can change between updates after
				// the device is rotated.
				boolean isOrientationLandscape = (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
				//We'll later update the widget, before that we'll store the layoutIds of interest
				layoutIds = buildLayoutIds(widgetLabel, isHoneycombUp, isOrientationLandscape);
				//Allocate tempWidgetViews based on label, i.e. the exact widget implementation we're targeting
				widgetViews = new RemoteViews(packageName, layoutIds[0]);
				tempWidgetViews = new RemoteViews(packageName, layoutIds[0]);
				action = intent.getAction();
				//Locate and show the loading spinner
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { //Only use spinner on devices where it works.
					widgetViews.setViewVisibility(R.id.wPgBw, View.VISIBLE); //works, but we need use "update app widget".
					wm.updateAppWidget(widgetId, widgetViews);
				}
				//ask the current widget for a schedule
				scheduleUrl = preferences.getString("Lecto_Widget_Schedule_URL_" + widgetId, "scheduleUrl not found in preferences");					
				currentScheduleUrl = preferences.getString("Lecto_Widget_Current_Schedule_URL_" + widgetId, "currentScheduleUrl not found in preferences");
				naviLinks[0] = preferences.getString("Lecto_Widget_Navi_Prev_URL_" + widgetId, "naviLinks[0] not found in preferences");
				naviLinks[1] = preferences.getString("Lecto_Widget_Navi_Next_URL_" + widgetId, "naviLinks[1] not found in preferences");
				currentDay = preferences.getInt("Lecto_Widget_currentDay_" + widgetId, dateHelper.getDayOfWeek() % 7 + 1);
				currentWeekNumber = preferences.getInt("Lecto_Widget_currentWeekNumber_" + widgetId, dateHelper.getWeekOfWeekyear());
				// 2 is the same reset value that the home and update actions assign to
				// thisWeekDayCounter.
				thisWeekDayCounter = preferences.getInt("Lecto_Widget_thisWeekDayCounter_" + widgetId, 2);
				firstModuleInWeek = preferences.getString("Lecto_Widget_First_Modul_In_Week_"+widgetId, "moduleZero not found in preferences");
				ACRA.getErrorReporter().putCustomData("scheduleUrl_ScheduleServiceAbstract", scheduleUrl);
				if (!scheduleUrl.equals("scheduleUrl not found in preferences")) {
					// schedule URL was found in preferences. Let's rock n roll.
					baseScheduleUrl = scheduleUrl;
					ScheduleWidgetBase widget = createLoader();
					// Picks which day index handleAction passes on to refreshWidget.
					if (firstModuleInWeek.contains("I dag")) {
						//We'll need to retrieve modules of todays.
						handleAction(thisWeekDayCounter, widget);
					} else {
						handleAction(currentDay, widget);
					}
					//Display name, very nice. 
					tempWidgetViews.setTextViewText(R.id.wTvElevNavn, preferences.getString("Lecto_Widget_Student_Name_"+widgetId, "studentName not found in preferences"));
					updateWidgetViews();
					//check for spinner
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						// The spinner is hidden before the final push, because the later update
						// replaces the whole layout with tempWidgetViews.
						widgetViews.setViewVisibility(R.id.wPgBw, View.INVISIBLE);
						wm.updateAppWidget(widgetId, widgetViews);
					}
					//We have finished updating the widget, so let's show off
					wm.updateAppWidget(widgetId, tempWidgetViews);
					//And store the interesting data in preferences
					prefsEditor.putInt("Lecto_Widget_currentDay_" + widgetId, currentDay);
					prefsEditor.putInt("Lecto_Widget_currentWeekNumber_" + widgetId, currentWeekNumber);
					prefsEditor.putInt("Lecto_Widget_thisWeekDayCounter_" + widgetId, thisWeekDayCounter);
					prefsEditor.putString("Lecto_Widget_Current_Schedule_URL_" + widgetId, currentScheduleUrl);
					prefsEditor.commit();
				} else {
					//schedule URL was not found. This is not good..
					Log.w("ScheduleServiceAbstract", "Service started with Schedule URL was not found in preferences.");
					//Not interesting for first timer
					if (!firstStartup) {
						handler.post(new ToastRunnable(context, "Skema URL blev ikke fundet. Prøv venligst igen, re-konfigurer denne widget eller tilføj en ny.", Toast.LENGTH_LONG));
						//Stop that spinner!
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							widgetViews.setViewVisibility(R.id.wPgBw, View.INVISIBLE);
							wm.updateAppWidget(widgetId, widgetViews);
						}
					}
				}
				
				//Track timing
				long duration = System.currentTimeMillis() - startTime;
				FeatureUsage.getInstance().record(Feature.CONSTRUCT_TIMING);
				HitBuilder timing = new HitBuilder();
				timing.set("&t", "timing");
				timing.set("&utc", "timing");
				timing.set("&utt", Long.toString(duration));
				timing.set("&utv", "scheduleService");
				// The action string is sent as the timing label, so timings can be split by home,
				// refresh, update, weekBack and weekForward.
				timing.set("&utl", action);
				tracker.send(timing.build());
				
			} else {
				Log.w("ScheduleServiceAbstract", "Service started with firstStartup ="+firstStartup);
			}
		}
		else {
			Log.w("ScheduleServiceAbstract", "Service started with intent == null.");
		}
	}
	
	/**
	 * Checks if there is a connection and if Elnolix.dk is reachable.  
	 * @return
	 */
	protected final boolean hasConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Local connectivity is checked first; only then is the server reachability check run, so
		// the two toasts tell the cases apart.
		if (netInfo != null && netInfo.isConnected()) {
			if (ConnectionChecker.checkConnection()) {
				return true;
			}
			//Connection error, Elnolix not available
			handler.post(new ToastRunnable(context,	"Elnolix Widget: No connection to Elnolix. Please try again later.", Toast.LENGTH_SHORT));
			return false;
		}
		//No Network Connection at all
		handler.post(new ToastRunnable(context,	"Elnolix Widget: No internet connection. Please try again later.", Toast.LENGTH_SHORT));
		return false;
	}
	
	
	/**
	 * Handles the selected action.
	 * 
	 * @param startDay day passed on to {@link #refreshWidget}
	 * @param scheduleWidget
	 */
	private void handleAction(int startDay, ScheduleWidgetBase scheduleWidget) {
		//Handle options here, string match
		if (action.equals("home")) {
			//User pressed the logo in upper right, so we should just go home.
			
			//Check for connection
			connectionOk = hasConnection();
			// Both home and update reset the view to the base URL and today's date; they differ
			// only in action name.
			if (connectionOk) {
				//Update to home
				scheduleUrl = baseScheduleUrl;
				//Save the current schedule URL
				currentScheduleUrl = scheduleUrl;
				//Set variables for the moving about times to today.
				currentWeekNumber = dateHelper.getWeekOfWeekyear();
				currentYear = dateHelper.getYear();
				currentDay = dateHelper.getDayOfWeek() % 7 + 1;
				thisWeekDayCounter = 2;
				
				//Try loading schedule, save and update widget accordingly
				scheduleWidget.saveWeek(widgetId, context, scheduleUrl);
				scheduleWidget.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews, thisWeekDayCounter, widgetLabel);
			}
		} else if (action.equals("refresh")) {
			//Check for connection
			connectionOk = hasConnection();
			if (connectionOk) {
				//Set Current schedule if it's missing
				if (currentScheduleUrl.equals("currentScheduleUrl not found in preferences")) {
					currentScheduleUrl = scheduleUrl;
				}
				
				//Try loading schedule, save and update widget accordingly
				scheduleWidget.saveWeek(widgetId, context, currentScheduleUrl);
				scheduleWidget.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews, thisWeekDayCounter, widgetLabel);
			}
		} else if (action.equals("update")) {
			//Check for connection
			connectionOk = hasConnection();
			if (connectionOk) {
				//Update to home
				scheduleUrl = baseScheduleUrl;
				//Save the current schedule URL
				currentScheduleUrl = scheduleUrl;
				//Set variables for the moving about times to today.
				currentWeekNumber = dateHelper.getWeekOfWeekyear();
				currentYear = dateHelper.getYear();
				currentDay = dateHelper.getDayOfWeek() % 7 + 1;
				thisWeekDayCounter = 2;
				
				//Try loading schedule, save and update widget accordingly
				scheduleWidget.saveWeek(widgetId, context, scheduleUrl);
				scheduleWidget.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews, thisWeekDayCounter, widgetLabel);
			}
		} else if (action.equals("weekBack")) {
			
			//Check for connection
			connectionOk = hasConnection();
			if (connectionOk) {
				//Check if we have a week back url in navi links
				if (naviLinks[0].equals("naviLinks[0] not found in preferences")) {
					handler.post(new ToastRunnable(context, "Elnolix Widget: Navi Connection Error. Please press \"Refresh\" or re-add widget and try again.", Toast.LENGTH_SHORT));
				} else {
					// Navigation links are stored as site-relative paths and are made absolute
					// here.
					scheduleUrl = ElnolixUtils.SITE + naviLinks[0];
					//Save the current schedule URL
					currentScheduleUrl = scheduleUrl;
					
					//Try loading schedule, save and update widget accordingly
					scheduleWidget.saveWeek(widgetId, context, scheduleUrl);
					// Days 8 and above are folded back by one week, for example 9 becomes 2.
					if (currentDay >= 8) {
						currentDay -= 7;
					}
					scheduleWidget.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews, thisWeekDayCounter, widgetLabel);
				}
			}
		} else if (action.equals("weekForward")) {
			//Check for connection
			connectionOk = hasConnection();
			if (connectionOk) {
				//Check if we have a week forward url in navi links
				if (naviLinks[1].equals("naviLinks[1] not found in preferences")) {
					handler.post(new ToastRunnable(context, "Elnolix Widget: Navi Connection Error. Please press \"Refresh\" or re-add widget and try again.", Toast.LENGTH_SHORT));
				} else {
					scheduleUrl = ElnolixUtils.SITE + naviLinks[1];
					//Save the current schedule URL
					currentScheduleUrl = scheduleUrl;
					
					//Try loading schedule, save and update widget accordingly
					scheduleWidget.saveWeek(widgetId, context, scheduleUrl);
					if (currentDay >= 8) {
						currentDay -= 7;
					}
					scheduleWidget.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews, thisWeekDayCounter, widgetLabel);
				}
			}
		}

		// Compared against null first because connectionOk is a Boolean and unboxing null would
		// throw.
		if (connectionOk!=null && connectionOk==false) {
			//The widget needs to be updated with static data, otherwise the user can get stuck due to lots of click with no connection.
			Log.w("ScheduleServiceAbstract", "connectionCheck returned false");
			// The saved week file is named "week" plus the widget id, matching the file that
			// loadWeek reads below.
			if (!context.getFileStreamPath("week"+widgetId).exists()) {
				//there is no saved week file, we better print out "Connection" on widget..
				ScheduleData schedule = new Week();
				schedule.setError("Forbindelses Fejl. Prøv igen.");
				scheduleWidget.setWeek(schedule);
				scheduleWidget.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews, thisWeekDayCounter, widgetLabel);
			} else {
				//there is a saved week file from an earlier load. Re-populate layout with whatever is there!
				scheduleWidget.setWeek(ScheduleWidgetBase.loadWeek(widgetId, context, "week"));
				scheduleWidget.updateWidget(widgetId, context, currentDay, packageName, tempWidgetViews, thisWeekDayCounter, widgetLabel);
			}
		} //else continue with execution and save the working data
		
		//Refresh and update the actual widget.
		refreshWidget(startDay, scheduleWidget);
	}
}

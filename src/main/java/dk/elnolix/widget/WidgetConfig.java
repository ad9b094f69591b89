/*
 * Configuration screen shown when a schedule widget is placed. It first sets a cancelled result,
 * shows the licence dialog if this version code has not been accepted, and loads the school list
 * in the background. setupTabs and setupSpinners then build the student and teacher tabs.
 * Selections flow through listener classes that read and write this activity's package-private
 * fields and start ListLoadTask to fetch persons. SaveClickListener finally stores the schedule
 * URL and finishes with RESULT_OK; throughout, a map value of "Connection Error" marks a failed
 * load.
 */
package dk.elnolix.widget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.tracking.AnalyticsTracker;
import com.google.tracking.HitBuilder;

import dk.elnolix.widget.free.R;

import java.util.LinkedHashMap;

/**
 * Configuration Activity for the Widget.
 * 
 */
public class WidgetConfig extends SherlockActivity {

	/**
	 * Tag for logging
	 */
	static final String TAG = WidgetConfig.class.getSimpleName();

	/**
	 * The widget Id.
	 */
	int widgetId;

	/**
	 * Intent containing the widget Id.
	 */
	Intent resultIntent;

	/**
	 * Analytics tracker.
	 */
	AnalyticsTracker tracker;

	/**
	 * Context.
	 */
	Context context;

	/**
	 * Add widget Button
	 */
	Button addButton;

	/**
	 * Schools Spinner
	 */
	Spinner schoolSpinner;

	/**
	 * Letters Spinner
	 */
	Spinner letterSpinner;

	/**
	 * Names Spinner.
	 */
	Spinner nameSpinner;

	/**
	 * Task to load the schools list.
	 */
	AsyncTask loadTask;

	/**
	 * Task started on refresh to load the persons list.
	 */
	ListLoadTask schoolsTask;

	/**
	 * Task to load the persons list.
	 */
	ListLoadTask classesTask;

	/**
	 * Task started when a letter is selected to load the persons list.
	 */
	ListLoadTask namesTask;

	/**
	 * Main menu.
	 */
	private Menu actionMenu;

	/**
	 * The density reported by the display system, used to translate from px to dp.
	 */
	float density;

	/**
	 * The first letter of the persons last name, human readable.
	 */
	String letter = "A";

	/**
	 * The selected name, human readable.
	 */
	String name = "spinElevNavnSelected ERROR";

	/**
	 * LinkedHashMap with available schools, where the key is the human readable school name used
	 * for the Spinner, and the value is the linkPart (part of Url), which is passed to
	 * ElnolixUtils.fetchPersonMap when a spinner returns.
	 */
	LinkedHashMap schools = new LinkedHashMap(300);

	/**
	 * LinkedHashMap with the persons of the selected school, where the key is the human readable name
	 * and the value is the part of the schedule Url.
	 */
	LinkedHashMap classes;

	/**
	 * The selected school, human readable.
	 */
	String selectedSchool;

	/**
	 * Indicates teacher mode
	 */
	boolean teacherMode = false;

	/**
	 * Indicates if the Tabs are ready for use.
	 */
	boolean tabsReady = false;

	/**
	 * OnClickListener for the add buttons.
	 */
	View.OnClickListener clickListener = new SaveClickListener(this);

	/**
	 * Called when the Activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel(true) interrupts any load still running, and a cancelled AsyncTask skips
		// onPostExecute, so no task touches the destroyed activity's views.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		if (schoolsTask != null) {
			schoolsTask.cancel(true);
		}

		if (classesTask != null) {
			classesTask.cancel(true);
		}

		if (namesTask != null) {
			namesTask.cancel(true);
		}
	}

	/**
	 * Called when the Activity is created. Shows an Loader Animation, then the schools or teachers list is
	 * loaded.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Explicitly Disable HTTP Keep Alive
		System.setProperty("http.keepAlive", "false");

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// If the extra is missing, the id becomes INVALID_APPWIDGET_ID.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		} else {
			// If they gave us an intent without the widget id, just bail.
			finish();
		}

		// The cancelled result is set before anything else, so leaving the screen by back or by
		// finish tells the widget host not to add the widget; only SaveClickListener replaces it
		// with RESULT_OK.
		resultIntent = new Intent();
		resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_CANCELED, resultIntent);

		// Window features must be requested before setContentView, which is why this comes before
		// the layout.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.loader);
		// The progress indicator starts hidden; showProgress turns it on.
		setSupportProgressBarIndeterminateVisibility(false);

		// Show Disclaimer.
		context = this;
		String MY_DISCLAIMER = getString(R.string.eula);
		String MY_PACKAGE_NAME = getString(R.string.app_name);
		PackageInfo packageInfo = ConfigDialog.getPackageInfo(this);
		// The acceptance key includes the version code, so every new version code shows the dialog
		// again even if an earlier one was accepted.
		String PREF_VERSION_CODE_KEY = "eula_" + packageInfo.versionCode;
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		if (prefs.getBoolean(PREF_VERSION_CODE_KEY, false) == false) {
			ConfigDialog dialog = new ConfigDialog(this, packageInfo, PREF_VERSION_CODE_KEY, prefs, MY_DISCLAIMER,
					MY_PACKAGE_NAME);
			String title = dialog.appName + " v" + dialog.packageInfo.versionName;
			new AlertDialog.Builder(dialog.activity).setTitle(title).setMessage(dialog.eulaText)
					.setPositiveButton(WidgetResources.accepter, new SaveFlagClickListener(dialog))
					.setNegativeButton(WidgetResources.afvis, new FinishClickListener(dialog))
					.setOnCancelListener(new FinishCancelListener(dialog)).create().show();
		}

		// Get list of Schools.
		loadTask = new SchoolListLoader(schools, new SchoolListCallback(this)).execute(new Integer[0]);

		// Results of the school loader reach the main thread only after onCreate returns, so
		// density is set before any code run by that task's completion can read it, as setupTabs
		// does.
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Shows the tab layout with the student and teacher tabs.
	 */
	static void setupTabs(WidgetConfig config) {
		// Replaces the loader layout with the tab host; setup() is required before addTab when the
		// TabHost is found with findViewById.
		config.setContentView(R.layout.widget_config_tabhost);
		TabHost host = (TabHost) config.findViewById(R.id.tabhost);
		host.setup();

		// Tab order matters: TabChangeListener treats index 0 as the student tab and index 1 as
		// the teacher tab.
		TabHost.TabSpec studentSpec = host.newTabSpec("Elev");
		studentSpec.setContent(R.id.RelLStudent);
		studentSpec.setIndicator("Elev");
		host.addTab(studentSpec);

		TabHost.TabSpec teacherSpec = host.newTabSpec("L\u00e6rer");
		teacherSpec.setContent(R.id.RelLTeacher);
		teacherSpec.setIndicator("L\u00e6rer");
		host.addTab(teacherSpec);

		// Tab height of 28dp in pixels.
		int tabHeight = (int) (28.0F * config.density + 0.5F);
		// 28 dp converted to pixels, for example density 1.5 gives 42 + 0.5, truncated to 42;
		// children 0 and 1 are the two tabs just added.
		host.getTabWidget().getChildAt(0).getLayoutParams().height = tabHeight;
		host.getTabWidget().getChildAt(1).getLayoutParams().height = tabHeight;
		// The listener is registered after both tabs exist, so building the tabs does not trigger
		// its task cancelling and spinner rebinding.
		host.setOnTabChangedListener(new TabChangeListener(config, host));
		// Marks the tabs as ready for use.
		config.tabsReady = true;
	}

	/**
	 * Binds the button and spinners of the current tab and fills the school spinner.
	 */
	static void setupSpinners(WidgetConfig config) {
		// teacherMode picks which tab's views are bound to the shared fields. The teacher tab has
		// no letter spinner, so letterSpinner and letter keep their earlier values. The add button
		// starts disabled until NameSelectedListener sees a valid persons list.
		if (!config.teacherMode) {
			config.addButton = (Button) config.findViewById(R.id.bwTilfojWidget);
			config.addButton.setEnabled(false);
			config.addButton.setOnClickListener(config.clickListener);

			config.schoolSpinner = (Spinner) config.findViewById(R.id.spinSkole);
			config.schoolSpinner.setOnItemSelectedListener(new SchoolSpinnerListener(config));

			config.letterSpinner = (Spinner) config.findViewById(R.id.spinElevBogstav);
			config.letterSpinner.setOnItemSelectedListener(new LetterSelectedListener(config));

			config.nameSpinner = (Spinner) config.findViewById(R.id.spinElevNavn);
			config.nameSpinner.setOnItemSelectedListener(new NameSelectedListener(config));

			ElnolixUtils.populateSpinner(config.schools, config.schoolSpinner, config.context);
		} else {
			config.addButton = (Button) config.findViewById(R.id.bwTeacherTilfojWidget);
			config.addButton.setEnabled(false);
			config.addButton.setOnClickListener(config.clickListener);

			config.schoolSpinner = (Spinner) config.findViewById(R.id.spinTeacherSkole);
			config.schoolSpinner.setOnItemSelectedListener(new SchoolSpinnerListener(config));

			config.nameSpinner = (Spinner) config.findViewById(R.id.spinTeacherName);
			config.nameSpinner.setOnItemSelectedListener(new NameSelectedListener(config));

			ElnolixUtils.populateSpinner(config.schools, config.schoolSpinner, config.context);
		}
	}

	/**
	 * Hides the Refresh button, and shows the progress indicator.
	 */
	public final void showProgress() {
		// actionMenu stays null until onCreateOptionsMenu has run; the progress indicator is still
		// shown in that case.
		if (actionMenu != null) {
			actionMenu.findItem(R.id.menu_refresh).setVisible(false);
		} else {
			Log.e(TAG, "showProgress called with menu == null.");
		}
		setSupportProgressBarIndeterminateVisibility(true);
	}

	/**
	 * Shows the Refresh button, and hides the progress indicator.
	 */
	public final void hideProgress() {
		if (actionMenu != null) {
			actionMenu.findItem(R.id.menu_refresh).setVisible(true);
		} else {
			Log.e(TAG, "hideProgress called with menu == null.");
		}
		setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Creates the options menu.
	 * 
	 * @param menu
	 *            the menu to create the options menu in.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Kept so that showProgress and hideProgress can toggle the refresh item.
		this.actionMenu = menu;

		getSupportMenuInflater().inflate(R.menu.menu_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Entry point for handling the user actions for selecting items on the options menu.
	 * 
	 * @param item
	 *            the selected menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle MenuItem selection
		switch (item.getItemId()) {
		// Refresh cancels any running person loads. It then reloads the whole school list if that
		// list failed or is empty, and otherwise reloads only the persons list. A new ListLoadTask
		// is created because an AsyncTask instance can run only once.
		case R.id.menu_refresh:
			// Cancel tasks
			if (schoolsTask != null && schoolsTask.getStatus() != AsyncTask.Status.FINISHED) {
				schoolsTask.cancel(true);
			}
			if (classesTask != null && classesTask.getStatus() != AsyncTask.Status.FINISHED) {
				classesTask.cancel(true);
			}
			if (namesTask != null && namesTask.getStatus() != AsyncTask.Status.FINISHED) {
				namesTask.cancel(true);
			}

			// Show Progress
			setSupportProgressBarIndeterminateVisibility(true);

			// Reload Lists
			if (schools.containsValue("Connection Error") || schools.size() == 0) {
				showProgress();
				loadTask = new SchoolListLoader(schools, new SchoolListCallback(this)).execute(new Integer[0]);
			} else {
				schoolsTask = new ListLoadTask(this);
				schoolsTask.execute(new Integer[0]);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called when the Activity becomes visible.
	 */
	@Override
	protected void onStart() {
		// Analytics
		tracker = AnalyticsTracker.getInstance(this);
		tracker.startTracking(this);
		super.onStart();
	}

	/**
	 * Called when the Activity is stopped. Sends the pending analytics hits.
	 */
	@Override
	protected void onStop() {
		// tracker is always set here, because onStart runs before every onStop.
		tracker.stopTracking();
		tracker.send(HitBuilder.appView().build());
		super.onStop();
	}
}

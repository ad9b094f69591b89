/*
 * Shows an info screen with resource body text, a mailto link and a Facebook link made tappable,
 * plus a button whose listener receives this activity. Analytics tracking starts in onStart and
 * stops in onStop, so the tracker is always set before onStop uses it.
 */
package dk.elnolix.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.google.tracking.AnalyticsTracker;
import com.google.tracking.Config;

/**
 * Shows the app information and contact links.
 * Reports to Google Analytics while started.
 */
public class LauncherActivity extends Activity {
	/**
	 * Assigned in onStart, which Android always runs before onStop.
	 */
	private AnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.launcher_activity);
		
		((TextView) findViewById(ViewIds.tVBody)).setText(Html.fromHtml(
				getString(WidgetResources.launcherText)));

		// Html.fromHtml turns the anchor into a URL span, but taps reach it only once a
		// LinkMovementMethod is set.
		TextView textView = ((TextView) findViewById(ViewIds.tVEmail));
		String modulHtmlLink = "<a href=\"mailto:support@mail.example\">support@mail.example</a>";
		textView.setText(Html.fromHtml(modulHtmlLink));
		// Make Html linkable
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		textView = ((TextView) findViewById(ViewIds.tVLink));
		modulHtmlLink = "<a href=\"https://www.facebook.com/example.app.page/\">Elnolix Widget Facebook Side</a>";
		textView.setText(Html.fromHtml(modulHtmlLink));
		// Make Html linkable
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		((Button) findViewById(ViewIds.button1)).setOnClickListener(new FinishOnClickListener(this));

	}

	@Override
	protected void onStart() {
		// Setup Google Analytics
		tracker = AnalyticsTracker.getInstance(this);
		tracker.startTracking(this);

		super.onStart();
	}

	@Override
	protected void onStop() {
		tracker.stopTracking();
		// After tracking stops, the tracker's ID is reset to the one held by the Config singleton.
		tracker.setTrackingId(Config.getInstance().getTrackingId());

		super.onStop();
	}

	
}

package dk.elnolix.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.tracking.AnalyticsTracker;
import com.google.tracking.Config;
import com.google.tracking.Strings;

import dk.elnolix.widget.free.R;

import java.util.ArrayList;

import org.html.text.HtmlFormatter;

public class Displayer extends Activity {
	private int appWidgetId;
	private Intent intent;
	private Bundle extras;
	private AnalyticsTracker tracker;

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		Log.e("Displayer", "onSaveInstanceState called.");
		
		// Keep the intent in the saved state so onCreate can fall back to it
		outState.putParcelable("intent", intent);

	}
	
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		
		Log.e("Displayer", "onRestoreInstanceState called.");
		
		// Use the restored state as the extras bundle
		extras = savedInstanceState;		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		intent = getIntent();
		extras = intent.getExtras();
		
		if(extras == null){
			// Fall back to the saved state
			extras = savedInstanceState;
			
			if(extras == null){
				finish();
			}
		}
		
		if (intent == null) {
			intent = extras.getParcelable("intent");
		}
		
		// Get the widget ID from the intent extra.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		String afterAction = intent.getAction();

		// Google Analytics: report the screen, with digits stripped from the action
		tracker = AnalyticsTracker.getInstance(this);
		tracker.startTracking(this);
		tracker.sendEvent(Strings.formatIndexed("&cd", 6), afterAction.replaceAll("\\d", ""));
				
		// If a modul was clicked
		if (afterAction.startsWith("modul")) {
			setContentView(R.layout.displayer);

			// Selects the right Extra for the chosen modul
			String modulInfo = "todayModulInfo" + appWidgetId;

			TextView tV = ((TextView) findViewById(R.id.displayerTv));
			String plainInfoWithoutSomeHtml = extras.getString(modulInfo);
			CharSequence formattedInfoWithMoreHtml = HtmlFormatter.format(plainInfoWithoutSomeHtml);
			tV.setText(formattedInfoWithMoreHtml);

			// Make Html linkable
			MovementMethod linkHandler = LinkMovementMethod.getInstance();
			
			{
				ArrayList<String> attachedLinkUrls = this.intent.getStringArrayListExtra("attachedLinkUrls" + appWidgetId);
				if (attachedLinkUrls != null && attachedLinkUrls.size() != 0) {
					// Get the scale for the screen
					final float scale = getResources().getDisplayMetrics().density;
					// Convert the dps to pixels in order to be able to add padding to the views
					int px_addToWL = (int) (15 * scale + 0.5f);

					// The width of the link views
					int width = ViewGroup.LayoutParams.WRAP_CONTENT;
					// The height of the link views
					int height = ViewGroup.LayoutParams.WRAP_CONTENT;
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
					TextView tVLink;


					LinearLayout wL = (LinearLayout) findViewById(R.id.displayerLinks);
					wL.setVisibility(View.VISIBLE);
					for (String bitOfHTML: attachedLinkUrls) {
						// create the TextView for Hyperlink
						tVLink = new TextView(this);
						tVLink.setLayoutParams(lp);
						tVLink.setPadding(px_addToWL, px_addToWL, px_addToWL, px_addToWL);
						// Links that failed to load contain "Error"
						if(bitOfHTML.contains("Error")){
							tVLink.setText("Fejl ved hentning at vedhæftet link. Refresh skema for at prøve igen.");
							wL.addView(tVLink);
						}else{
							tVLink.setText(Html.fromHtml(bitOfHTML));
							wL.addView(tVLink);
							// Make Html linkable
							tVLink.setMovementMethod(linkHandler);
						}
					}
				}
			}
			
			
			// Only suggest Elnolix Widget Pro on SDK 14 or later
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				
				// Get the scale for the screen
				final float scale = getResources().getDisplayMetrics().density;
				// Convert the dps to pixels in order to be able to add padding to the views
				int px_addToWL = (int) (15 * scale + 0.5f);

				// The width of the promo views
				int width = ViewGroup.LayoutParams.WRAP_CONTENT;
				// The height of the promo views
				int height = ViewGroup.LayoutParams.WRAP_CONTENT;
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
				TextView tVLink;

				LinearLayout wL = (LinearLayout) findViewById(R.id.displayerLinks);
				wL.setVisibility(View.VISIBLE);
				
				if (extras.getBoolean("containsDocu" + appWidgetId, false)) {
					// create the TextView for the documents notice
					tVLink = new TextView(this);
					tVLink.setLayoutParams(lp);
					tVLink.setPadding(px_addToWL, px_addToWL, px_addToWL, px_addToWL);
					tVLink.setText(
						"Med Elnolix Widget Pro, associeret med dit elnolix login, ville du kunne hente dine vedhæftede dokumenter her.");
					tVLink.setTextColor(Color.RED);
					wL.addView(tVLink);
					// create the TextView for Hyperlink
					tVLink = new TextView(this);
					tVLink.setLayoutParams(lp);
					tVLink.setPadding(px_addToWL, 0, px_addToWL, px_addToWL);

				} else {
					// create the TextView for Hyperlink
					tVLink = new TextView(this);
					tVLink.setLayoutParams(lp);
					tVLink.setPadding(px_addToWL, px_addToWL, px_addToWL, px_addToWL);

				}
				tVLink.setText(
					"Hent Elnolix Widget Pro for bl.a. notifikationer, direkte download af vedhæftede dokumenter, se afleveringer samt forbedret design. Tryk her.");
				tVLink.setTextColor(Color.BLUE);
				tVLink.setClickable(true);
				tVLink.setOnClickListener(new ProPromoClickListener(this));
				wL.addView(tVLink);
				
			}
			{
			    String modulUrl = extras.getString("modulUrl" + appWidgetId);
			    if (ElnolixUtils.isBlank(modulUrl)) {
					((TextView) findViewById(R.id.displayerTvLink)).setText("Elnolix link til dette modul blev ikke fundet.");
			    } else {
					String modulHtmlLink = "<a href=\"" + ElnolixUtils.SITE + modulUrl + "\">Elnolix URL</a>";
					tV = ((TextView) findViewById(R.id.displayerTvLink));
					tV.setText(Html.fromHtml(modulHtmlLink));
					// Make Html linkable
					tV.setMovementMethod(linkHandler);
			    }
			}
		}

		// If the question mark was pressed
		if (afterAction.equals("question")) {
			setContentView(R.layout.displayer);

			((TextView) findViewById(R.id.displayerTv)).setText("Hvad kan jeg gøre med " + getString(R.string.app_name) + " v"
				+ ConfigDialog.getPackageInfo(this).versionName + "?"
				+ "\n\nDenne widget har mange muligheder for hvad man kan, og kan vise meget mere end blot ”i dags skema”. Du kan navigere frem og tilbage via pilene øverst i widgetten. Når du trykker på ”hjem” ikonet, kommer du hen til ”i dags skema”. Hvis du trykker ”refresh” genhenter den denne uges skema så du har den nyeste version."
				+ "\n\nTil sidst kan du også navigere en uge af gangen frem eller tilbage, vha. pilene til højre og venstre for uge nummeret og årstallet."
				+ "\n\nHver gang du navigerer rundt, vil du nede i venstre hjørne se et lille tænke-hjul, der viser at widgetten loader for at kunne vise den information du har bedt om."
				+ "\n\nDu kan se nederst i venstre hjørne, i den lille grå tekst, hvornår skemaet du ser, sidst er blevet opdateret."
				+ "\n\nHvis du trykker på et modul på widgetten, åbner du et nyt vindue, der indeholder ekstra information angående det valgte modul(samt vedhæftede links, hvis tilgængelige), herunder et link direkte til elnolix’s egen side, så du evt. kan logge på for at hente dokumenter."
				+ "\n\nDerudover er widgetten sat til at automatisk opdaterer sig selv, hver dag kl. ca. 00:01, hvis telefonen er ”vågen” der, og hvis der er internet. Hvis telefonen ikke er vågen, vil den opdatere sig selv næste gang den er vågen. Men hvis der ikke er noget internet, prøver den først igen næste gang klokken er 00:01 og derved for at få et opdateret skema, vil du være nødt til at refreshe den selv ved at trykke på opdater knappen."
				+ "\n\nHvis alle dine moduler ikke kan være på widgetten, og da widgets kun kan gøres scroll-able i nyere android udgaver, er den eneste udvej indtil videre at vælge en widget type der har mere plads.");

			// Link to the Facebook page
			TextView tV = ((TextView) findViewById(R.id.displayerTvLink));
			String modulHtmlLink = "<a href=\"https://www.facebook.com/example.app.page/\">Elnolix Widget Facebook Side</a>";
			tV.setText(Html.fromHtml(modulHtmlLink));
			// Make Html linkable
			tV.setMovementMethod(LinkMovementMethod.getInstance());
			
		}

		super.onCreate(savedInstanceState);
	}

	// Called from the layout's onClick
	public void cancelActivity(View v) {
		finish();
	}

	@Override
	protected void onStop() {
		tracker.stopTracking();
		tracker.setTrackingId(Config.getInstance().getTrackingId());

		super.onStop();
	}

}

package dk.elnolix.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.joda.time.DateMidnight;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Couple of functions used among various components to stop code duplication.
 */
public final class ElnolixUtils {
	/**
	 * The school site, from system property "elnolix.site" when set.
	 */
	public static final String SITE = System.getProperty("elnolix.site", "https://www.elnolix.dk");

	//Helper to fill a spinner with the keys of a map, in the map's order.
	static void populateSpinner(Map<String, String> map, Spinner spinner, Context mCtx){
		// Keys are shown in the map's iteration order, so a LinkedHashMap keeps the site's order.
		List<String> list = new ArrayList<String>(map.keySet());
		//Drop a trailing "Vis alle skoler" entry
		if (list.size()>1) {
			int topElement = list.size()-1;
			if (list.get(topElement).equals("Vis alle skoler")) {
				list.remove(topElement);
			}
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	/**
	 * Creates a pending intent with an appropriate configuration.
	 * 
	 * @param context
	 * @param action
	 * @param appWidgetId
	 * @param requestCode
	 * @return
	 */
	public static PendingIntent createPendingIntent(Context context,
			String action, int appWidgetId, int requestCode) {
	
	    Intent intent = new Intent();
	    intent.setClassName(context,
	            "dk.elnolix.widget.ScheduleService");
	
	    intent.setAction(action);
	    intent.putExtra("appWidgetId", appWidgetId);
	    // Intent extras do not make PendingIntents distinct; the data URI carries the action and
	    // id so each widget and button gets its own PendingIntent.
	    intent.setData(Uri.withAppendedPath(Uri.parse("elnolix_widget://widget/id/" + "#" + action
	            + appWidgetId), String.valueOf(appWidgetId)));
	
	    return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * 
	 * setAlarm() sets an alarm with given updateRate and calls the ScheduleService
	 * with the "update" action again. A negative updateRate cancels the alarm.
	 * 
	 * @param context
	 * @param appWidgetId
	 * @param updateRate
	 */
	public static void setAlarm(Context context, int appWidgetId, long updateRate) {
		// The logged id is the request code, 86400000, the number of milliseconds in a day.
		Log.d("dk.elnolix.widget.pro", "setAlarm called with updateRate=" + updateRate + "|id=" + 24 * 60 * 60 * 1000);
	    PendingIntent pendingIntent = ElnolixUtils.createPendingIntent(context, "update", appWidgetId, 24 * 60 * 60 * 1000);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    DateMidnight during = new DateMidnight();
	    // Rebuilt from the current date parts so the first alarm is anchored just after that
	    // instant, one millisecond past it.
	    DateMidnight midnight = new DateMidnight(during.getYear(), during.getMonthOfYear(),
	            during.plusDays(1).getDayOfMonth(), during.getZone());
	    // An updateRate of zero still schedules a repeating alarm; only negative values cancel.
	    if(updateRate >= 0) {
	    	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getMillis() + 1, updateRate, pendingIntent);
	    } else {
	        alarmManager.cancel(pendingIntent);
	    }
	}
	
	/**
	 * fetchPersonMap
	 * Loads the teacher map, or the student map for the given letter, of the
	 * selected school and adds the entries to the given map.
	 * 
	 * @return 
	 */
	public static LinkedHashMap<String, String> fetchPersonMap(LinkedHashMap<String, String> personMap, boolean teacherSchedule, String letter, String spinSkoleSelected){
		String forBogstav;
		String teacher;
		if (teacherSchedule) {
			forBogstav = ""; //Not needed
			teacher = "laerer";
		} else {
			forBogstav = "&forbogstav="+letter;
			teacher = "elev";
		}
		
		try {
			ACRA.getErrorReporter().putCustomData("getPersonMap.spinSkoleSelected", ""+spinSkoleSelected);
			// For a school link such as "/elnolix/123/default.aspx?x=1", path is "/elnolix/123/" and
			// query is "x=1".
			String path = spinSkoleSelected.substring(0, spinSkoleSelected.lastIndexOf('/')+1);
			String destination = "FindSkema.aspx?type="+teacher+""+forBogstav;
			String query = spinSkoleSelected.substring(spinSkoleSelected.lastIndexOf('?')+1, spinSkoleSelected.length());
			String skoleUrl = SITE + path + destination + "&forcemobile=1&"+query;
			
			ACRA.getErrorReporter().putCustomData("getPersonMap.schoolUrl", ""+skoleUrl);
			final String elnolixUrl = skoleUrl;
			Document doc = Jsoup	.connect(elnolixUrl)
									.timeout(10000)
									.userAgent("Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31")
									.get();
			Elements elem = doc.select("#m_Content_listecontainer");
			elem = elem.select("a[href]");
			String href = "";
			for(Element e : elem){
				href = e.attr("href");
				// Only the last path segment of each person link is kept as the map value.
				href = href.substring(href.lastIndexOf('/')+1, href.length());
				personMap.put(e.text(), href);
			}
		} catch (IOException e) {
			Log.e("dk.elnolix.widget.pro", "", e);
			// Failure is reported as a normal entry whose value is "Connection Error", so callers
			// must check for that value rather than catch.
			personMap.put("Forbindelses Fejl ved hentning af person navne. Refresh eller prøv igen senere: "+e.getMessage(), "Connection Error");
		}
		return personMap;
	}
	
	/**
	 * isBlank()
	 * Checks if a String is whitespace, empty ("") or null.
	 * 
	 * <pre>
	 * isBlank(null)      = true
	 * isBlank("")        = true
	 * isBlank(" ")       = true
	 * isBlank("bob")     = false
	 * isBlank("  bob  ") = false
	 * </pre>
	 *
	 * @param str  the String to check, may be null
	 * @return <code>true</code> if the String is null, empty or whitespace
	 */
	public static boolean isBlank(String str) {
	    int strLen;
	    // The assignment inside the condition stores the length for the loop only when str is not
	    // null.
	    if (str == null || (strLen = str.length()) == 0) {
	        return true;
	    }
	    for (int i = 0; i < strLen; i++) {
	        if ((Character.isWhitespace(str.charAt(i)) == false)) {
	            return false;
	        }
	    }
	    return true;
	}
}

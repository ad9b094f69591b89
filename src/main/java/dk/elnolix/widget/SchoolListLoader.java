package dk.elnolix.widget;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Asynchronous loading of all schools, loads into hashmap.
 * Like usual it's async with callback on finish.
 */
public final class SchoolListLoader extends AsyncTask<Object, Void, Object> {
    /**
     * Static fields mean a newer loader replaces the map and callback of any loader still running.
     */
    private static LoadCallback listener;
    private static LinkedHashMap results;

    public SchoolListLoader(LinkedHashMap results, LoadCallback listener) {
        SchoolListLoader.results = results; SchoolListLoader.listener = listener;
    }

	@Override
	protected final Object doInBackground(Object... arg0) {
    	// Cleared and refilled on the worker thread, so the map should not be read until onLoaded
    	// fires.
    	results.clear();
    	results.putAll(fetchSchoolMap());
		return null;
	}
    
  @Override
  protected final void onPostExecute(Object hasResults) {
      // Runs on the UI thread after doInBackground, so the listener may touch views.
      listener.onLoaded();
  }

	@Override
	protected final void onPreExecute() {
		//Nothing to do here..
	}

	//Loads the schools from Elnolix.dk
	private static LinkedHashMap<String, String> fetchSchoolMap(){
		//Use a linked hash map to preserve order that the schools are in
		LinkedHashMap<String, String> schoolNames = new LinkedHashMap<String, String>(300);
		
		try {
			String skoleUrl = ElnolixUtils.SITE + "/elnolix/login_list.aspx?forcemobile=1";
			Document doc = Jsoup	.connect(skoleUrl)
									.timeout(10000)
									.userAgent("Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31")
									.get();
			// Every link on the page is collected, not only school entries, so callers filter
			// unwanted keys.
			Elements elem = doc.select("a[href]");
			String href = "";
			for(Element e : elem){
				href = e.attr("href");
				schoolNames.put(e.text(), href);
			}
		} catch (IOException e) {
			Log.e("dk.elnolix.widget.pro", "", e);
			// On failure the map holds one error entry with value "Connection Error" instead of
			// being empty.
			schoolNames.put("Forbindelses Fejl ved hentning af skole navne. Refresh eller prøv igen senere: "+e.getMessage(), "Connection Error");
		}
		return schoolNames;
	}
}

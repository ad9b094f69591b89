/*
 * On each letter choice it cancels pending loads, stores the letter URL-encoded in config.letter,
 * and starts a new ListLoadTask that fetches the persons for that letter.
 */
package dk.elnolix.widget;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.acra.ACRA;

/**
 * Letter Selected Listener
 */

final class LetterSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * WidgetConfig.
     */
    final WidgetConfig config;
    /**
     * Constructor.
     * 
     * @param config
     *            WidgetConfig
     */
    LetterSelectedListener(final WidgetConfig config) {
        super();
        this.config = config;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View arg1, final int pos, final long arg3) {
        // Cancel tasks
        if (config.schoolsTask != null && config.schoolsTask.getStatus() != AsyncTask.Status.FINISHED) {
            config.schoolsTask.cancel(true);
        }
        if (config.classesTask != null && config.classesTask.getStatus() != AsyncTask.Status.FINISHED) {
            config.classesTask.cancel(true);
        }
        if (config.namesTask != null && config.namesTask.getStatus() != AsyncTask.Status.FINISHED) {
            config.namesTask.cancel(true);
        }

        // The spinner text replaces any earlier letter before it is encoded.
        config.letter = parent.getItemAtPosition(pos).toString();
        ACRA.getErrorReporter().putCustomData("WidgetConfig-spinElevBogstavSelected", "spinElevBogstavSelected=" + config.letter);
        ACRA.getErrorReporter().putCustomData("WidgetConfig-pos2", "pos=" + pos);

        try {
            // Special Case.
            if (config.letter.equals("?")) {
                // "?" is written as "%3f" directly; other letters go through UTF-8 URL encoding,
                // for example "Æ" becomes "%C3%86".
                config.letter = "%3f";
            } else {
                config.letter = URLEncoder.encode(config.letter, "UTF-8");
            }
        } catch (final UnsupportedEncodingException ueee) {
            // If encoding fails, letter keeps its unencoded text.
            Log.e(WidgetConfig.TAG, "Cannot encode:" + config.letter, ueee);
        }

        // Request new Names
        config.namesTask = new ListLoadTask(config);
        // A new task is created each time, since an AsyncTask runs only once; it is kept in
        // namesTask so later selections can cancel it.
        config.namesTask.execute(new Integer[0]);
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> arg0) {
        // do nothing
    }
}

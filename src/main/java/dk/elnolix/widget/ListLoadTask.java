/*
 * Loads, in the background, the persons list for the selected school and letter into
 * config.classes, which then fills the name spinner. The button and spinner are disabled while it
 * runs, and a map value of "Connection Error" stands for any failure.
 */
package dk.elnolix.widget;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.LinkedHashMap;

import org.acra.ACRA;

/**
 * Loads the persons list of the selected school and fills the name spinner.
 */
final class ListLoadTask extends AsyncTask {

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
    ListLoadTask(final WidgetConfig config) {
        super();
        this.config = config;
    }

    @Override
    protected final void onPreExecute() {
        // Disabled first so that a stale name cannot be saved while the new list loads.
        config.addButton.setEnabled(false);
        config.nameSpinner.setEnabled(false);

        config.showProgress();
    }

    @Override
    protected final Object doInBackground(final Object... args0) {
        // School Version
        if (config.selectedSchool == null) {
            ACRA.getErrorReporter().putCustomData("WidgetConfig-spinSkoleSelected", "spinSkoleSelected == null");
            ACRA.getErrorReporter().handleSilentException(null);
        }

        if (config.schools.containsValue("Connection Error")
                || config.schools.containsKey("Fejl ved hentning af skoler. Opdater for at pr\u00f8ve igen.")
                || config.selectedSchool == null) {
            // With no usable school, a single-entry error map replaces classes, so
            // SaveClickListener and NameSelectedListener refuse to proceed.
            config.classes = new LinkedHashMap();
            config.classes.put("Connection Error 2 (elev)", "Connection Error");
        } else {
            // letter arrives URL-encoded from LetterSelectedListener; the school argument is the
            // link part stored for the selected school.
            config.classes = ElnolixUtils.fetchPersonMap(new LinkedHashMap(), config.teacherMode,
                    config.letter, (String) config.schools.get(config.selectedSchool));
        }

        return null;
    }

    @Override
    protected final void onPostExecute(final Object nothing) {
        if (config.classes.containsValue("Connection Error")) {
            // The toast is skipped when the school list itself failed, so only person-list
            // failures are reported here.
            if (!config.schools.containsValue("Connection Error")) {
                Toast toast = Toast.makeText(config.context, "Connection Error, please try again later, or click refresh.", Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            ElnolixUtils.populateSpinner(config.classes, config.nameSpinner, config.context);
            // Enable nameSpinner
            if (config.classes.size() != 0) {
                // An empty list leaves the spinner disabled.
                config.nameSpinner.setEnabled(true);
            }
        }

        config.hideProgress();
    }
}

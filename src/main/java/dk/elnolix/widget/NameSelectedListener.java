/*
 * Records the chosen person name in config.name, which SaveClickListener uses to look up the
 * schedule link, and enables the add button once a valid persons list exists.
 */
package dk.elnolix.widget;

import android.view.View;
import android.widget.AdapterView;

import org.acra.ACRA;

/**
 * Names Spinner Listener.
 */
final class NameSelectedListener implements AdapterView.OnItemSelectedListener {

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
    NameSelectedListener(final WidgetConfig config) {
        super();
        this.config = config;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View arg1, final int pos, final long arg3) {
        // The displayed text is the key into config.classes.
        config.name = parent.getItemAtPosition(pos).toString();
        ACRA.getErrorReporter().putCustomData("WidgetConfig-spinElevNavnSelected", "spinElevNavnSelected=" + config.name);
        ACRA.getErrorReporter().putCustomData("WidgetConfig-pos3", "pos=" + pos);
        // Enable addButton when a valid persons list is loaded.
        if (!config.classes.containsValue("Connection Error") && config.classes.size() != 0 && config.classes != null) {
            // The button stays disabled while classes holds the error entry or is empty.
            config.addButton.setEnabled(true);
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
        // do nothing.
    }
}

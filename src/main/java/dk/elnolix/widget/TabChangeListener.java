/*
 * Reacts to switching between the student and teacher tabs. It cancels pending person loads, sets
 * teacherMode from the tab index, disables the add button and name spinner, and rebinds the
 * spinners to the new tab's views.
 */
package dk.elnolix.widget;

import android.os.AsyncTask;
import android.widget.TabHost;

/**
 * TabChangeListener.
 */
final class TabChangeListener implements TabHost.OnTabChangeListener {

    /**
     * TabHost.
     */
    private final TabHost host;

    /**
     * WidgetConfig.
     */
    final WidgetConfig config;

    /**
     * @param config
     *            WidgetConfig
     * @param host
     *            The TabHost.
     */
    TabChangeListener(final WidgetConfig config, final TabHost host) {
        super();
        this.config = config;
        this.host = host;
    }

    @Override
    public final void onTabChanged(final String tag) {
        // Cancel tasks
        if (config.schoolsTask != null && config.schoolsTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancelling first keeps a late result for the old tab from filling the new tab's
            // spinner.
            config.schoolsTask.cancel(true);
        }
        if (config.classesTask != null && config.classesTask.getStatus() != AsyncTask.Status.FINISHED) {
            config.classesTask.cancel(true);
        }
        if (config.namesTask != null && config.namesTask.getStatus() != AsyncTask.Status.FINISHED) {
            config.namesTask.cancel(true);
        }

        // Index 0 is the student tab and index 1 the teacher tab, in the order setupTabs adds
        // them.
        final int ctab = host.getCurrentTab();
        if (ctab == 0) {
            config.teacherMode = false;
        } else if (ctab == 1) {
            config.teacherMode = true;
        }

        // Disable addButton and nameSpinner.
        config.addButton.setEnabled(false);
        config.nameSpinner.setEnabled(false);

        if (!config.schools.containsValue("Connection Error") || config.schools.size() != 0) {
            // setupSpinners reassigns addButton and nameSpinner, so the disabling above applied to
            // the old tab's views.
            WidgetConfig.setupSpinners(config);
        }
    }
}

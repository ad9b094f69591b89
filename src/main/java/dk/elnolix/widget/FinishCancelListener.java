package dk.elnolix.widget;

import android.content.DialogInterface;

/**
 * Simple {@link DialogInterface.OnCancelListener} that finishes the parent
 * {@link Activity}.
 */
final class FinishCancelListener implements DialogInterface.OnCancelListener {
    final ConfigDialog parent;

    FinishCancelListener(ConfigDialog parent) {
        this.parent = parent;
    }

    /** {@inheritDoc} */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling (back key or outside tap) closes the activity the same way the finish button
        // does.
        this.parent.activity.finish();
    }
}

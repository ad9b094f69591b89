package dk.elnolix.widget;

import android.content.DialogInterface;

/**
 * Simple {@link DialogInterface.OnClickListener} that finishes the parent
 * {@link Activity}.
 */
final class FinishClickListener implements DialogInterface.OnClickListener {
    final ConfigDialog parent;

    FinishClickListener(ConfigDialog parent) {
        this.parent = parent;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closes the whole hosting activity, not only the dialog.
        parent.activity.finish();
    }
}

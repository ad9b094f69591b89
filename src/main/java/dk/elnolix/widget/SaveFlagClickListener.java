package dk.elnolix.widget;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * A {@link DialogInterface.OnClickListener} that stores the dialog's flag as
 * true in the preferences and dismisses the dialog.
 */
final class SaveFlagClickListener implements DialogInterface.OnClickListener {
    final ConfigDialog parent;

    SaveFlagClickListener(ConfigDialog parent) {
        this.parent = parent;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(DialogInterface dialog, int which) {        
        // Commit the flag as preference
        SharedPreferences.Editor editor = parent.preferences.edit();
        // The key comes from the dialog, so each dialog type remembers its own flag; commit writes
        // synchronously before dismissing.
        editor.putBoolean(parent.flagKey, true);
        editor.commit();

        // Clear this dialog when done committing
        dialog.dismiss();
    }
}

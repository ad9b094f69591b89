package dk.elnolix.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast when run, so a background thread can post it to a handler.
 */
final class ToastRunnable implements Runnable {
    final Context context;
    final String text;
    final int duration;

    ToastRunnable(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public final void run() {
        Toast.makeText(context, text, duration).show();
    }
}

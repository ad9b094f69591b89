/*
 * Click handler that starts an ACTION_VIEW intent for the market URI of the Pro package. It starts
 * the intent from the held activity, so the store page opens on top of that screen.
 */
package dk.elnolix.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of Elnolix Widget Pro.
 */
final class ProPromoClickListener implements View.OnClickListener {
    final Activity activity;

    ProPromoClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.elnolix.widget.pro")));
    }
}

package dk.elnolix.widget;

import android.view.View;

/**
 * Click handler that closes the launcher activity.
 */
final class FinishOnClickListener
  implements View.OnClickListener
{
  final LauncherActivity activity;

  FinishOnClickListener(LauncherActivity paramLauncherActivity)
  {
    this.activity = paramLauncherActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.activity.finish();
  }
}

/*
 * On a click, calls finish() on the LauncherActivity passed to the constructor, whatever view was
 * clicked.
 */
package dk.elnolix.widget;

import android.view.View;

final class FinishOnClickListener
  implements View.OnClickListener
{
  final LauncherActivity activity;

  FinishOnClickListener(LauncherActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.finish();
  }
}

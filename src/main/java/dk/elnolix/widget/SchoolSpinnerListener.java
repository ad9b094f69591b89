/*
 * Reacts to a school being chosen in the spinner. Any schools, classes or names task on the shared
 * config that has not finished is cancelled first, so earlier loads stop before the new one
 * starts. The chosen item's text becomes the selected school and is recorded, together with its
 * position, as ACRA custom data. A new ListLoadTask is then stored as classesTask and started.
 */
package dk.elnolix.widget;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import org.acra.ACRA;

final class SchoolSpinnerListener
  implements AdapterView.OnItemSelectedListener
{
  final WidgetConfig config;

  SchoolSpinnerListener(WidgetConfig config)
  {
    this.config = config;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int pos, long id)
  {
    if ((this.config.schoolsTask != null) && (this.config.schoolsTask.getStatus() != AsyncTask.Status.FINISHED))
      this.config.schoolsTask.cancel(true);
    if ((this.config.classesTask != null) && (this.config.classesTask.getStatus() != AsyncTask.Status.FINISHED))
      this.config.classesTask.cancel(true);
    if ((this.config.namesTask != null) && (this.config.namesTask.getStatus() != AsyncTask.Status.FINISHED))
      this.config.namesTask.cancel(true);
    this.config.selectedSchool = parent.getItemAtPosition(pos).toString();
    ACRA.getErrorReporter().putCustomData("WidgetConfig-spinSkoleSelected", "spinSkoleSelected=" + this.config.selectedSchool);
    ACRA.getErrorReporter().putCustomData("WidgetConfig-pos", "pos=" + pos);
    // The task is stored before execute, so the next selection can find it and cancel it while it
    // still runs.
    this.config.classesTask = new ListLoadTask(this.config);
    this.config.classesTask.execute(new Integer[0]);
  }

  @Override
  public final void onNothingSelected(AdapterView parent)
  {
  }
}

/*
 * Runs when the school list has loaded and picks what the school spinner should start on. A
 * "Connection Error" value in the map leads to an error message with the map left as it is. An
 * empty map gets one error entry, a toast and an ACRA note. Otherwise the first map entry is
 * selected. Each path hides the progress indicator, then the tabs are built once and the spinners
 * rebuilt every time.
 */
package dk.elnolix.widget;

import android.widget.Toast;

import java.util.Map;

import org.acra.ACRA;

public final class SchoolListCallback
  implements LoadCallback
{
  final WidgetConfig config;

  public SchoolListCallback(WidgetConfig config)
  {
    this.config = config;
  }

  @Override
  public final void onLoaded()
  {
    // Progress is shown here only before the tabs exist, and each branch below hides it again.
    if (!this.config.tabsReady)
      this.config.showProgress();
    // The connection-error check runs before the size check, so an error value wins even when
    // other schools are present.
    if (this.config.schools.containsValue("Connection Error"))
    {
      Toast.makeText(this.config.context, "Connection Error, please try again later, or click refresh.", Toast.LENGTH_LONG).show();
      this.config.selectedSchool = "Connection Error; Please refresh to try again.";
      this.config.hideProgress();
    }
    else if (this.config.schools.size() <= 0)
    {
      // The map is filled here so the spinner built at the end has a row to show, and the map is
      // no longer empty.
      this.config.schools.put("Fejl ved hentning af skoler. Opdater for at prøve igen.", "skoleMap size < 1 error");
      Toast.makeText(this.config.context, "Fejl ved hentning af skoler. Opdater for at prøve igen.", Toast.LENGTH_LONG).show();
      this.config.selectedSchool = "Fejl ved hentning af skoler. Opdater for at prøve igen.";
      ACRA.getErrorReporter().putCustomData("WidgetConfig-skoleMap.size()", "skoleMap.size() < 1: Fejl ved hentning af skoler. Opdater for at prøve igen.");
      this.config.hideProgress();
    }
    else
    {
      // Preselect the first loaded school
      this.config.selectedSchool = "" + (String)((Map.Entry)this.config.schools.entrySet().iterator().next()).getKey();
      this.config.hideProgress();
    }
    // Build the screen; the error rows above show in the school spinner.
    if (!this.config.tabsReady)
      WidgetConfig.setupTabs(this.config);
    WidgetConfig.setupSpinners(this.config);
  }
}

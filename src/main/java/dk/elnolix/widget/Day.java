/*
 * Holds one day's title, week number and ordered list of modules, and saves itself to an Android
 * Bundle and restores itself from one. getBundle writes the module count under "modulesSize" and
 * each module's own bundle under "module0", "module1" and so on. restoreFromBundle reads back the
 * same keys. setTitle appends a day/month to titles that have none, and getModuleCount can report
 * fewer modules than the list holds. equals and hashCode both use the modules, the title and the
 * week number.
 */
package dk.elnolix.widget;

import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.LocalDate;

final class Day
  implements DayModel, Serializable
{
  private String title;
  /**
   * Raw list that keeps insertion order, and getModule indexes straight into it. Any Module
   * implementation can be added, but a restore always rebuilds the entries as ModuleItem.
   */
  protected ArrayList modules = new ArrayList();
  private int weekNumber;

  public Day()
  {
  }

  /**
   * The field initializer has already made an empty list, so restored modules are added to it and
   * never duplicate earlier ones.
   */
  public Day(Bundle bundle)
  {
    restoreFromBundle(bundle);
  }

  @Override
  public final Bundle getBundle()
  {
    Bundle bundle = new Bundle();
    bundle.putString("title", this.title);
    // The count has to be stored because the module bundles are keyed only by index, and
    // restoreFromBundle loops up to this number.
    bundle.putInt("modulesSize", this.modules.size());
    for (int i = 0; i < this.modules.size(); i++)
      bundle.putBundle("module" + i, ((Module)this.modules.get(i)).getBundle());
    bundle.putInt("weekNumber", this.weekNumber);
    return bundle;
  }

  private void restoreFromBundle(Bundle bundle)
  {
    this.title = bundle.getString("title");
    for (int i = 0; i < bundle.getInt("modulesSize"); i++)
      this.modules.add(new ModuleItem(bundle.getBundle("module" + i)));
    this.weekNumber = bundle.getInt("weekNumber");
  }

  @Override
  public final void addModule(Module module)
  {
    this.modules.add(module);
  }

  @Override
  public final Module getModule(int index)
  {
    return (Module)this.modules.get(index);
  }

  // Titles without a date get today's or tomorrow's date appended
  @Override
  public final void setTitle(String title)
  {
    // A null title, or one that already contains "/", is stored unchanged.
    if ((title != null) && (!title.contains("/")))
    {
      LocalDate today = new LocalDate();
      if (title.contains("I dag"))
      {
        if ((title.contains("1/1")) && (!title.contains("-")))
          title = title + " " + today.getDayOfMonth() + "/" + today.getMonthOfYear() + "-" + today.toString("yy");
        else
          title = title + " " + today.getDayOfMonth() + "/" + today.getMonthOfYear();
      }
      else if (title.contains("I morgen"))
      {
        LocalDate tomorrow = today.plusDays(1);
        if ((title.contains("1/1")) && (!title.contains("-")))
          title = title + " " + tomorrow.getDayOfMonth() + "/" + tomorrow.getMonthOfYear() + "-" + tomorrow.toString("yy");
        else
          title = title + " " + tomorrow.getDayOfMonth() + "/" + tomorrow.getMonthOfYear();
      }
      else
      {
        // An unrecognised title is only logged and is then stored without a date.
        Log.e("Day", "Error: Day title not today or tomorrow. Things must have changed on the website.");
      }
    }
    this.title = title;
  }

  @Override
  public final String getTitle()
  {
    return this.title;
  }

  // A single module without info means the day is empty
  @Override
  public final int getModuleCount()
  {
    int count = this.modules.size();
    // Only the reported count drops and the module stays in the list. The widget factory sizes its
    // rows by this count, so such a day shows no rows.
    if ((count == 1) && (ElnolixUtils.isBlank(((Module)this.modules.get(0)).getModulInfo())))
      return 0;
    return count;
  }

  @Override
  public final int getWeekNumber()
  {
    return this.weekNumber;
  }

  @Override
  public final void setWeekNumber(int weekNumber)
  {
    this.weekNumber = weekNumber;
  }

  @Override
  public final String toString()
  {
    return "Day: Title: " + this.title + "Modules: " + this.modules.toString() + "Week Number: " + this.weekNumber;
  }

  @Override
  public final int hashCode()
  {
    int result = 1;
    result = 31 * result + (this.modules == null ? 0 : this.modules.hashCode());
    result = 31 * result + (this.title == null ? 0 : this.title.hashCode());
    result = 31 * result + this.weekNumber;
    return result;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    // Comparing the module lists element by element relies on each Module's equals, which for
    // ModuleItem covers every field.
    Day other = (Day)obj;
    if (this.modules == null)
    {
      if (other.modules != null)
        return false;
    }
    else if (!this.modules.equals(other.modules))
      return false;
    if (this.title == null)
    {
      if (other.title != null)
        return false;
    }
    else if (!this.title.equals(other.title))
      return false;
    return this.weekNumber == other.weekNumber;
  }
}

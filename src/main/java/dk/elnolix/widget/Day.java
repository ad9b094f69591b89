package dk.elnolix.widget;

import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day of modules that can be flattened into a Bundle and rebuilt from one.
 */
final class Day
  implements DayModel, Serializable
{
  private String title;
  protected ArrayList modules = new ArrayList();
  private int weekNumber;

  public Day()
  {
  }

  public Day(Bundle paramBundle)
  {
    restoreFromBundle(paramBundle);
  }

  @Override
  public final Bundle getBundle()
  {
    // Keys are "title", "modulesSize", "module0".."moduleN-1" and "weekNumber"; restoreFromBundle
    // reads the same keys back.
    Bundle localBundle = new Bundle();
    localBundle.putString("title", this.title);
    localBundle.putInt("modulesSize", this.modules.size());
    for (int i = 0; i < this.modules.size(); i++)
      localBundle.putBundle("module" + i, ((Module)this.modules.get(i)).getBundle());
    localBundle.putInt("weekNumber", this.weekNumber);
    return localBundle;
  }

  private void restoreFromBundle(Bundle paramBundle)
  {
    this.title = paramBundle.getString("title");
    // Restored modules are always ModuleItem, whatever Module type was stored.
    for (int i = 0; i < paramBundle.getInt("modulesSize"); i++)
      this.modules.add(new ModuleItem(paramBundle.getBundle("module" + i)));
    this.weekNumber = paramBundle.getInt("weekNumber");
  }

  @Override
  public final void addModule(Module paramModule)
  {
    this.modules.add(paramModule);
  }

  @Override
  public final Module getModule(int paramInt)
  {
    return (Module)this.modules.get(paramInt);
  }

  // Titles without a date get today's or tomorrow's date appended
  @Override
  public final void setTitle(String paramString)
  {
    // A title containing "/" is taken as already dated and left unchanged.
    if ((paramString != null) && (!paramString.contains("/")))
    {
      org.a.a.q localq = new org.a.a.q();
      if (paramString.contains("I dag"))
      {
        // For "1/1" titles without "-", a two-digit year is also appended.
        if ((paramString.contains("1/1")) && (!paramString.contains("-")))
          paramString = paramString + " " + localq.e() + "/" + localq.d() + "-" + localq.a("yy");
        else
          paramString = paramString + " " + localq.e() + "/" + localq.d();
      }
      else if (paramString.contains("I morgen"))
      {
        // The date is taken from c() on the current date value instead of from that value itself.
        org.a.a.q localq1 = localq.c();
        if ((paramString.contains("1/1")) && (!paramString.contains("-")))
          paramString = paramString + " " + localq1.e() + "/" + localq1.d() + "-" + localq1.a("yy");
        else
          paramString = paramString + " " + localq1.e() + "/" + localq1.d();
      }
      else
      {
        Log.e("Day", "Error: Day title not today or tomorrow. Things must have changed on the website.");
      }
    }
    this.title = paramString;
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
    int i = this.modules.size();
    // One module with blank info is the placeholder for an empty day, so the count is 0.
    if ((i == 1) && (ElnolixUtils.isBlank(((Module)this.modules.get(0)).getModulInfo())))
      return 0;
    return i;
  }

  @Override
  public final int getWeekNumber()
  {
    return this.weekNumber;
  }

  @Override
  public final void setWeekNumber(int paramInt)
  {
    this.weekNumber = paramInt;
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
  public final boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if (paramObject == null)
      return false;
    if (getClass() != paramObject.getClass())
      return false;
    Day localDay = (Day)paramObject;
    if (this.modules == null)
    {
      if (localDay.modules != null)
        return false;
    }
    else if (!this.modules.equals(localDay.modules))
      return false;
    if (this.title == null)
    {
      if (localDay.title != null)
        return false;
    }
    else if (!this.title.equals(localDay.title))
      return false;
    return this.weekNumber == localDay.weekNumber;
  }
}

package dk.elnolix.widget;

/**
 * Model of one day as stored in a widget's week data.
 */
public abstract interface DayModel
  extends BundleProvider
{
  public abstract void addModule(Module paramModule);

  public abstract Module getModule(int paramInt);

  public abstract void setTitle(String paramString);

  public abstract String getTitle();

  public abstract void setWeekNumber(int paramInt);

  public abstract int getModuleCount();

  public abstract int getWeekNumber();
}

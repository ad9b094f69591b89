/*
 * Declares what a day needs to offer: indexed modules, a title, a week number, and Bundle saving.
 */
package dk.elnolix.widget;

public interface DayModel
  extends BundleProvider
{
  void addModule(Module module);

  Module getModule(int index);

  void setTitle(String title);

  String getTitle();

  void setWeekNumber(int weekNumber);

  int getModuleCount();

  int getWeekNumber();
}

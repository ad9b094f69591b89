/*
 * Schedule contract: setters for error, school and name; getters for title, label, week, schools
 * and days; plus Bundle export.
 */
package dk.elnolix.widget;

import java.util.ArrayList;

public interface ScheduleData extends BundleProvider {

    void setError(String string);

    String getTitle();

    String getLabel();

    void setSchool(String school);

    void setName(String name);

    ArrayList getSchools();

    int getWeek();

    ArrayList getDays();
}

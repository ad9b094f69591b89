/*
 * A fetched week: its days, the errors met while fetching it, the update time and the student's
 * name; plus Bundle export.
 */
package dk.elnolix.widget;

import java.util.ArrayList;

public interface ScheduleData extends BundleProvider {

    void setError(String string);

    String getUpdateTime();

    String getStudentName();

    void setStudentName(String studentName);

    void setUpdateTime(String updateTime);

    ArrayList getDays();

    int getErrorCount();

    ArrayList getErrors();
}

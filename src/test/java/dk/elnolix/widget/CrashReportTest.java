/*
 * Checks that refreshing the list screen with no school selected makes ListLoadTask send a silent
 * ACRA report, marked "Report requested by developer", to the shared SiteServer. It also checks
 * the report's JSON start, the package name inside it and the custom data recorded for the missing
 * selection.
 */
package dk.elnolix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import dk.elnolix.widget.free.R;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;

import standin.SiteServer;

public class CrashReportTest extends HostTest {

    /**
     * Holds the list's monitor while iterating, since reports can arrive from the server side
     * while the test reads.
     */
    private static List<String> silentReportsOfListLoadTask(List<String> reports) {
        List<String> found = new ArrayList<String>();
        synchronized (reports) {
            for (String report : reports) {
                if (report.contains("Report requested by developer") && report.contains("ListLoadTask.doInBackground")) {
                    found.add(report);
                }
            }
        }
        return found;
    }

    @Test
    public void silentReportOfAPersonsLoadWithoutSchoolReachesTheReportServer() throws Exception {
        List<String> reports = SiteServer.shared().reports();
        // The server and its report list are shared by all tests, so only reports beyond this
        // count belong to this test.
        int before = silentReportsOfListLoadTask(reports).size();
        WidgetConfig config = WidgetConfigTest.open(40, Widget.class, R.string.label_four_two, true);
        WidgetConfigTest.waitForTabs(config);
        config.selectedSchool = null;
        shadowOf(config).clickMenuItem(R.id.menu_refresh);
        // waitFor keeps the main looper running while the load's background work produces the
        // report.
        waitFor("the silent report", () -> silentReportsOfListLoadTask(reports).size() > before);

        String report = silentReportsOfListLoadTask(reports).get(before);
        assertTrue(report, report.startsWith("{\"REPORT_ID\":") && report.contains("\"PACKAGE_NAME\":\"dk.elnolix.widget.free\""));
        assertEquals("spinSkoleSelected == null", ACRA.getErrorReporter().getCustomData("WidgetConfig-spinSkoleSelected"));
    }
}

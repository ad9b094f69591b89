/*
 * Tests ScheduleFetcher against pages from the shared SiteServer. One test parses the current
 * week, covering navigation links, day titles, ISO week numbers, module flags and attached links.
 * Others cover a week in another year, a page that cannot be read, module ids taken from URLs, and
 * a Week surviving a Bundle round trip. Each fetch result is read from the fetcher's fields right
 * after construction.
 */
package dk.elnolix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.Arrays;

import org.junit.Test;

import standin.SiteServer;

public class ScheduleFetcherTest extends HostTest {

    private static ScheduleFetcher fetch(String path) throws Exception {
        // The path must already hold a query string, because "&forcemobile=1" is appended with an
        // ampersand.
        return new ScheduleFetcher(SiteServer.shared().url() + path + "&forcemobile=1");
    }

    private static Module module(ScheduleData week, int day, int index) {
        // getDays gives untyped items, hence the cast. Day index 0 is Monday.
        return ((DayModel) week.getDays().get(day)).getModule(index);
    }

    @Test
    public void weekPageGivesDaysTitlesWeekNumbersModulesAndLinks() throws Exception {
        ScheduleFetcher fetcher = fetch(ScheduleWidgetTest.ANDERS);
        ScheduleData week = fetcher.week;
        assertEquals(0, week.getErrorCount());
        assertEquals("Anders Bækgaard 2.b", week.getStudentName());
        // naviArray[0] is the previous week's link and naviArray[1] the next week's. Each ends in
        // the week code of the date one week back or ahead.
        assertTrue(fetcher.naviArray[0].endsWith("&week=" + weekCode(LocalDate.now().minusWeeks(1))));
        assertTrue(fetcher.naviArray[1].endsWith("&week=" + weekCode(LocalDate.now().plusWeeks(1))));
        assertEquals(7, week.getDays().size());
        for (int day = 0; day < 7; day++) {
            LocalDate date = LocalDate.now().with(DayOfWeek.MONDAY).plusDays(day);
            DayModel model = (DayModel) week.getDays().get(day);
            assertEquals(ScheduleWidgetTest.title(date), model.getTitle());
            assertEquals(date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), model.getWeekNumber());
        }
        // Index 5, Saturday, has no modules.
        assertEquals(0, ((DayModel) week.getDays().get(5)).getModuleCount());

        Module changed = module(week, 0, 1);
        // The title and info strings here, and the flags below, are the module data that
        // ScheduleWidgetTest's rows rely on.
        assertEquals("2. m |  14 2.b DA LH", changed.getTitle());
        assertEquals("2. modul 10:00 - 11:30\nDansk\nÆndret: nyt lokale 14", changed.getModulInfo());
        assertTrue(changed.isChanged());
        assertTrue(module(week, 1, 0).isCancelled());
        assertTrue(module(week, 1, 1).isExam());
        assertTrue(module(week, 1, 1).hasDocu());
        Module attached = module(week, 2, 1);
        assertTrue(attached.hasNote() && attached.hasDocu() && attached.hasLink());
        assertFalse(attached.isChanged() || attached.isCancelled() || attached.isExam());
        assertEquals(Arrays.asList("<a href=\"/filer/kilder.html\">Kilder til kapitel 3</a>",
                "<a href=\"/filer/tidslinje.html\">Tidslinje</a>"), attached.getAttachedLinkUrls());
        // A module page that cannot be fetched leaves the connection error in place of the links.
        assertEquals(Arrays.asList("IO Exception: Elnolix Connection Error..."), module(week, 4, 1).getAttachedLinkUrls());
    }

    private static String weekCode(LocalDate date) {
        // Two-digit ISO week followed by the four-digit week-based year, so week 1 of a year Y
        // gives "01" followed by Y.
        return String.format("%02d%04d", date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), date.get(IsoFields.WEEK_BASED_YEAR));
    }

    @Test
    public void otherYearsAndFailedPagesAreParsedToo() throws Exception {
        // A week in another year has "d/M-yy" titles.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(60);
        // Sixty weeks is more than a year ahead, so the titles carry the "-yy" suffix.
        ScheduleData later = fetch(ScheduleWidgetTest.ANDERS + "&week=" + weekCode(monday)).week;
        assertEquals(ScheduleWidgetTest.title(monday), ((DayModel) later.getDays().get(0)).getTitle());
        assertEquals(monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), ((DayModel) later.getDays().get(0)).getWeekNumber());

        ScheduleData missing = fetch("/elnolix/517/Ukendt.aspx?type=elev&elevid=1").week;
        // An unknown page yields one error entry rather than an exception.
        assertEquals(1, missing.getErrorCount());
        assertTrue((String) missing.getErrors().get(0), ((String) missing.getErrors().get(0)).startsWith("Skema - I/O Fejl: "));
    }

    @Test
    public void urlGivesTheModuleIdOnce() {
        // The id is the number after "id=", "ProeveholdId=" or "CensorID=" up to the next "&".
        // URLs without one give -1.
        assertEquals(123L, idOf("/a/aktivitetforside.aspx?id=123&prevurl=x"));
        assertEquals(9L, idOf("/a/aktivitetforside.aspx?type=hold&id=9&prevurl=x"));
        assertEquals(45L, idOf("/a/proeve.aspx?ProeveholdId=45&x=1"));
        assertEquals(67L, idOf("/a/censor.aspx?CensorID=67&x=1"));
        assertEquals(-1L, idOf("javascript: void(0)"));
        assertEquals(-1L, idOf(" "));
        ModuleItem module = new ModuleItem();
        // Setting the URL twice keeps the id from the first call, 1, while the URL itself becomes
        // the second.
        module.setUrl("/a?id=1&b");
        module.setUrl("/a?id=2&b");
        assertEquals(1L, (long) module.getBundle().getLong("id"));
        assertEquals("/a?id=2&b", module.getUrl());
    }

    private static long idOf(String url) {
        ModuleItem module = new ModuleItem();
        module.setUrl(url);
        return module.getBundle().getLong("id");
    }

    @Test
    public void weekDaysAndModulesSurviveABundle() throws Exception {
        Week week = (Week) fetch(ScheduleWidgetTest.ANDERS).week;
        // Rebuilding from getBundle must give an equal Week, with attached links and the exam flag
        // intact.
        Week copy = new Week(week.getBundle());
        assertEquals(week, copy);
        assertEquals(module(week, 2, 1).getAttachedLinkUrls(), module(copy, 2, 1).getAttachedLinkUrls());
        assertTrue(module(copy, 1, 1).isExam());
    }
}

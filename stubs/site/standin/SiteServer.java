/*
 * Stand-in for the Elnolix school site and for the crash report server, which cannot be reached
 * here: a small HTTP server on a free loopback port, written from the selectors that the widget's
 * parsers use. Every page is computed from a data file (system property "site.data", default
 * stubs/site/site-data.txt) and today's date; crash reports PUT under /acra-reports/ are kept and
 * printed.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each line of the data file that is neither empty nor a "#" comment is split on "|" into an array
 * whose first field names its kind (school, student, teacher, module or link), and the HTML pages
 * pick rows of one kind through rows(). handle() routes each request by its path to the school
 * list, a person list, a week schedule or a module page. It answers 404 when no route matches or
 * when a module has no links. Schedules are built around the current date, so day titles, week
 * links and the footer clock depend on when the server is asked.
 */
public final class SiteServer {
    private static final String[] WEEKDAYS = {"Mandag", "Tirsdag", "Onsdag", "Torsdag", "Fredag", "Lørdag", "Søndag"};
    private static final Pattern SCHOOL_PAGE = Pattern.compile("/elnolix/(\\d+)/(FindSkema|SkemaNy)\\.aspx");
    private static final Pattern MODULE_PAGE = Pattern.compile("/elnolix/(\\d+)/aktivitet/aktivitetforside\\.aspx");
    private static SiteServer shared;

    private final List<String[]> rows = new ArrayList<String[]>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private int port;

    /**
     * The stand-in that the tests and the start share: started once, with the settings
     * "elnolix.site" and "acra.formUri" pointed at it.
     */
    public static synchronized SiteServer shared() throws IOException {
        if (shared == null) {
            shared = new SiteServer(System.getProperty("site.data", "stubs/site/site-data.txt"));
            shared.start();
            System.setProperty("elnolix.site", shared.url());
            System.setProperty("acra.formUri", shared.url() + "/acra-reports/_design/acra-storage/_update/report");
        }
        return shared;
    }

    SiteServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
    }

    /** Starts serving, on the port it had before if it was stopped, else on a free one. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** Stops serving, so that the site is down until start() is called again. */
    public synchronized void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }

    /** The crash reports received, in order. */
    public List<String> reports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String page = null;
        Matcher school = SCHOOL_PAGE.matcher(path);
        Matcher module = MODULE_PAGE.matcher(path);
        if (path.startsWith("/acra-reports/") && "PUT".equals(exchange.getRequestMethod())) {
            String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reports.add(report);
            System.out.println("Crash report received at " + path + ": " + report);
            page = "{\"ok\":true}";
        } else if (path.equals("/")) {
            page = "<html><body><h1>Elnolix</h1></body></html>";
        } else if (path.equals("/elnolix/login_list.aspx")) {
            page = schoolList();
        } else if (school.matches() && school.group(2).equals("FindSkema")) {
            page = personList(school.group(1), query);
        } else if (school.matches()) {
            page = schedule(school.group(1), query);
        } else if (module.matches()) {
            page = modulePage(query.get("id"));
        }
        byte[] body = (page == null ? "<html><body>Siden findes ikke</body></html>" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private List<String[]> rows(String kind) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] row : rows) {
            if (row[0].equals(kind)) {
                found.add(row);
            }
        }
        return found;
    }

    private String schoolList() {
        StringBuilder html = new StringBuilder("<html><body><ul>");
        for (String[] row : rows("school")) {
            html.append("<li><a href=\"/elnolix/").append(row[1]).append("/default.aspx?lang=da\">")
                    .append(escape(row[2])).append("</a></li>");
        }
        return html.append("<li><a href=\"/elnolix/login_list.aspx?showall=1\">Vis alle skoler</a></li></ul></body></html>").toString();
    }

    // Students whose last name starts with the letter ("?" for any other first letter), or all teachers
    private String personList(String schoolId, Map<String, String> query) {
        boolean teachers = "laerer".equals(query.get("type"));
        String letter = query.get("forbogstav");
        StringBuilder html = new StringBuilder("<html><body><div id=\"m_Content_listecontainer\">");
        for (String[] row : rows(teachers ? "teacher" : "student")) {
            String lastName = row[3].substring(row[3].lastIndexOf(' ') + 1).toUpperCase(Locale.ROOT);
            String initial = lastName.substring(0, 1);
            boolean other = !"ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ".contains(initial);
            if (row[1].equals(schoolId) && (teachers || initial.equals(letter) || ("?".equals(letter) && other))) {
                html.append("<a href=\"/elnolix/").append(schoolId).append("/SkemaNy.aspx?type=")
                        .append(teachers ? "laerer&amp;laererid=" : "elev&amp;elevid=").append(row[2]).append("\">")
                        .append(escape(row[3])).append("</a><br>");
            }
        }
        return html.append("</div></body></html>").toString();
    }

    private static String weekCode(LocalDate monday) {
        return String.format("%02d%04d", monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), monday.get(IsoFields.WEEK_BASED_YEAR));
    }

    // The week of the "week" parameter (wwyyyy), else this week, Monday to Sunday
    private String schedule(String schoolId, Map<String, String> query) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        String week = query.get("week");
        if (week != null) {
            int year = Integer.parseInt(week.substring(week.length() - 4));
            int number = Integer.parseInt(week.substring(0, week.length() - 4));
            monday = LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, number).with(DayOfWeek.MONDAY);
        }
        boolean teacher = "laerer".equals(query.get("type"));
        String personId = query.get(teacher ? "laererid" : "elevid");
        String title = "Ukendt";
        for (String[] row : rows(teacher ? "teacher" : "student")) {
            if (row[1].equals(schoolId) && row[2].equals(personId)) {
                title = row[3] + " " + row[4];
            }
        }
        String self = "/elnolix/" + schoolId + "/SkemaNy.aspx?type=" + (teacher ? "laerer&amp;laererid=" : "elev&amp;elevid=")
                + personId + "&amp;week=";
        StringBuilder html = new StringBuilder("<html><body><div id=\"mobilcontainerDiv\">");
        html.append("<span id=\"s_m_Content_Content_skemamobiltitel\">").append(escape(title)).append("</span>");
        html.append("<a id=\"s_m_Content_Content_prevWeekLnk\" href=\"").append(self).append(weekCode(monday.minusWeeks(1)))
                .append("\">Forrige uge</a>");
        html.append("<a id=\"s_m_Content_Content_nextWeekLnk\" href=\"").append(self).append(weekCode(monday.plusWeeks(1)))
                .append("\">Næste uge</a><div>");
        for (int day = 1; day <= 7; day++) {
            LocalDate date = monday.plusDays(day - 1);
            String dayTitle = date.equals(today) ? "I dag" : date.equals(today.plusDays(1)) ? "I morgen"
                    : WEEKDAYS[day - 1] + " " + date.getDayOfMonth() + "/" + date.getMonthValue()
                            + (date.getYear() == today.getYear() ? "" : "-" + date.format(DateTimeFormatter.ofPattern("yy")));
            html.append("<h4 class=\"s2dayHeaderSimple\">").append(dayTitle).append("</h4>");
            boolean empty = true;
            for (String[] row : rows("module")) {
                if (Integer.parseInt(row[2]) == day) {
                    html.append(moduleBlock(schoolId, row));
                    empty = false;
                }
            }
            if (empty) {
                html.append("<div class=\"s2module\"><span>Ingen moduler</span></div>");
            }
        }
        html.append("</div></div><span id=\"s_m_masterfooternowSpan\">")
                .append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("d/M-yyyy HH:mm")))
                .append("</span></body></html>");
        return html.toString();
    }

    private static String moduleBlock(String schoolId, String[] row) {
        String state = row[7];
        StringBuilder icons = new StringBuilder();
        for (String icon : row[8].split(",")) {
            if (!icon.equals("-")) {
                icons.append("<img src=\"/img/").append(icon).append(".gif\">");
            }
        }
        return "<div class=\"s2module\"><a class=\"s2skemabrik s2bgbox" + (state.equals("exam") ? " s2bgboxeksamen" : "")
                + "\" href=\"/elnolix/" + schoolId + "/aktivitet/aktivitetforside.aspx?id=" + row[1]
                + "&amp;prevurl=SkemaNy.aspx\" title=\"" + escape(row[9].replace("\\n", "\n")) + "\">"
                + "<div class=\"s2skemabrikcontent" + (state.equals("changed") ? " s2changed" : state.equals("cancelled")
                        ? " s2cancelled" : "") + "\">" + row[3] + ". modul<br><span>" + escape(row[4]) + "</span><span>"
                + escape(row[5]) + "</span><br>" + escape(row[6]) + icons + "</div></a></div>";
    }

    private String modulePage(String moduleId) {
        StringBuilder links = new StringBuilder();
        for (String[] row : rows("link")) {
            if (row[1].equals(moduleId)) {
                links.append("<span><a href=\"").append(row[3]).append("\">").append(escape(row[2])).append("</a></span>");
            }
        }
        if (links.length() == 0) {
            return null;
        }
        return "<html><body><table><tr><th>Links:</th><td>" + links + "</td></tr></table></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;");
    }
}

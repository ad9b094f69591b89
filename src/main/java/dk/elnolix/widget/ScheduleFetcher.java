package dk.elnolix.widget;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.joda.time.DateMidnight;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fetches and parses the Elnolix mobile schedule page into a ScheduleData week.
 */
final class ScheduleFetcher
{

    /** The days. */
    private ArrayList days;

    /** The elements belonging to the day currently being parsed. */
    private List dayElements;

    /** The navi array (previous and next week URLs). */
    String[] naviArray;

    /** Index of the day currently being parsed. */
    private int dayIndex = 0;

    /** The parsed week. */
    ScheduleData week;

    /** The schedule container element. */
    private Elements container;

    /**
     * Instantiates a new schedule fetcher.
     */
    ScheduleFetcher() {}

    /**
     * Instantiates a new schedule fetcher with given URL.
     *
     * @param Url String to valid ScheduleData url
     */
    ScheduleFetcher(final String Url)
    {
        // The request times out after ten seconds and sends a fixed desktop browser user agent.
        final Connection conn = Jsoup.connect(Url).timeout(10000).userAgent(
                "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");

        this.fetchSchedule(conn);
    }

    /**
     * Fetches the schedule page through the given connection and parses it.
     *
     * @param conn1 the connection.
     */
    private void fetchSchedule(final Connection conn1)
    {
        // A new Week is created before the request, so an error is recorded on it even when the
        // fetch fails.
        this.week = new Week((byte) 0);
        this.days = this.week.getDays();
        this.naviArray = new String[2];

        try
        {
            // Network and missing-element errors, including the first h4 lookup below, land in the
            // two catch blocks and become the week's error text.
            final Document doc = conn1.get();

            // Filter by CSS selector
            final String updateTime = doc.select("span#s_m_masterfooternowSpan").text();
            this.week.setUpdateTime(updateTime);

            this.container = doc.select("#mobilcontainerDiv");
            final String skemaTitle = this.container.select("#s_m_Content_Content_skemamobiltitel").text();
            this.week.setStudentName(skemaTitle);

            // Keep order: first the previous week link, then the next week link.
            this.naviArray[0] = this.container.select("a#s_m_Content_Content_prevWeekLnk[href]").attr("href");
            this.naviArray[1] = this.container.select("a#s_m_Content_Content_nextWeekLnk[href]").attr("href");

            // Siblings of the first h4 include the later h4 headings, which act as separators
            // between days.
            final Elements dayTitles = doc.select("h4").first().siblingElements();

            this.dayElements = new ArrayList();

            // Elements collect until the next h4; then the gathered group is parsed as the current
            // day and the index advances.
            for (int i = 0; i < dayTitles.size(); i++)
            {

                final Element src = dayTitles.get(i);

                if (!"h4".equals(src.tagName()))
                {
                    this.dayElements.add(src);

                } // if

                else
                {

                    this.parseDay();

                    this.dayIndex++;

                    this.dayElements.clear();

                } // else

            } // for

            // Add the last day after the last h4 encounter has ended.
            if (!this.dayElements.isEmpty())
            {
                this.parseDay();
            } // if

        } // try

        catch (final IOException ioException)
        {
            Log.e("dk.elnolix.widget.pro", "", ioException);
            this.week.setError("Skema - I/O Fejl: " + ioException.getLocalizedMessage());
        } // catch

        catch (final NullPointerException npe)
        {
            Log.e("dk.elnolix.widget.pro", "", npe);
            this.week.setError("Skema - \"Null Pointer\" Fejl: " + npe.getLocalizedMessage());
        }

    } // fetchSchedule

    /**
     * Parses the collected elements of the current day into its modules.
     */
    private void parseDay()
    {
        String dagsDatoUnique = "";

        // Needs the week's list to already hold an entry at dayIndex; the list is not grown here.
        final DayModel thisDay = (DayModel) this.days.get(this.dayIndex);

        // Takes the day title from the header at the same position as dayIndex, so headers and
        // groups must stay aligned.
        thisDay.setTitle(this.container.select("h4.s2dayHeaderSimple").get(this.dayIndex).text());
        final String dayTitle = thisDay.getTitle();

        final DateMidnight todayDate = new DateMidnight();

        // I dag, i morgen
        if (dayTitle.contains("I dag"))
        {
            // The date is built as day/month/year so the dd/MM/yyyy pattern below can parse it.
            dagsDatoUnique = todayDate.getDayOfMonth() + "/" + todayDate.getMonthOfYear() + "/" + todayDate.getYear();

        }
        else if (dayTitle.contains("I morgen"))
        {
            final DateMidnight thisTomorrow = todayDate.plusDays(1);
            dagsDatoUnique = thisTomorrow.getDayOfMonth() + "/" + thisTomorrow.getMonthOfYear() + "/" + thisTomorrow.getYear();

        }
        else
        {

            // Letters are stripped and the first remaining character is dropped before parsing.
            final String dateFormatUserAgentSensitiv = dayTitle.replaceAll("[a-zA-Z]", "");
            dagsDatoUnique = dateFormatUserAgentSensitiv.substring(1, dateFormatUserAgentSensitiv.length());

            // A date without "-" has no year, so append the current year.
            if (!dagsDatoUnique.contains("-"))
            {
                dagsDatoUnique += "/" + todayDate.getYear();
            } // if

        } // else

        // A "-" means a two-digit year after the month, parsed with dd/MM-yy; otherwise the year
        // was appended above and dd/MM/yyyy is used.
        final DateTimeFormatter formatter = dagsDatoUnique.contains("-") ? DateTimeFormat.forPattern("dd/MM-yy")
                : DateTimeFormat.forPattern("dd/MM/yyyy");

        final DateMidnight specificDate = DateMidnight.parse(dagsDatoUnique.trim(), formatter);
        // The parsed date's value is stored as the day's week number.
        thisDay.setWeekNumber(specificDate.getWeekOfWeekyear());

        // Each collected element becomes one module, even when it contains no schedule content.
        for (final Element src : (List<Element>) this.dayElements)
        {
            Module moduleModel = new ModuleItem();

            Log.d("ScheduleFetcher", "populateArrayLists called where src=" + src);

            for (final Element skemaBrik : src.select("div.s2skemabrikcontent"))
            {
                // Create clone of Jsoup Document for manipulation.
                final Element skemaBrickClone = skemaBrik.clone();

                // Spans and images are removed from a clone so the text nodes left are the plain
                // lines; the spans are read from the untouched original below.
                skemaBrickClone.children().select("span").remove();
                skemaBrickClone.children().select("img").remove();

                final List<TextNode> skemaTextNodes = skemaBrickClone.textNodes();

                final int nrTextNodes = skemaTextNodes.size();

                if (nrTextNodes > 0)
                {

                    // First text node is the identifier, last is the location; with three or four
                    // nodes the middle ones are added as overflow, last-but-one first.
                    moduleModel.appendClassIdentifier(skemaTextNodes.get(0).text());

                    moduleModel.appendClassLocation(skemaTextNodes.get(nrTextNodes - 1).text());

                    if (nrTextNodes > 2)
                    {
                        moduleModel.appendClassOverflow(skemaTextNodes.get(nrTextNodes - 2).text());

                        if (nrTextNodes > 3)
                        {
                            moduleModel.appendClassOverflow(skemaTextNodes.get(nrTextNodes - 3).text());

                        } // if

                    } // if

                    int i = 0;
                    int uu = 0;
                    for (final Element skemaSpan : skemaBrik.children().select("span"))
                    {

                        if (skemaSpan.hasText())
                        {
                            uu++;
                            if (skemaBrik.children().size() > 1)
                            {

                                // The last span holds the teacher.
                                if (skemaBrik.children().select("span").size() == uu)
                                {
                                    moduleModel.appendClassTeacher(skemaSpan.text());
                                } // if
                                else if (i == 0)
                                {
                                    // The first span holds the course.
                                    moduleModel.appendClassCourse(skemaSpan.text());

                                } // else if
                                else
                                {
                                    moduleModel.appendClassTeacher(skemaSpan.text());
                                } // else

                                i++;

                            }
                            else
                            {
                                // Only one course or teacher (not both).
                                moduleModel.appendClassCourse(skemaSpan.text());
                            } // else

                        } // if

                    } // for

                } // if

            } // for

            // If module.changed:
            final String changedClasses = src.select("div.s2changed").toString();
            // The state tests look for the class name inside the selected elements' HTML text.
            if (changedClasses.contains("s2skemabrikcontent"))
            {
                moduleModel.markChanged();

            } // if

            // If module.canceled:
            final String canceled = src.select("div.s2cancelled").toString();
            if (canceled.contains("s2skemabrikcontent"))
            {
                moduleModel.markCancelled();

            } // if

            // If module is exam:
            final String examClasses = src.select("a[href]").toString();
            if (examClasses.contains("s2bgboxeksamen"))
            {
                moduleModel.markExam();

            } // if

            // If a note is attached to module:
            final String attachedClasses = src.select("img").toString();
            if (attachedClasses.contains("note.gif"))
            {
                moduleModel.markNote();

            } // if

            // If documentation is attached to class:
            if (attachedClasses.contains("doc.gif"))
            {
                moduleModel.markDocu();

            } // if

            moduleModel.setModulInfo(src.select("a[class][title]").attr("title"));

            moduleModel.setUrl(src.select("a[href]").attr("href"));

            // If links are attached, fetch them from the module page.
            if (attachedClasses.contains("link.gif"))
            {
                moduleModel.markLink();
                // Triggers one more blocking page request for this module.
                moduleModel = ScheduleFetcher.attachLinks(moduleModel);

            } // if

            thisDay.addModule(moduleModel);

        } // for

    }

    /**
     * Fetches the module page and attaches the links listed on it to the module.
     *
     * @param moduleModel the module model
     * @return the module model
     */
    private static Module attachLinks(Module moduleModel)
    {
        final ArrayList<String> linLinks = new ArrayList<String>();

        try
        {
            // The module's stored href is treated as a path relative to the site root.
            final Connection conn = Jsoup.connect(ElnolixUtils.SITE + moduleModel.getUrl()).timeout(10000)
                    .userAgent(
                            "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");

            final Document doc = conn.get();
            // Null when the page has no "Links:" header; that case is caught below and stored as
            // an error entry.
            final Elements links = doc.select("th:contains(Links:)").first().siblingElements().select("td")
                    .select("span");

            for (final Element li : links)
            {

                // Each entry is the HTML of the anchor elements, not a bare URL.
                linLinks.add(li.select("a[href]").toString());

            } // for

        } // try
        catch (final IOException ioe)
        {
            Log.e("dk.elnolix.widget.pro", "", ioe);
            // The error text is added as a link entry, so callers receive it in place of URLs.
            linLinks.add("IO Exception: Elnolix Connection Error...");

        } // catch
        catch (final NullPointerException npe)
        {
            Log.e("dk.elnolix.widget.pro", "", npe);
            linLinks.add("Null Pointer Exception...");

        } // catch

        moduleModel.setAttachedLinkUrls(linLinks);

        return moduleModel;
    }

}

/*
 * Tests the tracking classes under Robolectric by reading what Tracker.dispatch writes to the log
 * under tag GAV3. The tests check that hits are dispatched when an activity stops, that the
 * periodic dispatch fires after Tracker's 1800-second default period, and the rules for
 * rescheduling it. The last test covers indexed parameter keys and AndroidLogger's level filter.
 */
package com.google.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import dk.elnolix.widget.HostTest;
import dk.elnolix.widget.LauncherActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends HostTest {

    /**
     * Collects the messages under tag GAV3 whose priority equals the given Log constant exactly,
     * not at or above it, so each level is counted on its own.
     */
    private static List<String> logged(int level) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3")) {
            if (item.type == level) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /**
     * Tracker.dispatch logs each hit as the map's toString, so a part such as "&t=appview" matches
     * one key=value pair. With no parts at all, any dispatched hit makes this true.
     */
    private static boolean dispatched(String... parts) {
        for (String line : logged(Log.INFO)) {
            boolean all = line.contains("Dispatching hit: ");
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hitsOfAStartedAndStoppedActivityAreDispatchedAndTheQueueEmptied() {
        ShadowLog.clear();
        // setup and stop run the activity's lifecycle. The assertion expects its app-view hit,
        // carrying the class name and tracking id, to be dispatched by the time stop returns.
        Robolectric.buildActivity(LauncherActivity.class).setup().stop();
        assertTrue(dispatched("&t=appview", "&cd=dk.elnolix.widget.LauncherActivity", "&tid=UA-00000000-1"));

        ShadowLog.clear();
        // A second stopTracking with nothing queued must log no hit, which shows that the earlier
        // dispatch emptied the queue.
        AnalyticsTracker.getInstance(RuntimeEnvironment.getApplication()).stopTracking();
        assertFalse(dispatched());
    }

    @Test
    public void periodicDispatchSendsTheServiceHitsAndRunsWhileTracking() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Placing a widget runs ScheduleService, whose timing and event hits the assertions below
        // expect to find in the queue.
        dk.elnolix.widget.ScheduleWidgetTest.place(41, dk.elnolix.widget.Widget.class,
                dk.elnolix.widget.free.R.string.label_four_two, dk.elnolix.widget.ScheduleWidgetTest.ANDERS);
        ShadowLog.clear();
        // Advancing the main looper by the default period fires the dispatch message that
        // startDispatch posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        assertTrue(dispatched("&t=timing", "&utv=scheduleService", "&utl=update"));
        assertTrue(dispatched("&t=event", "&cm2=1"));
    }

    @Test
    public void dispatchIsRescheduledOnlyWhileAPeriodIsSetAndTheTrackerIsOpen() {
        // A fresh Tracker also registers itself as Dispatcher's listener, replacing whatever
        // listener was set before.
        Tracker tracker = new Tracker(new AndroidLogger());
        tracker.startDispatch();
        tracker.queue(new HitBuilder().set("&t", "event").build());
        // After the period elapses the hit must be logged, and a new dispatch message must be
        // pending, because closed is still false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        assertTrue(dispatched("&t=event"));
        assertFalse(tracker.dispatching);
        assertTrue(tracker.handler.hasMessages(1, Tracker.DISPATCH_TOKEN));

        // With closed set, the next firing must not post another message.
        tracker.closed = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        assertFalse(tracker.handler.hasMessages(1, Tracker.DISPATCH_TOKEN));

        tracker.closed = false;
        // A period of 0 stops rescheduling even while the tracker is open, so the manually sent
        // message leaves none behind.
        tracker.dispatchPeriod = 0;
        tracker.handler.sendMessage(tracker.handler.obtainMessage(1, Tracker.DISPATCH_TOKEN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tracker.handler.hasMessages(1, Tracker.DISPATCH_TOKEN));
    }

    @Test
    public void indexedKeysAndLogLevels() {
        // formatIndexed appends the index, so "&cd" with 6 gives "&cd6". Index 0 gives "" and logs
        // an error ending in "index out of range for &cm (0)".
        assertEquals("&cd6", Strings.formatIndexed("&cd", 6));
        ShadowLog.clear();
        assertEquals("", Strings.formatIndexed("&cm", 0));
        assertTrue(logged(Log.ERROR).get(0).endsWith("index out of range for &cm (0)"));

        AndroidLogger logger = new AndroidLogger();
        // At level WARNING, verbose and info are dropped while warning and error are each logged
        // once. Log.WARN is Android's priority constant for warnings.
        logger.setLevel(LogLevel.WARNING);
        ShadowLog.clear();
        logger.verbose("v");
        logger.info("i");
        logger.warning("w");
        logger.error("e");
        assertTrue(logged(Log.VERBOSE).isEmpty() && logged(Log.INFO).isEmpty());
        assertEquals(1, logged(Log.WARN).size());
        assertEquals(1, logged(Log.ERROR).size());
    }
}

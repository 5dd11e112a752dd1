/*
 * Checks that ServerStatisticsMonitor takes a sample soon after it is created, that the sample's
 * readings are plausible, that the sample interval is 30000, and that time-range queries include
 * both of their bounds.
 */
package au.com.obbetix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ServerStatisticsMonitorTest {

    @Test
    public void samplesAtOnceAndAnswersATimeRange() throws Exception {
        ServerStatisticsMonitor monitor = ServerStatisticsMonitor.getInstance();
        List<DataPoint> samples = monitor.getStatisticsSnapshot(0, Long.MAX_VALUE);
        // Polls up to 50 times at 100 ms, about five seconds, because the first sample may not
        // exist yet when getInstance returns.
        for (int i = 0; samples.isEmpty() && i < 50; i++) {
            Thread.sleep(100);
            samples = monitor.getStatisticsSnapshot(0, Long.MAX_VALUE);
        }
        DataPoint first = samples.get(0);
        assertTrue(first.getMemory() > 0);
        assertTrue(first.getThreads() > 0);
        assertTrue(first.getGcTimeInTotal() >= 0);
        // The first sample has no earlier point, so its GC time since the last point is 0.
        assertEquals(0, first.getGcTimeSinceLastDataPoint());
        assertEquals(30000, monitor.getSampleInterval());

        long time = first.getTimestamp();
        // A range from time to time returns the sample, and a range ending at time - 1 leaves it
        // out, so both ends of the range are inclusive.
        assertEquals(first, monitor.getStatisticsSnapshot(time, time).get(0));
        assertTrue(monitor.getStatisticsSnapshot(0, time - 1).isEmpty());
        assertTrue(!monitor.getStatisticsSnapshot(time + 1, Long.MAX_VALUE).contains(first));
    }
}

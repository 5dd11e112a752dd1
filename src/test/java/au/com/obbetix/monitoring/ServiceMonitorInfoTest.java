/*
 * Checks ServiceMonitorInfo's arithmetic and text: its counts, sums, average, minimum and maximum
 * with their grouped "ms" descriptions, errors kept apart from invocations, and the "ago"
 * description of the last use.
 */
package au.com.obbetix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServiceMonitorInfoTest {

    @Test
    public void countsSumsAndDescribesTheCalls() {
        ServiceMonitorInfo info = new ServiceMonitorInfo();
        info.addUsage(1000, null);
        info.addUsage(1470, null);

        assertEquals(2, info.getInvocationCount());
        assertEquals("2", info.getInvocationCountDesc());
        assertEquals(2470, info.getSumOfDurations(), 0);
        // (1000 + 1470) / 2 = 1235, which the description groups with a comma as "1,235 ms".
        assertEquals(1235, info.getAvgDurationInMs(), 0);
        assertEquals("1,235 ms", info.getAvgDurationInMsDesc());
        assertEquals("1,000 ms", info.getMinDurationInMsDesc());
        assertEquals("1,470 ms", info.getMaxDurationInMsDesc());
        assertEquals("0", info.getErrorCountDesc());
        assertTrue(System.currentTimeMillis() - info.getLastUsageTime() < 1000);
        assertEquals("0 secs ago", info.getLastUsageTimeDescription());
    }

    @Test
    public void errorsCountApartFromInvocationsButFeedMinAndMax() {
        ServiceMonitorInfo info = new ServiceMonitorInfo();
        info.addUsage(10, null);
        info.addUsage(5000, new ServiceRuntimeError(new RuntimeException(), "u", null));

        // The call that failed adds to the error count and the stored errors but not to the
        // invocations or the sum, yet its 5000 ms still sets the maximum.
        assertEquals(1, info.getInvocationCount());
        assertEquals(1, info.getErrorCount());
        assertEquals(10, info.getSumOfDurations(), 0);
        assertEquals(5000, info.getMaxDuration(), 0);
        assertEquals(1, info.getLast10Errors().size());
    }

    @Test
    public void callsOfNoDurationReportAZeroMaximum() {
        ServiceMonitorInfo info = new ServiceMonitorInfo();
        info.addUsage(0, null);

        // With a single call of 0 ms, both the minimum and the maximum read 0.
        assertEquals(0, info.getMaxDurationInMs(), 0);
        assertEquals(0, info.getMinDurationInMs(), 0);
        assertEquals("0 ms", info.getMaxDurationInMsDesc());
    }

    @Test
    public void lastUsageIsDescribedInHoursMinutesAndSeconds() {
        ServiceMonitorInfo info = new ServiceMonitorInfo();
        // Writes the package-visible field directly to place the last use in the past. 61000 ms is
        // 1 minute and 1 second, so both units are singular.
        info.lastUsageTime = System.currentTimeMillis() - 61000;
        assertEquals("1 min, 1 sec ago", info.getLastUsageTimeDescription());
        // 7325000 ms is 7200000 (2 hours) plus 120000 (2 minutes) plus 5000 (5 seconds), so all
        // three units are plural.
        info.lastUsageTime = System.currentTimeMillis() - 7325000;
        assertEquals("2 hrs, 2 mins, 5 secs ago", info.getLastUsageTimeDescription());
    }
}

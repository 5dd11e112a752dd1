/*
 * Exercises ServiceMonitorManager, the singleton that takes saved call records and, on its own
 * runs, folds them into per-key stats, the ten slowest calls per key and a map of keys that had
 * errors. Each test saves records, then calls ManagerRuns.awaitRun before reading any map.
 * awaitRun saves a marker record and waits for it to show in the stats, so every earlier record
 * has been folded in too. All tests share the one manager, so each test uses its own ServiceKey to
 * keep its counts apart.
 */
package au.com.obbetix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class ServiceMonitorManagerTest {

    private final ServiceMonitorManager manager = ServiceMonitorManager.getInstance();

    /**
     * An empty public method so the first test can look it up by reflection; this class's
     * canonical name then becomes that service's class name.
     */
    public void find() {
    }

    @Test
    public void savedCallsOfEveryConstructorAreFoldedIntoTheStats() throws Exception {
        Method method = ServiceMonitorManagerTest.class.getMethod("find");
        // One monitor per constructor: from a Method, from class and method names with a request,
        // from a parameter string, and from a context provider.
        List<ServiceMonitor> monitors = Arrays.asList(
                new ServiceMonitor(method, ManagerRuns.request(null, "ann"), null),
                new ServiceMonitor("Orders", "byRequest", ManagerRuns.request(null, null), null),
                new ServiceMonitor("Orders", "byParams", "id=7"),
                new ServiceMonitor("Orders", "byProvider", () -> "bob"));
        for (ServiceMonitor monitor : monitors) {
            monitor.begin();
            Thread.sleep(5);
            // Passing null to end means no error. Each call slept 5 ms between begin and end,
            // which the sum check below relies on.
            monitor.end(null).save();
        }
        ManagerRuns.awaitRun();

        for (ServiceMonitor monitor : monitors) {
            ServiceMonitorInfo info = manager.getServiceStats().get(monitor.getServiceInfo());
            assertEquals(1, info.getInvocationCount());
            assertTrue(info.getSumOfDurations() >= 5);
        }
        assertEquals(ServiceMonitorManagerTest.class.getCanonicalName(), monitors.get(0).getServiceInfo().getClassName());
        // The parameter string "id=7" is kept as a one-element list, which prints as "[id=7]".
        assertEquals("[id=7]", manager.getSlowestServices().get(new ServiceKey("Orders", "byParams")).getFirst()
                .getInfo().getParameters().toString());
    }

    @Test
    public void callsSavedFromManyThreadsAtOnceAreAllFoldedIn() throws Exception {
        List<Thread> threads = new ArrayList<Thread>();
        for (int t = 0; t < 4; t++) {
            threads.add(new Thread(() -> {
                // Four threads each save 20000 records at once, so the count of 80000 below only
                // holds if no concurrent save is lost.
                for (int i = 0; i < 20000; i++) {
                    new ServiceMonitor("Concurrent", "save", () -> "").begin().end(null).save();
                }
            }));
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        ManagerRuns.awaitRun();

        assertEquals(80000, manager.getServiceStats().get(new ServiceKey("Concurrent", "save")).getInvocationCount());
    }

    @Test
    public void keepsTheTenSlowestCallsInAscendingOrder() throws Exception {
        ServiceKey key = new ServiceKey("Slow", "calls");
        // Twelve durations, 1 to 12, saved out of order; only the ten largest (3 to 12) are kept,
        // in ascending order, so 1 and 2 drop out.
        for (long duration : new long[] {5, 12, 1, 9, 3, 11, 7, 2, 10, 4, 8, 6}) {
            manager.addServiceUsageRecord(new Service(key, new ServiceInfo("", duration, null, null)));
        }
        ManagerRuns.awaitRun();

        List<Long> durations = new LinkedList<Long>();
        for (Service service : manager.getSlowestServices().get(key)) {
            durations.add(service.getInfo().getDuration());
        }
        assertEquals(Arrays.asList(3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L), durations);
    }

    @Test
    public void errorsAreCountedApartAndTheLatestTenKeptNewestFirst() throws Exception {
        // One successful call, then twelve failing ones under the same key.
        new ServiceMonitor("Failing", "call", "").begin().end(null).save();
        for (int i = 1; i <= 12; i++) {
            new ServiceMonitor("Failing", "call", () -> "eve").begin().end(new IllegalStateException("error " + i)).save();
        }
        ManagerRuns.awaitRun();

        ServiceMonitorInfo info = manager.getServiceErrorsMap().get(new ServiceKey("Failing", "call"));
        // The successful call is the single invocation; the twelve failures are counted apart as
        // errors.
        assertEquals(1, info.getInvocationCount());
        assertEquals(12, info.getErrorCount());
        assertEquals(10, info.getLast10Errors().size());
        // Newest first: error 12 is at the head and error 3 at the tail, so errors 1 and 2 were
        // pushed out of the ten kept.
        assertEquals("error 12", info.getLast10Errors().getFirst().getException().getMessage());
        assertEquals("error 3", info.getLast10Errors().getLast().getException().getMessage());
        assertEquals("eve", info.getLast10Errors().getFirst().getUser());
        // A key whose calls all succeeded gets no entry in the error map.
        assertFalse(manager.getServiceErrorsMap().containsKey(new ServiceKey("Orders", "byParams")));
    }

    @Test
    public void clearAllEmptiesTheDataAtTheNextRun() throws Exception {
        ServiceKey key = new ServiceKey("Cleared", "call");
        manager.addServiceUsageRecord(new Service(key, new ServiceInfo("", 1, new RuntimeException(), null)));
        ManagerRuns.awaitRun();
        assertTrue(manager.getServiceErrorsMap().containsKey(key));

        // clearAll takes effect only at the manager's next run, hence the second awaitRun before
        // all three maps are checked.
        manager.clearAll();
        ManagerRuns.awaitRun();
        assertFalse(manager.getServiceStats().containsKey(key));
        assertFalse(manager.getSlowestServices().containsKey(key));
        assertFalse(manager.getServiceErrorsMap().containsKey(key));
    }
}

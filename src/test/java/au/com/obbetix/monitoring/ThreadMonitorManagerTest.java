/*
 * Checks ThreadMonitorManager's view of live threads. This covers the ThreadInfo snapshot with
 * each thread's name, state, stack and registered monitor, and the map from thread id to
 * ServiceMonitor. It also covers lookups by name and by id, and the order ThreadComparator gives.
 * Helper threads park on one latch, so they are WAITING while the checks run, and each test opens
 * the latch in a finally block so no helper outlives it.
 */
package au.com.obbetix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ThreadMonitorManagerTest {

    private final ThreadMonitorManager manager = ThreadMonitorManager.getInstance();
    /**
     * Opened once, in finally, which releases every helper thread parked in await.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    private void await() {
        try {
            release.await();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Only the name differs from await: the comparator test expects a thread parked here to be
     * flagged infomediaRelated.
     */
    private void infomediaWait() {
        await();
    }

    /**
     * Likewise, a thread parked here is expected to count as isThisPage and to sort last.
     */
    private void threadSnapshot() {
        await();
    }

    /**
     * Polls every 5 ms until the thread is WAITING, so its state and stack are settled before they
     * are read.
     */
    private Thread waiting(Thread thread) throws InterruptedException {
        thread.start();
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        return thread;
    }

    private ThreadInfo find(List<ThreadInfo> infos, Thread thread) {
        for (ThreadInfo info : infos) {
            if (info.getThreadId() == thread.getId()) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void snapshotListsLiveThreadsWithTheirMonitorsSortedAndForgetsStoppedOnes() throws Exception {
        // running stays open, while stopped is ended below before the snapshot, so the two threads
        // differ only in whether their monitor has ended.
        ServiceMonitor running = new ServiceMonitor("Worker", "work", () -> "ann");
        ServiceMonitor stopped = new ServiceMonitor("Worker", "done", () -> "bob");
        Thread busy = waiting(new MonitoringThread(this::await, "busy worker", running));
        Thread idle = waiting(new MonitoringThread(this::await, "idle worker", stopped));
        stopped.end(null);
        // The 20 ms pause lets the busy thread's duration reach the 20 checked below.
        Thread.sleep(20);
        try {
            List<ThreadInfo> infos = manager.getThreadInfos();
            ThreadInfo busyInfo = find(infos, busy);
            assertEquals("busy worker", busyInfo.getThreadName());
            assertEquals("WAITING", busyInfo.getStateName());
            // The client info joins the monitor's username and method name with ", ".
            assertEquals("ann, work", busyInfo.getClientInfo());
            assertTrue(busyInfo.getDuration() >= 20);
            assertTrue(busyInfo.getStackTrace().length > 0);
            assertNotNull(find(infos, Thread.currentThread()));
            // Every neighbouring pair compares as 0 or less, so the whole list is in comparator
            // order.
            for (int i = 1; i < infos.size(); i++) {
                assertTrue(new ThreadComparator().compare(infos.get(i - 1), infos.get(i)) <= 0);
            }

            // After the reset, the busy thread keeps its monitor, the idle thread whose monitor
            // ended has none, and the idle thread, still alive, then shows "" as its client info.
            manager.resetThreadInfos();
            assertSame(running, manager.getMonitoringThreads().get(busy.getId()));
            assertNull(manager.getMonitoringThreads().get(idle.getId()));
            assertEquals("", find(manager.getThreadInfos(), idle).getClientInfo());

            assertEquals(busy.getId(), manager.getThreadId("busy worker"));
            assertEquals("busy worker", manager.getThreadName(busy.getId()));
            // An unknown name answers -1, and an unknown id answers "UNKNOWN".
            assertEquals(-1, manager.getThreadId("no such thread"));
            assertEquals("UNKNOWN", manager.getThreadName(-1));
        } finally {
            release.countDown();
        }
    }

    @Test
    public void monitorsRegisteredFromManyThreadsAtOnceAreAllKept() throws Exception {
        ServiceMonitor monitor = new ServiceMonitor("Worker", "many", () -> "");
        List<Thread> threads = new ArrayList<Thread>();
        for (long t = 1; t <= 4; t++) {
            // Each thread puts 50000 ids from its own negative range (t = 1 covers -100000 to
            // -50001, t = 4 covers -400000 to -350001). The ranges never overlap each other, so
            // all 200000 entries must be found afterwards.
            long first = -100000 * t;
            threads.add(new Thread(() -> {
                for (long id = first; id < first + 50000; id++) {
                    manager.getMonitoringThreads().put(id, monitor);
                }
            }));
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }

        for (long t = 1; t <= 4; t++) {
            for (long id = -100000 * t; id < -100000 * t + 50000; id++) {
                assertSame(monitor, manager.getMonitoringThreads().get(id));
            }
        }
    }

    @Test
    public void comparatorPutsFlaggedThreadsFirstThenLongestAndThisPageLast() throws Exception {
        // A grouped format such as this one is what ThreadInfo is given to format its values.
        DecimalFormat formatter = new DecimalFormat("###,###");
        Thread flagged = waiting(new Thread(this::infomediaWait));
        Thread page = waiting(new Thread(this::threadSnapshot));
        // begin returns the monitor; ending it after 20 ms gives "slow" a duration, which ranks
        // the second info ahead of the third, which has no monitor.
        ServiceMonitor slow = new ServiceMonitor("C", "m", () -> "").begin();
        Thread.sleep(20);
        slow.end(null);
        try {
            ThreadInfo first = new ThreadInfo(flagged, formatter, null);
            ThreadInfo second = new ThreadInfo(Thread.currentThread(), formatter, slow);
            ThreadInfo third = new ThreadInfo(Thread.currentThread(), formatter, null);
            ThreadInfo last = new ThreadInfo(page, formatter, null);
            assertTrue(first.isInfomediaRelated());
            assertTrue(last.isThisPage());

            // Starts in reverse of the expected order, so the sort has to move every element.
            List<ThreadInfo> infos = new ArrayList<ThreadInfo>(Arrays.asList(last, third, second, first));
            Collections.sort(infos, new ThreadComparator());
            assertEquals(Arrays.asList(first, second, third, last), infos);
            // Compared with null, a ThreadInfo answers 1.
            assertEquals(1, new ThreadComparator().compare(first, null));
        } finally {
            release.countDown();
        }
    }
}

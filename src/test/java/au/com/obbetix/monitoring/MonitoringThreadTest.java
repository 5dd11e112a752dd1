/*
 * Checks that a MonitoringThread puts its ServiceMonitor into ThreadMonitorManager under the
 * thread's id and times the thread's run, and that a MonitoringTimer times its task under the
 * timer thread's name. Both tests use the shared ThreadMonitorManager singleton.
 */
package au.com.obbetix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MonitoringThreadTest {

    @Test
    public void threadIsTimedFromStartUntilInterrupt() throws Exception {
        ServiceMonitor monitor = new ServiceMonitor("Worker", "run", () -> "worker");
        // The body sleeps far longer than the test waits, so it only ends when it is interrupted
        // after the 50 ms pause.
        MonitoringThread thread = new MonitoringThread(() -> {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
            }
        }, "timed worker", monitor);
        thread.start();
        // This runs straight after start, so the monitor must already be in the map under the new
        // thread's id.
        assertSame(monitor, ThreadMonitorManager.getInstance().getMonitoringThreads().get(thread.getId()));
        Thread.sleep(50);
        thread.interrupt();
        thread.join();

        // The run lasted at least the 50 ms slept before the interrupt, so the recorded duration
        // must reach that.
        assertTrue(monitor.getServiceDuration() >= 50);
    }

    static class TimedTask extends TimerTask {
        private final MonitoringTimer timer;
        private final CountDownLatch done = new CountDownLatch(1);

        TimedTask(MonitoringTimer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            // The task restarts the timer's monitoring and stops it around a 30 ms sleep, so the
            // timed span is at least 30 ms.
            timer.restartMonitoring();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
            timer.stopMonitoring();
            done.countDown();
        }
    }

    @Test
    public void timerTasksAreTimedUnderTheFirstTaskAndTheTimer() throws Exception {
        MonitoringTimer timer = new MonitoringTimer("job timer");
        TimedTask task = new TimedTask(timer);
        timer.schedule(task, 0);
        // A second task, due a minute later, is still queued when the checks run; the expected
        // class name is still the first task's.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000);
        assertTrue(task.done.await(5, TimeUnit.SECONDS));

        ThreadMonitorManager threads = ThreadMonitorManager.getInstance();
        // The timer's thread is found through its name, then its monitor through that thread's id.
        ServiceMonitor monitor = threads.getMonitoringThreads().get(threads.getThreadId("job timer"));
        assertEquals("TimedTask", monitor.getServiceInfo().getClassName());
        assertEquals("running TimedTask", monitor.getServiceInfo().getMethodName());
        assertEquals("job timer", monitor.getUsername());
        assertTrue(monitor.getServiceDuration() >= 30);
        // Cancelling ends the timer thread, so it does not outlive the test with its one-minute
        // task pending.
        timer.cancel();
    }
}

/*
 * Extends java.util.Timer so that scheduled work is timed by a ServiceMonitor stored in the
 * ThreadMonitorManager registry under the timer thread's id. Construction looks that id up by the
 * timer name and clears its entry. Each schedule call registers a monitor named after the task
 * only if none is there, so the first task scheduled names the monitor for every later one. Tasks
 * call restartMonitoring and stopMonitoring around their runs to restamp and end that shared
 * monitor, as the server statistics sampler does with restartMonitoring.
 */
package au.com.obbetix.monitoring;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class MonitoringTimer extends Timer {

    private static final Logger log = Logger.getLogger(MonitoringTimer.class);

    private long timerThreadId;
    private String name;

    public MonitoringTimer(String name) {
        this(name, true);
    }

    public MonitoringTimer(String name, boolean isDaemon) {
        super(name, isDaemon);
        this.name = name;
        initMonitoring();
    }

    private void initMonitoring() {
        timerThreadId = ThreadMonitorManager.getInstance().getThreadId(name);
        if (log.isDebugEnabled()) {
            log.debug(String.format("Initialising Timer: %s, Thread id: %s", name, timerThreadId));
        }

        // Clears any monitor left under this id, so the first scheduled task creates a fresh one.
        setServiceMonitor(null);
    }

    private void setServiceMonitor(ServiceMonitor serviceMonitor) {
        ThreadMonitorManager.getInstance().getMonitoringThreads().put(timerThreadId, serviceMonitor);
    }

    private void setupMonitor(TimerTask task) {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Scheduling Timer: %s, Thread id: %s on Timer task: %s", name, timerThreadId,
                    task.getClass().getSimpleName()));
        }

        ServiceMonitor serviceMonitor = ThreadMonitorManager.getInstance().getMonitoringThreads().get(timerThreadId);
        if (serviceMonitor == null) {
            // The username reported is the timer name: a SampleStateTask on the timer Server Stats
            // Monitor is recorded with method running SampleStateTask and user Server Stats
            // Monitor.
            serviceMonitor = new ServiceMonitor(task.getClass().getSimpleName(), getMethodName(task),
                    new ServiceMonitorContextProvider() {
                        @Override
                        public String getUsername() {
                            return name;
                        }
                    });
            setServiceMonitor(serviceMonitor);
        }
    }

    @Override
    public void schedule(TimerTask task, long delay) {
        // Registers the monitor before handing the task to Timer, so a run that starts at once
        // already finds it.
        setupMonitor(task);
        super.schedule(task, delay);
    }

    @Override
    public void schedule(TimerTask task, Date firstTime, long period) {
        setupMonitor(task);
        super.schedule(task, firstTime, period);
    }

    @Override
    public void schedule(TimerTask task, Date time) {
        setupMonitor(task);
        super.schedule(task, time);
    }

    @Override
    public void schedule(TimerTask task, long delay, long period) {
        setupMonitor(task);
        super.schedule(task, delay, period);
    }

    @Override
    public void scheduleAtFixedRate(TimerTask task, Date firstTime, long period) {
        setupMonitor(task);
        super.scheduleAtFixedRate(task, firstTime, period);
    }

    @Override
    public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        setupMonitor(task);
        super.scheduleAtFixedRate(task, delay, period);
    }

    private String getMethodName(TimerTask task) {
        // An anonymous task class has an empty simple name, which gives just running followed by a
        // space.
        return "running " + task.getClass().getSimpleName();
    }

    public void restartMonitoring() {
        ServiceMonitor serviceMonitor = ThreadMonitorManager.getInstance().getMonitoringThreads().get(timerThreadId);
        if (serviceMonitor != null) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Restart service monitor: %s", serviceMonitor.getServiceInfo()
                        .toReflectionString()));
            }
            // Only restamps the begin time; ending and saving are left to other calls.
            serviceMonitor.begin();
        }
    }

    public void stopMonitoring() {
        stopMonitoring(null);
    }

    public void stopMonitoring(Throwable exception) {
        ServiceMonitor serviceMonitor = ThreadMonitorManager.getInstance().getMonitoringThreads().get(timerThreadId);
        if (serviceMonitor != null) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Stop service monitor: %s", serviceMonitor.getServiceInfo()
                        .toReflectionString()));
            }
            // Ends without saving; a null exception marks a normal finish.
            serviceMonitor.end(exception);
        }
    }
}

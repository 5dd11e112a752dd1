/*
 * Ties a thread's lifetime to a ServiceMonitor kept in the ThreadMonitorManager registry under the
 * thread's id. Construction registers the monitor and start begins its timing. Interrupt ends
 * whatever monitor the registry holds for this id, so the registry entry, not the field, decides
 * what interrupt stops.
 */
package au.com.obbetix.monitoring;

import org.apache.log4j.Logger;

/**
 * Threads with a {@link ServiceMonitor} attached for tracking processing durations.
 */
public class MonitoringThread extends Thread {

    private static final Logger log = Logger.getLogger(MonitoringThread.class);

    private ServiceMonitor serviceMonitor;

    public MonitoringThread(Runnable target, ServiceMonitor serviceMonitor) {
        super(target);
        setServiceMonitor(serviceMonitor);
    }

    public MonitoringThread(Runnable target, String name, ServiceMonitor serviceMonitor) {
        super(target, name);
        setServiceMonitor(serviceMonitor);
    }

    @Override
    public synchronized void start() {
        if (this.serviceMonitor != null) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Starting monitoring thread id: %s, name: %s...", getId(), getName()));
            }
            this.serviceMonitor.begin();
        }
        // Runs even when the monitor is null, so in that case the id's entry is overwritten with
        // null.
        ThreadMonitorManager.getInstance().getMonitoringThreads().put(getId(), serviceMonitor);
        super.start();
    }

    @Override
    public void interrupt() {
        RuntimeException exception = null;
        try {
            super.interrupt();
        } catch (SecurityException e) {
            exception = e;
            return;
        } finally {
            // The finally block runs even after the return in the catch, so the monitor is ended
            // with null on success or with the SecurityException when interrupting was refused.
            ServiceMonitor serviceMonitor = ThreadMonitorManager.getInstance().getMonitoringThreads().get(getId());
            if (serviceMonitor != null) {
                serviceMonitor.end(exception);
            }
        }

    }

    public synchronized void setServiceMonitor(ServiceMonitor serviceMonitor) {
        this.serviceMonitor = serviceMonitor;
        ThreadMonitorManager.getInstance().getMonitoringThreads().put(getId(), serviceMonitor);
    }

}

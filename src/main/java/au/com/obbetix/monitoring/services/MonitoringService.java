/*
 * Exposes JAX-RS GET endpoints under /monitoring that read process-wide monitoring singletons
 * (ThreadMonitorManager, ServerStatisticsMonitor, ServiceMonitorManager) and RuntimeUtils, and
 * copy their domain objects into the view package's beans, which carry JAXB and XStream
 * annotations for XML or JSON output. Each method builds a fresh list or object per request and
 * keeps no state of its own; all shared state lives in the singletons. The {mediatype} path
 * segment is matched in every path but is not read by any method. clearServicesData reuses
 * getServiceStats to log a snapshot before ServiceMonitorManager.clearAll wipes the data, so that
 * order must be kept.
 */
package au.com.obbetix.monitoring.services;

import au.com.obbetix.monitoring.ServerStatisticsMonitor;
import au.com.obbetix.monitoring.Service;
import au.com.obbetix.monitoring.ServiceKey;
import au.com.obbetix.monitoring.ServiceMonitorInfo;
import au.com.obbetix.monitoring.ServiceMonitorManager;
import au.com.obbetix.monitoring.ServiceRuntimeError;
import au.com.obbetix.monitoring.ThreadMonitorManager;
import au.com.obbetix.monitoring.view.DataPoint;
import au.com.obbetix.monitoring.view.Key;
import au.com.obbetix.monitoring.view.ServerStats;
import au.com.obbetix.monitoring.view.ServiceEntry;
import au.com.obbetix.monitoring.view.ServiceError;
import au.com.obbetix.monitoring.view.ServiceErrorList;
import au.com.obbetix.monitoring.view.ServiceList;
import au.com.obbetix.monitoring.view.ServiceMonitorInfoEntry;
import au.com.obbetix.monitoring.view.ThreadInfo;
import au.com.obbetix.util.RuntimeUtils;
import au.com.obbetix.util.xstream.XStreamHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

@Path("/monitoring")
public class MonitoringService {
    /**
     * Used only by clearServicesData, to log the stats snapshot and any failure while building it.
     */
    private static final Logger log = Logger.getLogger(MonitoringService.class);

    @GET
    @Path("/services/threads.{mediatype}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public List<ThreadInfo> getThreadInfos() {
        // resetThreadInfos runs before getThreadInfos on every request; reading first would return
        // the data as it stood before the reset.
        ThreadMonitorManager instance = ThreadMonitorManager.getInstance();
        instance.resetThreadInfos();
        List<ThreadInfo> result = new ArrayList<ThreadInfo>();
        for (au.com.obbetix.monitoring.ThreadInfo threadInfo : instance.getThreadInfos()) {
            // Only threads whose isInfomediaRelated flag is true are copied into view objects; if
            // none match, an empty list is returned rather than null.
            if (threadInfo.isInfomediaRelated()) {
                result.add(new ThreadInfo(threadInfo));
            }
        }
        return result;
    }

    @GET
    @Path("/statsovertime.{mediatype}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public List<DataPoint> getServerStatsOverTime() {
        List<DataPoint> result = new ArrayList<DataPoint>();
        // The window runs from epoch 0 to now, so this returns every sample the monitor still
        // holds.
        for (au.com.obbetix.monitoring.DataPoint dp : ServerStatisticsMonitor.getInstance().getStatisticsSnapshot(0L, System.currentTimeMillis())) {
            result.add(new DataPoint(dp));
        }
        return result;
    }

    @GET
    @Path("/statsovertime/{fromInHours}/{toInHours}.{mediatype}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public List<DataPoint> getServerStatsOverTimeWithParams(@PathParam("fromInHours") long fromInHours, @PathParam("toInHours") long toInHours) {
        // if you want to count from the day before yesterday, then set it to 48, which is 2 * 24 hours
        long from = System.currentTimeMillis() - (fromInHours * DateUtils.MILLIS_PER_HOUR);
        // With fromInHours 24 and toInHours 1, from is now minus 86,400,000 ms and to is now minus
        // 3,600,000 ms, so fromInHours must be the larger value for from to come before to. The
        // two clock reads may differ by a few milliseconds.
        long to = System.currentTimeMillis() - (toInHours * DateUtils.MILLIS_PER_HOUR);

        List<DataPoint> result = new ArrayList<DataPoint>();
        for (au.com.obbetix.monitoring.DataPoint dp : ServerStatisticsMonitor.getInstance().getStatisticsSnapshot(from, to)) {
            result.add(new DataPoint(dp));
        }
        return result;
    }

    @GET
    @Path("/stats.{mediatype}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public ServerStats getServerStats() {
        ServerStats serverStats = new ServerStats();
        // Memory, processor and thread figures are read from RuntimeUtils at request time, while
        // the GC figures below come from the sampling monitor.
        serverStats.setUsedMemory(RuntimeUtils.getUsedMemoryMb());
        serverStats.setFreeMemory(RuntimeUtils.getFreeMemoryMb());
        serverStats.setUnallocatedMemory(RuntimeUtils.getUnallocatedMemoryMb());
        serverStats.setProcessors(RuntimeUtils.getAvailableProcessors());
        serverStats.setExecutingThreads(RuntimeUtils.getNumExecutingThreads());

        long gcTimeInTheLastSamplesPeriod = ServerStatisticsMonitor.getInstance().getGCTimeInTheLastSamplesPeriod();
        // Integer division truncates: 2500 ms of GC time gives 2 seconds.
        serverStats.setGcTimeInSeconds(gcTimeInTheLastSamplesPeriod / DateUtils.MILLIS_PER_SECOND);

        long interval = ServerStatisticsMonitor.getInstance().getSampleInterval();
        // GC time is scaled to a percentage of the sample interval using integer arithmetic: 2500
        // of GC against an interval of 60000 gives 250000 / 60000 = 4.
        serverStats.setGcPercent(gcTimeInTheLastSamplesPeriod * 100 / interval);

        return serverStats;
    }

    @GET
    @Path("/services/clear.{mediatype}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public void clearServicesData() {
        // before clearing them, save this info...
        try {
            // The snapshot is serialised with a new XStream instance and logged. A failure here is
            // only logged, so the clear below still runs.
            log.info("Service stats before clearing them: " + XStreamHelper.getNewXStream().toXML(getServiceStats()));
        }
        catch (Exception e) {
            log.error(e, e);
        }

        // clearAll must run after the snapshot has been logged; reversing the order would log the
        // emptied stats.
        ServiceMonitorManager.getInstance().clearAll();

        try {
            // The request then blocks for 3.5 seconds before returning. An interrupt ends the wait
            // early and is swallowed without restoring the thread's interrupt flag.
            Thread.sleep(3500);
        } catch (InterruptedException e) {
        }

    }

    @GET
    @Path("/services/slow.{mediatype}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public List<ServiceEntry> getSlowestServices() {
        List<ServiceEntry> result = new ArrayList<ServiceEntry>();
        // Each ServiceKey becomes a view Key built from its class and method name. Its Service
        // list is converted element by element in the original order, so the result order follows
        // the manager map's iteration order.
        for (Entry<ServiceKey, LinkedList<Service>> entry : ServiceMonitorManager.getInstance().getSlowestServices().entrySet()) {
            List<au.com.obbetix.monitoring.view.Service> list = new ArrayList<au.com.obbetix.monitoring.view.Service>(entry.getValue().size());
            for (Service service : entry.getValue()) {
                list.add(new au.com.obbetix.monitoring.view.Service(service));
            }
            result.add(new ServiceEntry(new Key(entry.getKey().getClassName(), entry.getKey().getMethodName()), list));
        }
        return result;
    }

    @GET
    @Path("/services/slow/{methodName}.{mediatype}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public List<ServiceList> getSlowestServicesForSpecificMethod(@PathParam("methodName") String methodName) {
        List<ServiceList> result = new ArrayList<ServiceList>();
        Map<ServiceKey, LinkedList<Service>> slowestServices = ServiceMonitorManager.getInstance().getSlowestServices();
        for (Entry<ServiceKey, LinkedList<Service>> entry : slowestServices.entrySet()) {
            // Matching uses the method name alone, is case-sensitive and spans all classes. A
            // method name used by two classes therefore yields two ServiceList entries, and the
            // key itself is left out of the output.
            if (entry.getKey().getMethodName().equals(methodName)) {
                List<au.com.obbetix.monitoring.view.Service> list = new ArrayList<au.com.obbetix.monitoring.view.Service>(entry.getValue().size());
                for (Service service : entry.getValue()) {
                    list.add(new au.com.obbetix.monitoring.view.Service(service));
                }
                result.add(new ServiceList(list));
            }
        }
        return result;
    }

    @GET
    @Path("/services/error/{methodName}.{mediatype}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public List<ServiceErrorList> getErrorsForSpecificService(@PathParam("methodName") String methodName) {
        List<ServiceErrorList> result = new ArrayList<ServiceErrorList>();
        Map<ServiceKey, ServiceMonitorInfo> serviceErrors = ServiceMonitorManager.getInstance().getServiceErrorsMap();
        for (Entry<ServiceKey, ServiceMonitorInfo> entry : serviceErrors.entrySet()) {
            // Because of the break below, only the first entry whose method name matches is used.
            // If several classes share the name, the map's iteration order decides which errors
            // are shown; with no match the list is empty.
            if (entry.getKey().getMethodName().equals(methodName)) {
                String dateFormatPattern = "yyyy-MM-dd HH:mm:ss,SSS";
                List<ServiceError> list = new ArrayList<ServiceError>();
                // Each of the entry's last-ten errors is rendered with the fixed timestamp pattern
                // above, down to milliseconds.
                for (ServiceRuntimeError error : entry.getValue().getLast10Errors()) {
                    list.add(new ServiceError(error, dateFormatPattern));
                }
                result.add(new ServiceErrorList(list));
                break;
            }
        }
        return result;
    }

    @GET
    @Path("/services/stats.{mediatype}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public List<ServiceMonitorInfoEntry> getServiceStats() {
        List<ServiceMonitorInfoEntry> result = new ArrayList<ServiceMonitorInfoEntry>();
        // Builds one entry per ServiceKey, pairing a view Key with a view copy of its
        // ServiceMonitorInfo; clearServicesData also calls this method to build its log snapshot.
        for (Entry<ServiceKey, ServiceMonitorInfo> entry : ServiceMonitorManager.getInstance().getServiceStats().entrySet()) {
            result.add(new ServiceMonitorInfoEntry(new Key(entry.getKey().getClassName(), entry.getKey().getMethodName()),
                    new au.com.obbetix.monitoring.view.ServiceMonitorInfo(entry.getValue()))
            );
        }
        return result;
    }

}

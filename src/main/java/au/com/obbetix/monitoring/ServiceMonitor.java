/*
 * Times one service call and turns it into a stored usage record. A caller builds a monitor from a
 * request, an explicit class and method, or a context provider. It then calls begin, then end with
 * any thrown exception, then save. Save packs the key, username, duration and parameters into a
 * Service and hands it to ServiceMonitorManager. The duration is derived from both nanoTime
 * stamps, so save gives a meaningful value only after begin and end have both run.
 */
package au.com.obbetix.monitoring;

import au.com.obbetix.epc.data.object.AbstractDataObject;
import au.com.obbetix.util.IfmHttpUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ServiceMonitor extends AbstractDataObject {
    private static final Logger log = Logger.getLogger(ServiceMonitor.class);

    private ServiceKey serviceKey;
    private long beginTime;
    private long endTime;
    private Throwable exception;
    private HttpServletRequest request;
    private String username;
    private List<Object> parameters;


    public ServiceMonitor(Method serviceMethod, HttpServletRequest request, List<Object> parameters) {
        this.serviceKey = new ServiceKey(serviceMethod);
        this.request = request;
        // Username is taken from the request through IfmHttpUtils with an empty default; no
        // context provider is consulted here.
        this.username = IfmHttpUtils.getValueFromForcedOrRequest("username", request, "", "X-IFM-UID");
        this.parameters = parameters;
    }

    public ServiceMonitor(String className, String methodName, String paramsAsString) {
        this.serviceKey = new ServiceKey(className, methodName);
        // A blank string leaves parameters null; otherwise the whole string becomes the single
        // parameter.
        if (StringUtils.isNotBlank(paramsAsString)) {
            List<Object> asList = new ArrayList<Object>();
            asList.add(paramsAsString);
            this.parameters = asList;
        }
        // Takes the username from the manager's shared context provider.
        this.username = ServiceMonitorManager.getInstance().getServiceMonitorContextProvider().getUsername();
    }

    public ServiceMonitor(String className, String methodName, HttpServletRequest request, List<Object> parameters) {
        this.serviceKey = new ServiceKey(className, methodName);
        this.request = request;
        this.username = IfmHttpUtils.getValueFromForcedOrRequest("username", request, "", "X-IFM-UID");
        this.parameters = parameters;
    }

    public ServiceMonitor(String className, String methodName, ServiceMonitorContextProvider serviceMonitorContextProvider) {
        this.serviceKey = new ServiceKey(className, methodName);
        // Parameters and request stay null for monitors built this way, as MonitoringTimer's are.
        this.username = serviceMonitorContextProvider.getUsername();
    }

    public ServiceMonitor begin() {
        this.beginTime = System.nanoTime();
        if (log.isDebugEnabled()) {
            log.debug(String.format("Begin sevice monitor: %s", toReflectionString()));
        }
        return this;
    }

    public ServiceMonitor end(Throwable exception) {
        this.endTime = System.nanoTime();
        // Overwrites any earlier end, so calling end again restamps the finish and replaces the
        // exception.
        this.exception = exception;
        if (log.isDebugEnabled()) {
            log.debug(String.format("End sevice monitor: %s", toReflectionString()));
        }
        return this;
    }

    public void save() {
        ServiceMonitorManager.getInstance().addServiceUsageRecord(getService());
    }

    private Service getService() {
        ServiceInfo serviceInfo = new ServiceInfo(getUsername(), getServiceDuration(),
                getException(), this.parameters);
        return new Service(this.serviceKey, serviceInfo);
    }

    public ServiceKey getServiceInfo() {
        return this.serviceKey;
    }

    public long getBeginTime() {
        return this.beginTime;
    }

    public long getServiceDuration() {
        // Converts nanoseconds to milliseconds in float and rounds half up: 2,500,000 ns gives
        // 2.5, which returns 3.
        return Math.round((this.endTime - this.beginTime) / 1000000.0f);
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public String getUsername() {
        return this.username;
    }

    public Throwable getException() {
        return this.exception;
    }
}

/*
 * Records the details of one finished service call: who ran it, its duration in ms, any error
 * wrapped with the caller and parameters, and a formatted time stamp.
 */
package au.com.obbetix.monitoring;

import au.com.obbetix.epc.data.object.AbstractDataObject;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.DateFormatUtils;

@SuppressWarnings("serial")
public class ServiceInfo extends AbstractDataObject {

    protected String username;
    protected long duration; 
    private ServiceRuntimeError exception;
    protected String startAt;
    protected List<Object> parameters;

    protected ServiceInfo() { }

    public ServiceInfo(String username, long duration, Throwable exception, List<Object> parameters) {
        this.username = username;
        this.duration = duration;
        // Only a non-null exception is wrapped, so hadError is true exactly when one was passed.
        if (exception != null) {
			this.exception = new ServiceRuntimeError(exception, username, parameters);
        }
        this.parameters = parameters;
		// The stamp is taken when this object is built, which for ServiceMonitor.save is save
		// time, not begin time. It is formatted as day/month/year and 24-hour time with
		// milliseconds.
		Calendar current = new GregorianCalendar(new Locale("en-au", "au"));
		this.startAt = DateFormatUtils.format(current, "dd/MM/yyyy HH:mm:ss,SSS");
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the service duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return the exception
     */
    protected ServiceRuntimeError getException() {
        return exception;
    }
    
    public List<Object> getParameters() {
		return this.parameters;
	}
    
    public String getStartAt() {
        return this.startAt;
    }

    public boolean hadError() {
        return exception != null;
    }

}

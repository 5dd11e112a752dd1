/*
 * Holds one failure for later reporting: the throwable, the user and the parameter list given to
 * the constructor, stamped with the time it was built.
 */
package au.com.obbetix.monitoring;

import java.io.Serializable;
import java.util.List;

public class ServiceRuntimeError implements Serializable {
	private static final long serialVersionUID = 2379374842967979617L;
	
	private long timeOccur;
	private Throwable exception;
	private String user;
	private List<Object> parameters;
	

	public ServiceRuntimeError(Throwable exception, String user, List<Object> parameters) {
		this.exception = exception;
		// The time is read with System.currentTimeMillis when the object is created, not taken
		// from the exception.
		this.timeOccur = System.currentTimeMillis();
		this.user = user;
		// The list reference is stored as given, so later changes by the caller show through
		// getParameters.
		this.parameters = parameters;
	}

	public Throwable getException() {
		return exception;
	}

	public long getTimeOccur() {
		return timeOccur;
	}
	
	public String getUser() {
		return user;
	}
	
	public List<Object> getParameters() {
		return parameters;
	}
}

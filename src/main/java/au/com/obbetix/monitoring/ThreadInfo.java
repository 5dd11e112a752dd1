/*
 * Captures one thread's id, name, priority, state and stack, and renders the stack as an HTML
 * fragment. Two flags are derived by text search on that fragment. When a ServiceMonitor is given,
 * it also adds client details and a duration in milliseconds, formatted with the supplied
 * DecimalFormat.
 */
package au.com.obbetix.monitoring;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

@XStreamAlias("thread")
public class ThreadInfo implements Serializable {
	private static final long serialVersionUID = 7663832257981458556L;
	
    private long threadId;
	private String threadName;
	private int threadPriority;
    private String stateName;
    private String stackAsString;
    private boolean infomediaRelated;
    private boolean isThisPage;
    private String clientInfo = "";
    private long duration;
    private String durationAsString = "";
    
    private StackTraceElement[] stackTrace;
    

	public ThreadInfo(Thread t, DecimalFormat formatter, ServiceMonitor monitor){
    	this.threadId = t.getId();
        this.threadName = t.getName();
        this.threadPriority = t.getPriority();
        // The enum constant's name, for example RUNNABLE or WAITING.
        this.stateName = t.getState().name();
        this.stackTrace = t.getStackTrace();
        
        StringBuilder stack = new StringBuilder();
        boolean first = true;
        if(this.stackTrace != null){
	        for(StackTraceElement e: stackTrace){
	        	if(!first){
	        		// Frames are joined with a break tag, so there is none before the first frame
	        		// or after the last.
	        		stack.append("<br/>");
	        	}else{
	        		first = false;
	        	}
	        	
	        	String className = e.getClassName();
	        	// A frame is highlighted when its class name contains "infomedia" anywhere, at any
	        	// letter position, with case kept.
	        	boolean infomediaRelated = className.indexOf("infomedia") >= 0;
	        	stack.append("<span "+ (infomediaRelated?"style='color:white'":"") + ">");
	        	stack.append(className);
	        	stack.append(",");
	        	stack.append(e.getMethodName());	        	
	        	stack.append("</span>");
	        	stack.append(" -> ");
	        	
	        	stack.append("File: ");
	        	stack.append(e.getFileName());
	        	stack.append(", ");
	        	
	        	stack.append("Line: ");
	        	stack.append(e.getLineNumber());
	        }
        }
        this.stackAsString = stack.toString();
        // This search covers the whole rendered text, including method and file names, so a match
        // outside class names also sets the flag.
        this.infomediaRelated = this.stackAsString.indexOf("infomedia") >= 0;
        // Threads whose stack mentions "threadSnapshot" get isThisPage, which ThreadComparator
        // uses to sort them after other threads of the same group.
        this.isThisPage = this.stackAsString.indexOf("threadSnapshot") >= 0;
        // Without a monitor, clientInfo stays empty and duration stays 0, which formats as an
        // empty string with the "###,###" pattern.
        if(monitor != null){
        	this.clientInfo = monitor.getUsername();
	        this.clientInfo += ", " + monitor.getServiceInfo().getMethodName();
	        HttpServletRequest lastRequestOfThisThread = monitor.getRequest();
			if (lastRequestOfThisThread != null) {
				this.clientInfo += ", " + lastRequestOfThisThread.getRemoteAddr();
			}
			
			long serviceDuration = monitor.getServiceDuration();
			// A positive stored duration is used as is. A negative one means the service is still
			// running, so the time elapsed since getBeginTime is used instead. Zero leaves
			// duration at 0.
			if(serviceDuration > 0){
				duration = serviceDuration;
			}else if(serviceDuration < 0){
				// The nanoTime difference is divided by one million, so 250,000,000 ns becomes 250
				// ms.
				duration = (long)((System.nanoTime() - monitor.getBeginTime()) / 1.0e6f);
			}
			// With the "###,###" pattern that ThreadMonitorManager supplies, 12345 becomes
			// "12,345".
			durationAsString = formatter.format(duration);
        }
        
    }


	public long getThreadId() {
		return threadId;
	}


	public String getThreadName() {
		return threadName;
	}


	public int getThreadPriority() {
		return threadPriority;
	}


	public String getStateName() {
		return stateName;
	}


	public String getStackAsString() {
		return stackAsString;
	}


	public boolean isInfomediaRelated() {
		return infomediaRelated;
	}


	public boolean isThisPage() {
		return isThisPage;
	}


	public String getClientInfo() {
		return clientInfo;
	}


	public long getDuration() {
		return duration;
	}


	public String getDurationAsString() {
		return durationAsString;
	}


	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}
}

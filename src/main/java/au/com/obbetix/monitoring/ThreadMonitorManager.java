/*
 * Keeps a process-wide map from thread id to the ServiceMonitor running on that thread. It answers
 * queries against a fresh snapshot of server threads taken from RuntimeUtils on every call.
 * getThreadInfos joins each live thread with its monitor and sorts the result with
 * ThreadComparator. resetThreadInfos clears the monitors of threads whose service has finished.
 */
package au.com.obbetix.monitoring;

import au.com.obbetix.util.RuntimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadMonitorManager {
	private static ThreadMonitorManager instance = new ThreadMonitorManager();
	
	/**
	 * Each single call on this map is synchronized. Code that iterates it through
	 * getMonitoringThreads must lock on the map itself.
	 */
	private static Map<Long,ServiceMonitor> SERVICE_THREAD_MAP = Collections.synchronizedMap(new HashMap<Long, ServiceMonitor>());
	/**
	 * DecimalFormat is not thread-safe, so each thread gets its own instance.
	 */
	private static final ThreadLocal<DecimalFormat> formatter = ThreadLocal.withInitial(() -> new DecimalFormat("###,###"));
	
	public static ThreadMonitorManager getInstance(){
		return instance;
	}
	
	public Map<Long, ServiceMonitor> getMonitoringThreads(){
		return SERVICE_THREAD_MAP;
	}
	
	public long getThreadId(String threadName){
		// Stays -1 when no live thread has the name. If names repeat, the first one the iteration
		// meets wins.
		long id = -1;
		Map<Thread, StackTraceElement[]> map = RuntimeUtils.getServerThreadSnapshot();
		for(Thread t: map.keySet()){
			if(t.getName().equals(threadName)){
				id = t.getId();
				break;
			}
		}
		
		return id;
	}
	
	public String getThreadName(long id){
		Map<Thread, StackTraceElement[]> map = RuntimeUtils.getServerThreadSnapshot();
		for(Thread t: map.keySet()){
			if(t.getId() == id){
				return t.getName();
			}
		}
		
		return "UNKNOWN";
	}
	
	public List<ThreadInfo> getThreadInfos(){
		Map<Thread, StackTraceElement[]> map = RuntimeUtils.getServerThreadSnapshot();
		List<ThreadInfo> threadInfoList =  new ArrayList<ThreadInfo>();
        for (Thread t : map.keySet()) {
            // Threads without an entry, or with a null entry, get a null monitor and so have no
            // client info or duration.
            ThreadInfo info = new ThreadInfo(t, formatter.get(), SERVICE_THREAD_MAP.get(t.getId()));
            threadInfoList.add(info);
        }
        Collections.sort(threadInfoList, new ThreadComparator());
        return threadInfoList;
	}
	
	public void resetThreadInfos(){
		HashMap<Long, ServiceMonitor> copy = new HashMap<Long, ServiceMonitor>();
		for(Map.Entry<Thread, StackTraceElement[]> entry: RuntimeUtils.getServerThreadSnapshot().entrySet()){
			Thread t = entry.getKey();
			
			ServiceMonitor monitor = SERVICE_THREAD_MAP.get(t.getId());
			if (monitor != null) { // it exists on the list
				// A non-negative duration means the timer has stopped. A negative one means the
				// service is still running, so that entry is kept.
				if (monitor.getServiceDuration() >= 0) { // the timer is already stopped
					// The entry is set to null rather than removed, so the key stays in the map
					// and get returns null for it.
					copy.put(t.getId(), null);
				} 
			} 
		}
		
		// Updates are gathered first and applied in one putAll after the scan. Entries for threads
		// not in the snapshot are left untouched.
		SERVICE_THREAD_MAP.putAll(copy);
	}
}

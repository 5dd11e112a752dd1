/*
 * Bean holding one point-in-time snapshot of server figures, serialised as a stats element;
 * MonitoringService.getServerStats sets every field before returning it.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stats")
@XStreamAlias("stats")
public class ServerStats {

	/**
	 * Fields are package-private and default to zero until set.
	 */
	long usedMemory;
	long freeMemory;
	long unallocatedMemory;
	long processors;
	long executingThreads;
	/**
	 * Whole seconds, truncated by integer division from the monitor's GC time, as computed in
	 * getServerStats.
	 */
	long gcTimeInSeconds;
	/**
	 * Integer percentage of the sample interval spent in GC, truncated toward zero.
	 */
	long gcPercent;

	public long getUsedMemory() {
		return usedMemory;
	}

	public void setUsedMemory(long usedMemory) {
		this.usedMemory = usedMemory;
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public void setFreeMemory(long freeMemory) {
		this.freeMemory = freeMemory;
	}

	public long getUnallocatedMemory() {
		return unallocatedMemory;
	}

	public void setUnallocatedMemory(long unallocatedMemory) {
		this.unallocatedMemory = unallocatedMemory;
	}

	public long getProcessors() {
		return processors;
	}

	public void setProcessors(long processors) {
		this.processors = processors;
	}

	public long getExecutingThreads() {
		return executingThreads;
	}

	public void setExecutingThreads(long executingThreads) {
		this.executingThreads = executingThreads;
	}

    public long getGcTimeInSeconds() {
        return gcTimeInSeconds;
    }

    public void setGcTimeInSeconds(long gcTimeInSeconds) {
        this.gcTimeInSeconds = gcTimeInSeconds;
    }

    public long getGcPercent() {
        return gcPercent;
    }

    public void setGcPercent(long gcPercent) {
        this.gcPercent = gcPercent;
    }
}

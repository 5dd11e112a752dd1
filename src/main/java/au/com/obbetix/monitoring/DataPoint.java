/*
 * Holds one sample of server load, stamped by the wall clock when the object is built rather than
 * when the values were measured. ServerStatisticsMonitor's sampling task creates one per tick and
 * subtracts the previous point's GC total to get the per-interval GC value.
 */
package au.com.obbetix.monitoring;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A single sample of server state: used memory, executing threads and garbage collection time.
 */
@XStreamAlias("data")
public class DataPoint {

    private long timestamp = System.currentTimeMillis();
    private long memory;
    private int threads;
    private long gcTimeSinceLastDataPoint;
    private long gcTimeInTotal;

    public DataPoint(long memory, int threads, long gcTimeSinceLastDataPoint, long gcTimeInTotal) {
        this.memory = memory;
        this.threads = threads;
        this.gcTimeSinceLastDataPoint = gcTimeSinceLastDataPoint;
        this.gcTimeInTotal = gcTimeInTotal;
    }

    public long getMemory() {
        return this.memory;
    }

    public int getThreads() {
        return this.threads;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public long getGcTimeSinceLastDataPoint() {
        return this.gcTimeSinceLastDataPoint;
    }

    public long getGcTimeInTotal() {
        return this.gcTimeInTotal;
    }
}

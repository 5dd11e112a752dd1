/*
 * Serialisable copy of one server-statistics sample, rendered as a data element. The converting
 * constructor copies the five values from the monitoring DataPoint field by field. The no-argument
 * constructor and the setters let the serialisers build an instance by reflection.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "data")
@XStreamAlias("data")
public class DataPoint {
    private long timestamp;
    private long memory;
    private int threads;
    private long gcTimeSinceLastDataPoint;
    private long gcTimeInTotal;

    /**
     * Required for reflective construction; every field starts at zero.
     */
    public DataPoint() {
    }

    /**
     * All five fields are primitives, so later changes to the source sample do not affect this
     * view.
     */
    public DataPoint(au.com.obbetix.monitoring.DataPoint dp) {
        this.timestamp = dp.getTimestamp();
        this.memory = dp.getMemory();
        this.threads = dp.getThreads();
        this.gcTimeSinceLastDataPoint = dp.getGcTimeSinceLastDataPoint();
        this.gcTimeInTotal = dp.getGcTimeInTotal();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getMemory() {
        return memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public long getGcTimeSinceLastDataPoint() {
        return gcTimeSinceLastDataPoint;
    }

    public void setGcTimeSinceLastDataPoint(long gcTimeSinceLastDataPoint) {
        this.gcTimeSinceLastDataPoint = gcTimeSinceLastDataPoint;
    }

    public long getGcTimeInTotal() {
        return gcTimeInTotal;
    }

    public void setGcTimeInTotal(long gcTimeInTotal) {
        this.gcTimeInTotal = gcTimeInTotal;
    }

}

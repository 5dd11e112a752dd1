/*
 * Serialisable copy of the per-method statistics held by the monitoring ServiceMonitorInfo,
 * rendered as a servicemonitorinfo element. The converting constructor copies the raw counters and
 * durations together with the preformatted description strings the source provides, so a client
 * receives both numbers and display text. The getters and setters are plain pass-throughs used by
 * the serialisers.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "servicemonitorinfo")
@XStreamAlias("servicemonitorinfo")
public class ServiceMonitorInfo {

    /**
     * Display strings produced by the source object. The average duration exists only in this text
     * form, with no numeric average field, and the minimum duration has no description.
     */
    String errorCountDescription;
    String avgDurationDescription;
    String maxDurationDescription;
    String lastUsageTimeDescription;

	/**
	 * Raw totals copied as they are; no ratio between errors and invocations is stored.
	 */
	long errorCount;
	long invocationCount;
	
	/**
	 * Durations are kept as doubles in the source's unit; the sum, minimum and maximum are copied
	 * directly rather than recomputed.
	 */
	double sumOfDurations;
    double minDuration;
	double maxDuration;

	long lastUsageTime;

    /**
     * No-argument constructor for reflective construction; numbers start at zero and descriptions
     * at null.
     */
    public ServiceMonitorInfo() {
    }

    /**
     * Each value is read once here, so later updates to the source statistics are not reflected in
     * this object.
     */
    public ServiceMonitorInfo(au.com.obbetix.monitoring.ServiceMonitorInfo info) {
        this.invocationCount = info.getInvocationCount();

        this.errorCount = info.getErrorCount();
        this.errorCountDescription = info.getErrorCountDesc();

        this.sumOfDurations = info.getSumOfDurations();

        this.minDuration = info.getMinDuration();

        this.avgDurationDescription = info.getAvgDurationInMsDesc();

        this.maxDuration = info.getMaxDuration();
        this.maxDurationDescription = info.getMaxDurationInMsDesc();

        this.lastUsageTime = info.getLastUsageTime();
        this.lastUsageTimeDescription = info.getLastUsageTimeDescription();
    }

    public String getErrorCountDescription() {
        return errorCountDescription;
    }

    public void setErrorCountDescription(String errorCountDescription) {
        this.errorCountDescription = errorCountDescription;
    }

    public String getAvgDurationDescription() {
        return avgDurationDescription;
    }

    public void setAvgDurationDescription(String avgDurationDescription) {
        this.avgDurationDescription = avgDurationDescription;
    }

    public String getMaxDurationDescription() {
        return maxDurationDescription;
    }

    public void setMaxDurationDescription(String maxDurationDescription) {
        this.maxDurationDescription = maxDurationDescription;
    }

    public String getLastUsageTimeDescription() {
        return lastUsageTimeDescription;
    }

    public void setLastUsageTimeDescription(String lastUsageTimeDescription) {
        this.lastUsageTimeDescription = lastUsageTimeDescription;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(long errorCount) {
        this.errorCount = errorCount;
    }

    public long getInvocationCount() {
        return invocationCount;
    }

    public void setInvocationCount(long invocationCount) {
        this.invocationCount = invocationCount;
    }

    public double getSumOfDurations() {
        return sumOfDurations;
    }

    public void setSumOfDurations(double sumOfDurations) {
        this.sumOfDurations = sumOfDurations;
    }

    public double getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(double minDuration) {
        this.minDuration = minDuration;
    }

    public double getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(double maxDuration) {
        this.maxDuration = maxDuration;
    }

    public long getLastUsageTime() {
        return lastUsageTime;
    }

    public void setLastUsageTime(long lastUsageTime) {
        this.lastUsageTime = lastUsageTime;
    }

}

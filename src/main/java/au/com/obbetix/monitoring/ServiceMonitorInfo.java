/*
 * Accumulates usage statistics for one service and formats them for display. Each addUsage call
 * updates the counters, the duration bounds and the last-use time. It also keeps a newest-first
 * list of at most ten recent errors. The getters derive averages and readable strings from those
 * fields. Failed calls raise only the error count, yet their durations still widen the minimum and
 * maximum.
 */
package au.com.obbetix.monitoring;

import java.text.DecimalFormat;
import java.util.LinkedList;

import org.apache.commons.lang.time.DateUtils;

public class ServiceMonitorInfo {
    private static final int MAXIMUM_ERRORS_STORED = 10;
    // DecimalFormat is not thread-safe, so each thread formats with its own.
    private static ThreadLocal<DecimalFormat> formatter = ThreadLocal.withInitial(() -> new DecimalFormat("###,###"));
    private static DecimalFormat dpFormatter = new DecimalFormat("###,###.00");

    protected long invocationCount;
    protected long errorCount;
    protected LinkedList<ServiceRuntimeError> last10Errors = new LinkedList<ServiceRuntimeError>();
    protected double sumOfDurations;
    /**
     * Start at the extreme doubles so the first recorded duration becomes both minimum and
     * maximum.
     */
    protected double minDuration = Double.MAX_VALUE;
    protected double maxDuration = -Double.MAX_VALUE;
    protected long lastUsageTime;

    public long getInvocationCount() {
        return invocationCount;
    }

    public String getInvocationCountDesc() {
        return formatter.get().format(getInvocationCount());
    }

    public long getErrorCount() {
        return errorCount;
    }

    public String getErrorCountDesc() {
        return formatter.get().format(getErrorCount());
    }

    public double getSumOfDurations() {
        return sumOfDurations;
    }

    private double getAvgDuration() {
        // Counts successful calls only, since addUsage adds errors to neither sum nor count. With
        // no successful call this is 0.0 divided by zero, which gives NaN.
        return sumOfDurations / invocationCount;
    }

    public double getAvgDurationInMs() {
        return getAvgDuration();
    }

    public String getAvgDurationInMsDesc() {
        // The whole-number pattern rounds and groups, so 1234.6 becomes 1,235 ms.
        return formatter.get().format(getAvgDurationInMs()) + " ms";
    }

    public String getMinDurationInMsDesc() {
        return formatter.get().format(getMinDurationInMs()) + " ms";
    }

    public String getMaxDurationInMsDesc() {
        return formatter.get().format(getMaxDurationInMs()) + " ms";
    }

    public double getMinDurationInMs() {
        return getMinDuration();
    }

    public double getMaxDurationInMs() {
        return getMaxDuration();
    }

    public double getMinDuration() {
        return minDuration;
    }

    public double getMaxDuration() {
        return maxDuration;
    }

    public String getLastUsageTimeDescription() {
        // Before any usage lastUsageTime is 0, so the span runs from the epoch.
        long milliseconds = System.currentTimeMillis() - lastUsageTime;

        long seconds = milliseconds / DateUtils.MILLIS_PER_SECOND;

        if (seconds < 60) {
            int val = (int) (seconds % 60);
            return String.format("%d %s ago", val, val == 1 ? "sec" : "secs");
        } else if (seconds < 60 * 60) {
            int min = (int) ((seconds % 3600) / 60);
            int sec = (int) (seconds % 60);
            return String.format("%d %s, %d %s ago", min, min == 1 ? "min" : "mins", sec, sec == 1 ? "sec" : "secs");
        } else {
            int hr = (int) (seconds / 3600);
            int min = (int) ((seconds % 3600) / 60);
            int sec = (int) (seconds % 60);
            // For example, 3725 seconds gives 1 hr, 2 mins, 5 secs ago; 90 seconds takes the
            // branch above and gives 1 min, 30 secs ago.
            return String.format("%d %s, %d %s, %d %s ago", hr, hr == 1 ? "hr" : "hrs", min, min == 1 ? "min" : "mins",
                    sec, sec == 1 ? "sec" : "secs");
        }

    }

    public void addUsage(double serviceDuration, ServiceRuntimeError exception) {
        if (exception != null) {
            errorCount += 1;
            // Push adds at the head and removeLast drops the tail, so the list keeps the ten
            // newest errors, newest first.
            synchronized (last10Errors) {
                last10Errors.push(exception);
                if (last10Errors.size() > MAXIMUM_ERRORS_STORED) {
                    last10Errors.removeLast();
                }
            }
        } else {
            invocationCount += 1;
            sumOfDurations += serviceDuration;
        }
        maxDuration = Math.max(maxDuration, serviceDuration);
        minDuration = Math.min(minDuration, serviceDuration);
        lastUsageTime = System.currentTimeMillis();
    }

    public long getLastUsageTime() {
        return lastUsageTime;
    }

    public LinkedList<ServiceRuntimeError> getLast10Errors() {
        return last10Errors;
    }
}

package au.com.obbetix.monitoring;

import au.com.obbetix.util.RuntimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class will sample server state every {@link ServerStatisticsMonitor#sampleInterval} ms.
 * The number of samples will not exceed {@link ServerStatisticsMonitor#samplesPerWeek} times
 * {@link ServerStatisticsMonitor#maxWeeksOfDataToCollect}.
 * Once that is exceeded, {@link ServerStatisticsMonitor#weeksOfDataToFlush} weeks of samples
 * will be removed from the start of the list.
 * <p>
 * Sample every 30 seconds, 604800000 = 7 days (1 week) * 24 hours * 60 minutes * 60 seconds * 1000 milliseconds
 */
public class ServerStatisticsMonitor {
    //constants
    private static long sampleInterval = 30000L;//ON CHANGE: remember to change comments above!!!
    /**
     * 604800000 / 30000 = 20160 samples per week, so the cap at 4 weeks is 80640.
     */
    private static long samplesPerWeek = 604800000L / sampleInterval;
    private static long maxWeeksOfDataToCollect = 4;
    private static long weeksOfDataToFlush = 1;

    /**
     * Eager singleton: the timer thread starts and the first sample (delay 0) runs as soon as the
     * class is initialised.
     */
    private static ServerStatisticsMonitor instance = new ServerStatisticsMonitor();

    private MonitoringTimer timer;

    private volatile List<DataPoint> samples = new CopyOnWriteArrayList<DataPoint>();

    public static ServerStatisticsMonitor getInstance() {
        return instance;
    }

    private ServerStatisticsMonitor() {
        this.timer = new MonitoringTimer("Server Stats Monitor", true);
        this.timer.schedule(new SampleStateTask(), 0, sampleInterval);
    }

    protected void init() {
    }

    private class SampleStateTask extends TimerTask {
        @Override
        public void run() {
            timer.restartMonitoring();
            long memory = RuntimeUtils.getUsedMemory();
            int threads = RuntimeUtils.getNumExecutingThreads();
            long gcTimeInTotal = RuntimeUtils.getTotalGCTime();
            // The first sample has no earlier total to subtract from, so it gets 0.
            long gcTimeSinceLastDataPoint = samples.isEmpty() ? 0 : gcTimeInTotal
                    - samples.get(samples.size() - 1).getGcTimeInTotal();
            samples.add(new DataPoint(memory, threads, gcTimeSinceLastDataPoint, gcTimeInTotal));
            long maxSamples = samplesPerWeek * maxWeeksOfDataToCollect;//if this must be changed then remember to change javadoc on class
            // When the list reaches 80641 points, the oldest 20160 are dropped, leaving 60481; the
            // next trim waits for another week of growth.
            if (samples.size() > maxSamples) {
                List<DataPoint> pointList = new ArrayList<DataPoint>();
                for (int i = (int) (samplesPerWeek * weeksOfDataToFlush), s = samples.size(); i < s; i++) {
                    if (samples.size() > i) {//paranoia
                        pointList.add(samples.get(i));
                    }
                }
                // A new list is built and the reference swapped rather than removing from the
                // front in place.
                samples = new CopyOnWriteArrayList<DataPoint>(pointList);
            }
        }
    }

    /**
     * Returns the samples whose timestamp lies between the given times, inclusive.
     * @param fromTime earliest sample timestamp, in millis
     * @param toTime latest sample timestamp, in millis
     */
    public List<DataPoint> getStatisticsSnapshot(long fromTime, long toTime) {
        List<DataPoint> result = new ArrayList<DataPoint>();
        // The bound is read once; the per-index check skips any index past the current list's
        // size.
        for (int i = 0, size = samples.size(); i < size; i++) {
            if (i < samples.size()) {
                DataPoint point = samples.get(i);
                if (point.getTimestamp() >= fromTime && point.getTimestamp() <= toTime) {
                    result.add(point);
                }
            }
        }
        return result;
    }

    public long getGCTimeInTheLastSamplesPeriod() {
        // Returns 0 before any sample exists.
        return samples.isEmpty() ? 0 : samples.get(samples.size() - 1).getGcTimeSinceLastDataPoint();
    }

    public long getSampleInterval() {
        return sampleInterval;
    }
}

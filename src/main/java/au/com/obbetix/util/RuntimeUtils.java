package au.com.obbetix.util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Map;

/**
 * Static readings of this JVM's memory, threads and garbage collection.
 */
public final class RuntimeUtils {
    private static final long MB = 1024L * 1024L;

    private RuntimeUtils() {
    }

    /**
     * @return bytes in use: total memory less free memory
     */
    public static long getUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public static long getUsedMemoryMb() {
        return getUsedMemory() / MB;
    }

    public static long getFreeMemoryMb() {
        return Runtime.getRuntime().freeMemory() / MB;
    }

    /**
     * @return the memory the JVM may still claim: max memory less total memory
     */
    public static long getUnallocatedMemoryMb() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() - runtime.totalMemory()) / MB;
    }

    public static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * @return the number of live threads
     */
    public static int getNumExecutingThreads() {
        return ManagementFactory.getThreadMXBean().getThreadCount();
    }

    /**
     * @return milliseconds spent in garbage collection, summed over the collectors
     */
    public static long getTotalGCTime() {
        long total = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            // A collector that cannot tell its time answers -1.
            if (gc.getCollectionTime() > 0) {
                total += gc.getCollectionTime();
            }
        }
        return total;
    }

    /**
     * @return every live thread with its stack
     */
    public static Map<Thread, StackTraceElement[]> getServerThreadSnapshot() {
        return Thread.getAllStackTraces();
    }
}

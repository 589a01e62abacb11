package com.zallador.xbridge.util;

import java.util.ArrayList;

/**
 * This class contains methods for computing estimations of maximum heap memory utilization
 * using the Java Virtual Machine. These methods enable components
 * to optimize algorithms that consume large amounts of memory and exhibit
 * a performance benefit if additional memory is available for use.
 *
 * This class also provides a method for
 * a rough estimation of remaining heap memory available for use.
 *
 * NOTE: The maximum memory detection methods in this class may only
 *      use as a hint of maximum capacity.  Using these methods must entail the
 *      overhead of underlying heap utilization and heap reclamation.
 *      Additionally, the system interactions of the Java Virtual Machine during
 *      invocation of these methods adversely affects system characteristics during
 *      their execution.
 *      THE GARBAGE COLLECTOR MUST RUN FOR THESE METHOD TO SUCCESSFULLY
 *      CALCULATE FREE MEMORY.
 *
 */
public class RuntimeMemory {
    private static int ONE_MB = 1024*1024;

    private static long totalMemory = 0;
    private static volatile boolean initialized = false;
    private static boolean useOld = false;

    /**
     * Return the maximum amount of memory available
     * to the JRE.
     */
    public static long getTotalMemory() {
        if (useOld)
            return Runtime.getRuntime().totalMemory();
        // The probe runs once; after that the cached ceiling is returned.
        if (initialized)
            return totalMemory;
        else
            return initializeMemory();
    }

    /**
     * Return an estimate of the amount of free memory in the JRE plus
     * the total available to the JRE less the amount currently allocated
     * to the JRE.
     */
    public static long getFreeMemory() {
        if (useOld)
            return Runtime.getRuntime().freeMemory();

        // initializeMemory rechecks the flag under the class lock, so concurrent first callers run
        // the probe only once.
        if (!initialized)
            initializeMemory();

        Runtime runtime = Runtime.getRuntime();

        long total = runtime.totalMemory();
        // The estimate is the cached ceiling minus the current heap size (floored at zero) plus
        // free space in the current heap. E.g. a 512 MB ceiling and a 256 MB heap with 40 MB free
        // give 296 MB.
        long unused = totalMemory - total;

        if (unused < 0)
            unused = 0;

        return unused + runtime.freeMemory();
    }

    private static synchronized long initializeMemory()
    {
        if (initialized)
            return totalMemory;

        totalMemory  = getMaxTotalMemory();

        // Asks the collector to reclaim the probe blocks released by getMaxTotalMemory.
        Runtime.getRuntime().gc();

        initialized = true;
        return totalMemory;
    }

    /**
     * Fills the heap with byte blocks until OutOfMemoryError, halves the block size, and repeats
     * until blocks would fall below a quarter megabyte. This grows the heap to its limit and can
     * briefly starve other threads of memory.
     */
    private static long getMaxTotalMemory()
    {
        // Initialize memory calculation.
        ArrayList analysisPool = new ArrayList();
        Runtime runtime = Runtime.getRuntime();

        // The total memory from which this calculation begins.
        long memorySizeInBytes = runtime.totalMemory();

        // Try to get as much available memory as possible.
        // Let the measured memory size be in whole mega bytes.
        memorySizeInBytes = Math.min(runtime.freeMemory(), Integer.MAX_VALUE);
        // Rounds down to whole megabytes, e.g. 5,500,000 bytes becomes 5,242,880.
        memorySizeInBytes = memorySizeInBytes & ~(ONE_MB - 1);

        while (true) {
            try {
                // Allocate blocks at the current increment.
                while (true) {
                  analysisPool.add(new byte[(int) memorySizeInBytes]);
                }
            }
            catch (OutOfMemoryError e) {
                // Unable to allocate any more memory at this size.
                // Halving the increment as a simplified algorithm
                // for analyzing binary entities.
                memorySizeInBytes = memorySizeInBytes / 2;

                // When the increment is less than 1/4th a megabyte, break.
                if (memorySizeInBytes < ONE_MB / 4) {
                    break;
                }
            }
        }

        runtime = Runtime.getRuntime();
        // The result is the heap size after expansion, not the sum of the allocated blocks.
        memorySizeInBytes = runtime.totalMemory();

        // Clear out pool of allocated blocks for garbage collection.
        analysisPool.clear();
        analysisPool = null;

        return memorySizeInBytes;
    }
}

/*
 * Holds five location-request parameters that are set once by the package-private constructor and
 * read back through final getters. No method changes a value after construction, so an instance
 * can be passed around as a fixed configuration.
 */
package com.calveria.android.context;

final class LocationSettings {
    private int timeoutMs;
    private int retryCount;
    private int batchSize;
    private float minDistance;
    private float minInterval;
    private static long[] keys = new long[3];

    static {
        keys[0] = 830129832L;
        keys[1] = 627582218L;
        keys[2] = 439450268L;
    }

    /**
     * Each argument is stored exactly as given. There are no checks on range or sign, so a
     * negative timeout or distance passes through unchanged, and the caller is responsible for
     * supplying valid values.
     */
    LocationSettings(int timeoutMs, int retryCount, int batchSize, float minDistance, float minInterval) {
        this.timeoutMs = timeoutMs;
        this.retryCount = retryCount;
        this.batchSize = batchSize;
        this.minDistance = minDistance;
        this.minInterval = minInterval;
    }

    final float getMinDistance() {
        return this.minDistance;
    }

    final float getMinInterval() {
        return this.minInterval;
    }

    final int getBatchSize() {
        return this.batchSize;
    }

    final int getRetryCount() {
        return this.retryCount;
    }

    final int getTimeoutMs() {
        return this.timeoutMs;
    }
}

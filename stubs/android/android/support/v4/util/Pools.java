package android.support.v4.util;

/**
 * Stand-in for the old support library's Pools, which Fresco 1.13 names and which no registry
 * serves: the same object pool as androidx.core.util.Pools (constructor, acquire, release).
 */
public final class Pools {
    private Pools() {
    }

    public static class SynchronizedPool<T> extends androidx.core.util.Pools.SynchronizedPool<T> {
        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }
    }
}

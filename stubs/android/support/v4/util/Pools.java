/*
 * Stand-in for the support library's object pools, which no reachable registry serves: only
 * the synchronized pool that Fresco's decoders call.
 */
package android.support.v4.util;

public final class Pools {

    private Pools() {
    }

    public static class SynchronizedPool<T> {
        private final Object[] mPool;
        private int mSize;

        public SynchronizedPool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            mPool = new Object[maxPoolSize];
        }

        @SuppressWarnings("unchecked")
        public synchronized T acquire() {
            if (mSize == 0) {
                return null;
            }
            T instance = (T) mPool[--mSize];
            mPool[mSize] = null;
            return instance;
        }

        /** False when the pool is full and the instance is dropped. */
        public synchronized boolean release(T instance) {
            for (int i = 0; i < mSize; i++) {
                if (mPool[i] == instance) {
                    throw new IllegalStateException("Already in the pool!");
                }
            }
            if (mSize == mPool.length) {
                return false;
            }
            mPool[mSize++] = instance;
            return true;
        }
    }
}

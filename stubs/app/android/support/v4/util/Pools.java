/*
 * Stand-in for the support library's Pools (com.android.support:support-compat, whose resources aapt 1 refuses
 * beside AndroidX's): the synchronized pool of reused objects that android-task, the Evernote SDK's task
 * library, keeps its method lookups in.
 */
package android.support.v4.util;

public final class Pools {

    private Pools() {
    }

    public static class SynchronizedPool<T> {
        private final Object[] pool;
        private int size;

        public SynchronizedPool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new Object[maxPoolSize];
        }

        @SuppressWarnings("unchecked")
        public synchronized T acquire() {
            if (size == 0) {
                return null;
            }
            T instance = (T) pool[--size];
            pool[size] = null;
            return instance;
        }

        public synchronized boolean release(T instance) {
            for (int i = 0; i < size; i++) {
                if (pool[i] == instance) {
                    throw new IllegalStateException("Already in the pool!");
                }
            }
            if (size == pool.length) {
                return false;
            }
            pool[size++] = instance;
            return true;
        }
    }
}

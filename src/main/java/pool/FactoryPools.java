package pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Pools for creating lists and other objects.
 */
public final class FactoryPools {
    /**
     * Pools built here take new objects from a factory when empty and reset them on release.
     */
    private static final String TAG = "FactoryPools";

    /**
     * Resetters are used to clean up and prepare objects for re-use.
     *
     * @param <T> The type of object that can be reset.
     */
    public interface Resetter<T> {
        void reset(T object);
    }

    /**
     * Factories are responsible for creating new instances of objects for pools.
     *
     * @param <T> The type of object that  will be created.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * Only for Poolable types; objects go back unchanged on release because the no-op resetter is
     * used.
     */
    private static <T extends Poolable> Pools.Pool<T> createPool(
            Pools.Pool<T> pool, Factory<T> factory) {
        return newPool(pool, factory, FactoryPools.<T>getNoOpResetter());
    }

    private static <T> Pools.Pool<T> newPool(Pools.Pool<T> pool, Factory<T> factory,
                                          Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * The unchecked cast holds because the shared resetter never reads its argument, so one
     * instance serves every type.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> getNoOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    private static final Resetter<Object> NO_OP_RESETTER =
            // Resetter that leaves objects unchanged.
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /**
     * Implemented by pooled objects to expose the state that the pool updates
     * when they are acquired or released.
     */
    public interface Poolable {
        PoolState getPoolState();
    }

    public static <T extends Poolable> Pools.Pool<T> simplePool(int size, Factory<T> factory) {
        return createPool(new Pools.SimplePool<T>(size), factory);
    }

    /**
     * Keeps at most 20 idle lists; lists released beyond that are dropped.
     */
    public static <T> Pools.Pool<List<T>> listPool() {
        return listPoolOfSize(20);
    }

    /**
     * Released lists are cleared, so every acquired list starts empty. SimplePool rejects a size
     * of zero or less.
     */
    public static <T> Pools.Pool<List<T>> listPoolOfSize(int size) {
        return newPool(
                new Pools.SimplePool<List<T>>(size),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> list) {
                        list.clear();
                    }
                });
    }

    /**
     * Pool that creates objects with a factory when it is empty and resets them on release.
     *
     * @param <T> The type of object to be pooled.
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        private final Pools.Pool<T> pool;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty pool falls back to the factory, so acquire returns null only if the factory
            // does.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    // The message is built but not written to the log.
                    new StringBuilder().append("Created new ").append(result.getClass());
                }
            }
            // Fresh and recycled objects alike are marked as out of the pool.
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().setInPool(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The flag is set and the object reset before the underlying pool is asked, so both
            // happen even when a full pool refuses it and false is returned.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().setInPool(true);
            }
            resetter.reset(instance);

            return pool.release(instance);
        }
    }
}

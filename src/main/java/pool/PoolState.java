package pool;

/**
 * Whether a pooled object is idle in its pool; FactoryPools sets it on acquire and release.
 */
public class PoolState {
    private boolean inPool;

    public void setInPool(boolean inPool) {
        this.inPool = inPool;
    }
}

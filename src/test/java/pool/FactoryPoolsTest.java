/*
 * Checks that a one-slot list pool hands back a released list emptied and refuses a release once
 * its slot is full.
 */
package pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {
    @Test
    public void releasedListsComeBackClearedAndFullPoolsRefuse() {
        Pools.Pool<List<String>> pool = FactoryPools.listPoolOfSize(1);
        List<String> first = pool.acquire();
        first.add("a");
        assertTrue(pool.release(first));
        List<String> again = pool.acquire();
        assertSame(first, again);
        assertTrue(again.isEmpty());
        // The pool is empty here, so acquire must give a list other than first.
        List<String> other = pool.acquire();
        assertNotSame(first, other);
        assertTrue(pool.release(first));
        // first fills the single slot again, so releasing other is refused.
        assertFalse(pool.release(other));
    }
}

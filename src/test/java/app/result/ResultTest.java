/*
 * Unit tests for SynchronizedLazy, Pair, Failure and ResultUtils. An initializer that throws
 * leaves the lazy uninitialized so the next read retries; Pair and Failure compare by value;
 * exceptionOrNull unwraps only Failure.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ResultTest {
    @Test
    public void lazyComputesOnceAndRetriesAfterAThrow() {
        int[] calls = {0};
        SynchronizedLazy lazy = new SynchronizedLazy(() -> {
            // The first call throws; the second returns "value2", which is then cached.
            if (++calls[0] == 1) throw new IllegalStateException("first try");
            return "value" + calls[0];
        });
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("value2", lazy.getValue());
        assertEquals("value2", lazy.getValue());
        // Two calls in all: the one that failed and the one whose value was kept.
        assertEquals(2, calls[0]);
    }

    @Test
    public void pairAndFailureCompareByValue() {
        assertEquals(new Pair(1, null), new Pair(1, null));
        assertNotEquals(new Pair(1, 2), new Pair(1, 3));
        // 33 equals 31 * 1 + 2, the first hash times 31 plus the second, for small Integers.
        assertEquals(33, new Pair(1, 2).hashCode());
        IllegalStateException error = new IllegalStateException();
        assertEquals(new Failure(error), new Failure(error));
        assertEquals(error.hashCode(), new Failure(error).hashCode());
        // Distinct exception objects make the Failures unequal, because these exceptions compare
        // by identity.
        assertNotEquals(new Failure(error), new Failure(new IllegalStateException()));
        assertThrows(NullPointerException.class, () -> new Failure(null));
    }

    @Test
    public void exceptionOrNullUnwrapsOnlyFailures() {
        IllegalStateException error = new IllegalStateException();
        assertSame(error, ResultUtils.exceptionOrNull(new Failure(error)));
        // A bare exception that is not wrapped in Failure yields null.
        assertNull(ResultUtils.exceptionOrNull(error));
    }
}

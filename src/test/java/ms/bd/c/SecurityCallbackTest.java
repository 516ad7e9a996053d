/*
 * Runs one Robolectric test asserting that a new c, called as a(0, 0L, "", null), returns the
 * string "6.1.7".
 */
package ms.bd.c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityCallbackTest {

    @Test
    public void answersTheAppVersionName() throws Throwable {
        assertEquals("6.1.7", new c().a(0, 0L, "", null));
    }
}

/*
 * Checks that the Robolectric application is MainApplication with GlobalContext holding that same
 * instance, and drives ScreenChannel through FlutterHost to see that isScreenStatus follows the
 * orientation set by host.turn.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.MainApplication;
import app.host.FlutterHost;

import com.quavatro.ingkee.base.utils.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScreenPluginTest {
    @Test
    public void theAppStartsWithItsGlobalContextSet() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertSame(RuntimeEnvironment.getApplication(), GlobalContext.getAppContext());
    }

    @Test
    public void isScreenStatusAnswersTheOrientation() {
        FlutterHost host = new FlutterHost();
        // Before any turn the answer is 0; "land" makes it 1 and "port" makes it 0 again.
        assertEquals(0, host.call("ScreenChannel", "isScreenStatus", Collections.emptyMap()).value);
        host.turn("land");
        assertEquals(1, host.call("ScreenChannel", "isScreenStatus", Collections.emptyMap()).value);
        host.turn("port");
        // Null arguments get the same answer as an empty map.
        assertEquals(0, host.call("ScreenChannel", "isScreenStatus", null).value);
    }

    @Test
    public void anotherMethodIsLeftUnanswered() {
        // kind stays null when the channel gives no reply to an unknown method.
        assertNull(new FlutterHost().call("ScreenChannel", "other", null).kind);
    }
}

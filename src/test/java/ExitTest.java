import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit ends the MIDlet, so it has a JVM of its own.
 */
public class ExitTest {

    @Test
    public void exitThanksThePlayerThenDestroysTheMidlet() throws Exception {
        GameHarness.start();
        GameHarness.open(6);
        GameHarness.frames(18);
        assertEquals(8, GameHarness.state());
        assertSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
        // The last frame destroys the MIDlet, so no paint follows it to wait for.
        GameHarness.logic();
        assertFalse(GameHarness.game.running);
        assertTrue(MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);
    }
}

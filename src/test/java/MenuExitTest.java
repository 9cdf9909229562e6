/*
 * Starts the MIDlet, moves the highlight from entry 0 back to the last entry with -1 and confirms
 * it. It then waits until MicroEmulator no longer reports the game as the current MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start("--rms", "memory");
        Phone.key(-1);
        Phone.key(-5);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.app);
        assertNotSame(Phone.app, MIDletBridge.getCurrentMIDlet());
    }
}

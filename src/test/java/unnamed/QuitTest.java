/*
 * Checks that choosing the last main-menu entry ends the MIDlet, seen through its emulator context
 * becoming null.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static unnamed.Emulator.*;

import Engine.Midlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J16: the last main-menu entry ends the MIDlet. */
public class QuitTest {

    @Test
    public void lastEntryEndsTheMidlet() {
        startAtMainMenu();
        // UP from entry 0 wraps to the last entry, quit.
        action(Canvas.UP);
        assertSame(canvas, current());
        assertNotNull(MIDletBridge.getMIDletContext(Midlet.instance));
        confirm();
        waitFor("the MIDlet ended", () -> MIDletBridge.getMIDletContext(Midlet.instance) == null);
    }
}

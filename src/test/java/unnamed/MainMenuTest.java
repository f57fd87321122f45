/*
 * Drives the main menu through the shared emulator. One MIDlet and one canvas serve every test, so
 * the class setup waits for the menu, and each test begins by waiting out any screen switch and
 * resetting the selection. The tests then press keys as the host would and check the menu's state
 * numbers, its private cursor fields, drawn pixels, the forms it opens and the sound record it
 * stores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J1 start, J2 main menu, J14 about and help, J15 sound settings, J17 pause and resume. */
public class MainMenuTest {

    static MainMenu menu;

    @BeforeClass
    public static void startWithoutKeys() {
        // No key is pressed: the logos fade out by themselves and the main menu follows.
        start();
        waitForScreen(canvas.mainMenu);
        menu = canvas.mainMenu;
    }

    @Before
    public void backAtTheMainMenu() {
        // Test order is not fixed, so this puts the cursor back at entry 0, which the cursor test
        // checks first.
        waitIdle();
        menu.resetSelection();
    }

    @Test
    public void startShowsTheLogoThenTheMainMenu() {
        assertEquals(1, canvas.splashScreen.logoCount);
        assertTrue(canvas.splashScreen.finished);
        assertSame(menu, screen());
    }

    @Test
    public void mainMenuCursorWrapsOverSixEntriesAndOpensTheModeList() {
        assertEquals(0, intField(menu, "cursor"));
        // From 0, UP wraps to 5; six DOWNs then pass 0 to 5 and land on 5 again, and a seventh
        // wraps to 0.
        action(Canvas.UP);
        assertEquals(5, intField(menu, "cursor"));
        for (int i = 0; i < 6; i++) {
            action(Canvas.DOWN);
        }
        assertEquals(5, intField(menu, "cursor"));
        action(Canvas.DOWN);
        assertEquals(0, intField(menu, "cursor"));

        // Entry 0 shows the three-entry list, drawn as a panel in the middle of the screen.
        press(LEFT_SOFT);
        assertEquals(6, menu.state);
        Image shot = Image.createImage(128, 160);
        int[] pixel = new int[1];
        // The canvas skips a paint while the timer's own paint runs, so this draws until one lands.
        waitFor("the list panel drawn", () -> {
            canvas.paint(shot.getGraphics());
            shot.getRGB(pixel, 0, 1, 32, 80, 1, 1);
            // The pixel at (32, 80) lies inside the list panel and must carry its colour.
            return (pixel[0] & 0xFFFFFF) == 0xAD6173;
        });
        // UP from entry 0 wraps to entry 2, the back entry, which returns to menu state 4.
        action(Canvas.UP);
        assertEquals(2, intField(menu, "selection"));
        confirm();
        assertEquals(4, menu.state);
    }

    @Test
    public void aboutAndHelpShowTheTextsOfHelpBinAndBackReturnsToTheMenu() {
        // Two DOWNs reach entry 2, the about form, whose text starts with its helpText.
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        confirm();
        waitFor("the about form", () -> current() instanceof HelpForm);
        HelpForm about = (HelpForm) current();
        String text = ((StringItem) about.get(0)).getText();
        assertTrue(text.startsWith(about.helpText));
        assertTrue(text.contains("操作说明"));
        about.commandAction(about.backCommand, about);
        waitFor("the canvas again", () -> current() == canvas);
        waitFor("the form's flag cleared", () -> !UiHelper.dirty);
        assertEquals(4, menu.state);

        action(Canvas.DOWN);
        confirm();
        waitFor("the help form", () -> current() instanceof HelpForm);
        HelpForm help = (HelpForm) current();
        assertEquals(help.gameHelp, ((StringItem) help.get(0)).getText());
        assertTrue(help.gameHelp.contains("游戏规则"));
        help.commandAction(help.backCommand, help);
        waitFor("the canvas again", () -> current() == canvas);
    }

    @Test
    public void soundSettingsAreSavedAndReadBackOnTheNextLoad() throws Exception {
        for (int i = 0; i < 4; i++) {
            action(Canvas.DOWN);
        }
        confirm();
        assertEquals(5, menu.state);
        // LEFT sets the volume to 0 here; confirming stores it, mutes the player and returns to
        // state 4.
        action(Canvas.LEFT);
        assertEquals(0, UiHelper.soundVolume);
        confirm();
        assertEquals(4, menu.state);
        assertTrue(canvas.midiPlayer.muted);
        assertEquals(0, savedVolume());

        // The right soft key puts back the value from before the visit.
        confirm();
        action(Canvas.RIGHT);
        assertEquals(9, UiHelper.soundVolume);
        press(RIGHT_SOFT);
        assertEquals(0, UiHelper.soundVolume);
        assertEquals(0, savedVolume());

        // As on a new start, the main menu reads the stored value when it loads.
        UiHelper.soundVolume = 9;
        canvas.midiPlayer.setMuted(false);
        canvas.switchScreen(canvas.mainMenu);
        waitForScreen(canvas.mainMenu);
        assertEquals(0, UiHelper.soundVolume);
        assertTrue(canvas.midiPlayer.muted);
    }

    private static int savedVolume() throws Exception {
        // Opening without create makes a missing record store throw; record 1 starts with the
        // volume, read as a big-endian int.
        RecordStore store = RecordStore.openRecordStore("avgSound", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record)).readInt();
    }

    @Test
    public void hidingTheCanvasPausesUntilTheRightSoftKey() {
        // DOWN first moves the cursor to 1, so the resume can be seen to keep it; while paused in
        // state 99 the left soft key does nothing.
        action(Canvas.DOWN);
        canvas.hideNotify();
        assertFalse(canvas.running);
        assertEquals(99, menu.state);
        canvas.showNotify();
        press(LEFT_SOFT);
        assertEquals(99, menu.state);
        press(RIGHT_SOFT);
        assertEquals(4, menu.state);
        assertEquals(1, intField(menu, "cursor"));
        assertSame(menu, screen());
    }
}

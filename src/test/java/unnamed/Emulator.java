package unnamed;

import Engine.Midlet;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the host does (MicroEmulator without a window, record stores in
 * memory) and drives its GameCanvas with key presses and releases.
 */
final class Emulator {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Engine.Midlet" });
            waitFor("the MIDlet shows its canvas", () -> Midlet.instance != null && current() instanceof GameCanvas);
            canvas = (GameCanvas) current();
        }
        return canvas;
    }

    /** Starts the MIDlet and waits, skipping the logos with a key, for the main menu. */
    static GameCanvas startAtMainMenu() {
        start();
        if (screen() == canvas.splashScreen) {
            press('5');
        }
        waitForScreen(canvas.mainMenu);
        return canvas;
    }

    /** From the main menu: a new story game, through the intro, onto the map. */
    static void newStoryGame() {
        waitForScreen(canvas.mainMenu);
        canvas.mainMenu.resetSelection();
        confirm();
        confirm();
        waitForScreen(canvas.mapScreen);
        while (intField(canvas.mapScreen, "state") == 1) {
            confirm();
        }
    }

    /** From the map: walks to the point, reads its story pages and waits for the level's puzzle. */
    static void playPoint(int point) {
        for (int i = 0; i < point; i++) {
            action(Canvas.RIGHT);
        }
        confirm();
        while (screen() == canvas.mapScreen) {
            confirm();
        }
        waitForScreen(canvas.arcadeScreen);
        waitFor("the puzzle", () -> canvas.arcadeScreen.board.hasPuzzle);
    }

    /** Walks the cursor with the arrow keys; the game's row field is the drawn column. */
    static void moveTo(PuzzleGame game, int drawnRow, int drawnCol) {
        while (game.cursorX < drawnCol) action(Canvas.RIGHT);
        while (game.cursorX > drawnCol) action(Canvas.LEFT);
        while (game.cursorY < drawnRow) action(Canvas.DOWN);
        while (game.cursorY > drawnRow) action(Canvas.UP);
    }

    /** The first cell, in reading order, that is a given or (fixed false) an open one. */
    static int[] firstCell(Board board, boolean fixed) {
        for (int i = 0; i < 81; i++) {
            if (board.cellAt((byte) (i / 9), (byte) (i % 9)).fixed == fixed) {
                return new int[] { i / 9, i % 9 };
            }
        }
        throw new AssertionError("no such cell");
    }

    static Displayable current() {
        return Display.getDisplay(Midlet.instance).getCurrent();
    }

    static GameScreen screen() {
        return GameCanvas.getCurrentScreen(canvas);
    }

    static void waitIdle() {
        waitFor("the screen switch ends", () -> screen() != null && !GameCanvas.isSwitching(canvas)
                && GameCanvas.getPendingScreenId(canvas) == -1);
    }

    static void waitForScreen(GameScreen wanted) {
        waitFor("screen " + wanted.getClass().getSimpleName(), () -> screen() == wanted
                && !GameCanvas.isSwitching(canvas) && GameCanvas.getPendingScreenId(canvas) == -1);
    }

    /** A press and a release, as the host delivers them; game keys are given as Canvas actions. */
    static void press(int key) {
        waitIdle();
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void action(int gameAction) {
        press(canvas.getKeyCode(gameAction));
    }

    static void confirm() {
        action(Canvas.FIRE);
    }

    static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i));
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 120000L;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for: " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a screen's private field, the way its paint code reads it. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int intField(Object owner, String name) {
        return ((Number) field(owner, name)).intValue();
    }

    /** Test code alone may create a purchase record, to reach what lies behind the check. */
    static void markPaid(String store) throws Exception {
        RecordStore.openRecordStore(store, true).closeRecordStore();
    }

    static void removeStore(String store) {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
        }
    }

    static boolean storeExists(String store) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(store)) {
                return true;
            }
        }
        return false;
    }
}

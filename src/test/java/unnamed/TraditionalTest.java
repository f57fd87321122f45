/*
 * Plays the traditional sudoku mode from the main menu with emulated keys, first without the
 * "paid6" purchase record and then with it. The tests run in name order on one shared menu and
 * SudokuScreen. Each ends back on the main menu in state 4, so the next one can start there.
 * toDifficulty is the common route to the difficulty choice, and c continues from the save it
 * makes itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J12 traditional mode behind its purchase check, J13 traditional play, J9 and J11 for it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TraditionalTest {

    static MainMenu menu;
    static SudokuScreen trad;

    @BeforeClass
    public static void toTheMainMenu() {
        startAtMainMenu();
        menu = canvas.mainMenu;
        trad = canvas.levelScreen;
    }

    /**
     * Resets the menu cursor so the same keys always lead to the difficulty choice, asserted as
     * state 8.
     */
    static void toDifficulty() {
        waitForScreen(menu);
        menu.resetSelection();
        confirm();
        action(Canvas.DOWN);
        confirm();
        assertEquals(8, menu.state);
    }

    /**
     * Screen states seen here: 0 playing, 2 in-game menu, 4 won, 5 lost, 7 sound settings, 8 after
     * the menu's save item.
     */
    static int state() {
        return intField(trad, "state");
    }

    @Test
    public void a_unpaidTraditionalModeEndsAtTheSmsPromptAndReturnsToTheMenu() {
        assertFalse(storeExists("paid6"));
        // Nothing saved yet: Continue shows the "no saved game" message.
        action(Canvas.DOWN);
        confirm();
        action(Canvas.DOWN);
        confirm();
        // State 7 is the message; key 5 dismisses it to state 4.
        assertEquals(7, menu.state);
        press('5');
        assertEquals(4, menu.state);

        toDifficulty();
        assertEquals(1, UiHelper.currentLevel);
        // The level wraps over 1 to 20: left from 1 gives 20, down from 20 gives 1, and right
        // steps up by one.
        action(Canvas.LEFT);
        assertEquals(20, UiHelper.currentLevel);
        action(Canvas.DOWN);
        assertEquals(1, UiHelper.currentLevel);
        action(Canvas.RIGHT);
        assertEquals(2, UiHelper.currentLevel);
        press(RIGHT_SOFT);
        // Right soft leaves the choice for state 6. The confirms that follow end at the purchase
        // prompt, state 10.
        assertEquals(6, menu.state);
        confirm();

        confirm();
        assertEquals(10, menu.state);
        // Left soft at the prompt returns to the menu without writing paid6. Its cursor is back at
        // 0, since one down gives 1.
        press(LEFT_SOFT);
        waitForScreen(menu);
        assertEquals(4, menu.state);
        assertFalse(storeExists("paid6"));
        action(Canvas.DOWN);
        assertEquals(1, intField(menu, "cursor"));

        toDifficulty();
        confirm();
        assertEquals(10, menu.state);
        // Right soft at the prompt also returns to the menu.
        press(RIGHT_SOFT);
        waitForScreen(menu);
        assertEquals(4, menu.state);
    }

    @Test
    public void b_paidTraditionalModeIsPlayedAndWon() throws Exception {
        // With the record present, the same route starts a game instead of the prompt.
        markPaid("paid6");
        toDifficulty();
        UiHelper.currentLevel = 1;
        confirm();
        waitForScreen(trad);
        waitFor("the puzzle", () -> trad.game.hasPuzzle);
        Board puzzle = trad.game.puzzle;
        // The puzzle must have exactly one solution and at most 42 given cells.
        assertEquals(1, new SudokuSolver(null, false).solve(puzzle).size());
        assertTrue(puzzle.countFilled() <= 42);

        // firstCell with false picks an empty cell; moveTo brings the cursor there so key 9 writes
        // into it.
        int[] open = firstCell(puzzle, false);
        moveTo(trad.game, open[0], open[1]);
        press('9');
        assertEquals(9, puzzle.cellAt((byte) open[0], (byte) open[1]).value);

        // These keys are expected to bring the win state 4 without the test filling the board.
        type("54188");
        waitFor("the win", () -> state() == 4);
        assertTrue(trad.game.solved);
        press('5');
        waitForScreen(menu);
        assertEquals(4, menu.state);
    }

    @Test
    public void c_timeLimitLosesAndTheMenuSavesForContinue() {
        toDifficulty();
        confirm();
        waitForScreen(trad);
        waitFor("the puzzle", () -> trad.game.hasPuzzle);

        // Save, change a cell, load: the saved board comes back.
        int[] open = firstCell(trad.game.puzzle, false);
        // Left soft opens the menu, and its third item saves. After the cell is changed, the next
        // item loads, and the cell reads 0 again.
        press(LEFT_SOFT);
        assertEquals(2, state());
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        confirm();
        assertEquals(8, state());
        press('5');
        trad.game.puzzle.cellAt((byte) open[0], (byte) open[1]).value = 5;
        action(Canvas.DOWN);
        confirm();
        assertEquals(0, state());
        assertEquals(0, trad.game.puzzle.cellAt((byte) open[0], (byte) open[1]).value);

        // Moving the start back 2400 seconds puts the elapsed time past the limit, so the screen
        // reaches the loss state 5.
        trad.game.startTime -= 2400 * 1000L;
        waitFor("the loss", () -> state() == 5);
        press('5');
        waitForScreen(menu);

        // Continue, list entry 1: the traditional save.
        menu.resetSelection();
        action(Canvas.DOWN);
        confirm();
        action(Canvas.DOWN);
        confirm();
        waitForScreen(trad);
        assertTrue(trad.game.hasPuzzle);
        assertEquals(0, state());
        // The loaded board is the saved one, not a solved one.
        assertFalse(trad.game.puzzle.isFull());

        // The menu's sound settings, then its last item quits to the main menu.
        press(LEFT_SOFT);
        // The fifth item opens sound settings. Left and confirm mute the music and return to the
        // menu, whose next item quits.
        for (int i = 0; i < 4; i++) action(Canvas.DOWN);
        confirm();
        assertEquals(7, state());
        action(Canvas.LEFT);
        confirm();
        assertEquals(2, state());
        assertTrue(canvas.midiPlayer.muted);
        action(Canvas.DOWN);
        confirm();
        waitForScreen(menu);
        assertEquals(4, menu.state);
    }
}

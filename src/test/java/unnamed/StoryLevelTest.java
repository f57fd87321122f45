/*
 * Plays story level 1 through key presses. Each test starts a new story game, reads chapter 1's
 * pages and waits for the generated puzzle. It then checks play, winning, losing on time,
 * treasures, the in-game menu with save and load, and pausing. The tests read the level's private
 * state number and the PuzzleGame behind it. The purchase record paid1 is created for only one
 * check and removed again, so the other tests meet the SMS prompt after a win.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J7 story level play, J8 treasures, J9 in-game menu, J11 continue, J17 pause in a level, J18. */
public class StoryLevelTest {

    static SudokuArcadeScreen level;

    @BeforeClass
    public static void toTheMainMenu() {
        startAtMainMenu();
        level = canvas.arcadeScreen;
    }

    /** New story game, through the intro and chapter 1's pages, into level 1. */
    @Before
    public void intoLevelOne() {
        // A test may end away from the main menu, so the next one switches back and resets the
        // selection before starting its game.
        if (screen() != canvas.mainMenu) {
            canvas.switchScreen(canvas.mainMenu);
            canvas.mainMenu.resetSelection();
        }
        newStoryGame();
        playPoint(1);
    }

    static int state() {
        return intField(level, "state");
    }

    static BoardCell cell(int drawnRow, int drawnCol) {
        // cellAt takes the drawn row, then the drawn column, matching cursorY and cursorX.
        return level.board.puzzle.cellAt((byte) drawnRow, (byte) drawnCol);
    }

    static void moveTo(int drawnRow, int drawnCol) {
        Emulator.moveTo(level.board, drawnRow, drawnCol);
    }

    static int[] firstCell(boolean fixed) {
        return Emulator.firstCell(level.board.puzzle, fixed);
    }

    static int openCells() {
        int open = 0;
        for (int i = 0; i < 81; i++) {
            if (cell(i / 9, i % 9).value == 0) open++;
        }
        return open;
    }

    @Test
    public void levelGeneratesAUniquePuzzleThatIsPlayedWithKeysAndWon() throws Exception {
        Board puzzle = level.board.puzzle;
        assertEquals(1, new SudokuSolver(null, false).solve(puzzle).size());
        // Mode 0 aims at 43 givens, and clearing may overshoot by up to six cells, hence 37 to 43.
        assertTrue(puzzle.countFilled() <= 43 && puzzle.countFilled() >= 37);

        // Twelve moves are more than the board's width, so the cursor clamps at 0, 0.
        for (int i = 0; i < 12; i++) action(Canvas.LEFT);
        for (int i = 0; i < 12; i++) action(Canvas.UP);
        assertEquals(0, level.board.cursorX);
        assertEquals(0, level.board.cursorY);

        int[] fixed = firstCell(true);
        moveTo(fixed[0], fixed[1]);
        byte given = cell(fixed[0], fixed[1]).value;
        // given % 9 + 1 is a digit other than the given, 9 becoming 1 and 4 becoming 5; key codes
        // for digits are their character codes, so '0' plus a digit is that digit's key.
        press('0' + given % 9 + 1);
        assertEquals(given, cell(fixed[0], fixed[1]).value);

        int[] open = firstCell(false);
        moveTo(open[0], open[1]);
        press('7');
        assertEquals(7, cell(open[0], open[1]).value);
        press('0');
        assertEquals(0, cell(open[0], open[1]).value);

        for (int i = 0; i < 81; i++) {
            if (!cell(i / 9, i % 9).fixed) {
                moveTo(i / 9, i % 9);
                press('0' + cell(i / 9, i % 9).solution);
            }
        }
        waitFor("the win", () -> state() == 4);
        assertTrue(level.board.solved);

        // Behind the purchase check, the win pays the level's money and opens the next point.
        markPaid("paid1");
        int money = UiHelper.cash;
        press(LEFT_SOFT);
        assertEquals(6, state());
        // The win pays levelRewards[1] and unlocks level 2, and the map then selects point 2.
        assertEquals(money + UiHelper.levelRewards[1], UiHelper.cash);
        assertTrue(UiHelper.unlockedLevels[2]);
        press('5');
        waitForScreen(canvas.mapScreen);
        assertEquals(0, intField(canvas.mapScreen, "state"));
        assertEquals(2, intField(canvas.mapScreen, "selectedMapIndex"));
        // Without this record, the other tests reach the SMS prompt after a win.
        removeStore("paid1");
    }

    @Test
    public void runningPastTheTimeLimitLosesTwentyAndReturnsToTheMap() {
        UiHelper.cash = 50;
        // Moving the start back 1201 s passes the 1200 s limit; the loss takes 20 of the 50 money.
        level.board.startTime -= 1201 * 1000L;
        waitFor("the loss", () -> state() == 5);
        press('5');
        assertEquals(30, UiHelper.cash);
        waitForScreen(canvas.mapScreen);
        assertEquals(0, intField(canvas.mapScreen, "state"));
    }

    @Test
    public void solveAllKeysFillEveryOpenCellAndWin() {
        type("54188");
        for (int i = 0; i < 81; i++) {
            assertEquals(cell(i / 9, i % 9).solution, cell(i / 9, i % 9).value);
        }
        waitFor("the win", () -> state() == 4);
        // With no paid1 record, the right soft key on the win screen leads to the SMS prompt,
        // state 10, and pressed again to the main menu.
        press(RIGHT_SOFT);
        assertEquals(10, state());
        press(RIGHT_SOFT);
        waitForScreen(canvas.mainMenu);
    }

    /** Opens the treasure panel with '#', picks a treasure and uses it. */
    static void useTreasure(int index) {
        press('#');
        // State 1 is the treasure panel; RIGHT steps treasureIndex on to the wanted one.
        assertEquals(1, state());
        while (intField(level, "treasureIndex") != index) action(Canvas.RIGHT);
        confirm();
    }

    @Test
    public void treasuresTakeEffectAndSpendOrRefundTheirCharges() {
        for (int i = 0; i < 9; i++) UiHelper.treasureCounts[i] = 1;

        // 0 and 3 give back 5 and 10 percent of the 1200 s limit.
        level.board.startTime -= 300 * 1000L;
        long before = level.board.getTime();
        // 300 s have passed; treasure 0 gives back 1200 * 10 * 5 = 60000 ms, and treasure 3 a
        // further 120000 ms.
        useTreasure(0);
        assertEquals(0, state());
        assertEquals(before - 60000, level.board.getTime(), 1000);
        useTreasure(3);
        assertEquals(before - 180000, level.board.getTime(), 1000);
        assertEquals(0, UiHelper.treasureCounts[0] + UiHelper.treasureCounts[3]);

        // 1 fills one empty cell.
        int open = openCells();
        useTreasure(1);
        assertEquals(open - 1, openCells());
        assertEquals(0, UiHelper.treasureCounts[1]);

        // 2 fills the cursor cell, and is refunded on a given cell.
        int[] fixed = firstCell(true);
        moveTo(fixed[0], fixed[1]);
        // The cursor is on a given, so treasure 2 has nothing to fill and its charge stays at 1.
        useTreasure(2);
        assertEquals(1, UiHelper.treasureCounts[2]);
        int[] free = null;
        for (int i = 0; i < 81 && free == null; i++) {
            if (cell(i / 9, i % 9).value == 0) free = new int[] { i / 9, i % 9 };
        }
        moveTo(free[0], free[1]);
        useTreasure(2);
        assertEquals(cell(free[0], free[1]).solution, cell(free[0], free[1]).value);
        assertEquals(0, UiHelper.treasureCounts[2]);

        // 4 corrects a wrong entry and puts the cursor on it.
        for (int i = 0; i < 81; i++) {
            // The last open cell off the diagonal is chosen so that row and column differ, and the
            // check on cursorX and cursorY would catch them swapped.
            if (cell(i / 9, i % 9).value == 0 && i / 9 != i % 9) free = new int[] { i / 9, i % 9 };
        }
        moveTo(free[0], free[1]);
        // This enters a wrong digit, then moves the cursor to the far corner so that treasure 4
        // must move it back.
        press('0' + cell(free[0], free[1]).solution % 9 + 1);
        moveTo(free[0] == 0 ? 8 : 0, free[1] == 0 ? 8 : 0);
        useTreasure(4);
        assertEquals(cell(free[0], free[1]).solution, cell(free[0], free[1]).value);
        assertEquals(free[1], level.board.cursorX);
        assertEquals(free[0], level.board.cursorY);

        // 7 turns on conflict marking once; a second use is refunded.
        useTreasure(7);
        assertTrue(level.board.markConflicts);
        UiHelper.treasureCounts[7] = 1;
        useTreasure(7);
        assertEquals(1, UiHelper.treasureCounts[7]);
        for (int i = 0; i < 81; i++) {
            if (cell(i / 9, i % 9).value == 0) free = new int[] { i / 9, i % 9 };
        }
        moveTo(free[0], free[1]);
        // peer becomes the first other column in the row that holds a value; typing that value
        // must mark the peer as a conflict.
        int peer = 0;
        while (peer == free[1] || cell(free[0], peer).value == 0) peer++;
        press('0' + cell(free[0], peer).value);
        assertNotNull(level.board.conflicts);
        assertTrue(level.board.conflicts.contains(new Cell((byte) free[0], (byte) peer)));
        press('0');
        assertNull(level.board.conflicts);

        // 8 shows the wrong entries until the next key.
        useTreasure(8);
        // State 3 shows the wrong entries until any key returns to state 0.
        assertEquals(3, state());
        press('5');
        assertEquals(0, state());
        assertEquals(0, UiHelper.treasureCounts[8]);

        // 5 and 6 each make a new puzzle once a level; a second use is refused and refunded.
        Board old = level.board.puzzle;
        useTreasure(5);
        waitFor("the new puzzle", () -> level.board.hasPuzzle && level.board.puzzle != old);
        UiHelper.treasureCounts[5] = 1;
        useTreasure(5);
        // A second use of 5 on the same level is refused: itemAlreadyUsed is set and the charge is
        // refunded, and confirm clears the flag.
        assertTrue(level.itemAlreadyUsed);
        assertEquals(1, UiHelper.treasureCounts[5]);
        confirm();
        assertFalse(level.itemAlreadyUsed);
        press(RIGHT_SOFT);
        Board second = level.board.puzzle;
        // Treasure 6 still makes a new puzzle on this level after 5 was used.
        useTreasure(6);
        waitFor("the new puzzle", () -> level.board.hasPuzzle && level.board.puzzle != second);
        assertEquals(0, UiHelper.treasureCounts[6]);

        // With no charge left, nothing happens.
        useTreasure(8);
        // Treasure 8's charge was spent, so the panel stays open in state 1.
        assertEquals(1, state());
        press(RIGHT_SOFT);
        assertEquals(0, state());
    }

    @Test
    public void inGameMenuSavesLoadsAndContinueLoadsFromTheMainMenu() {
        // Removing the save store makes the load entry find nothing.
        removeStore("arcadegird");
        press(LEFT_SOFT);
        assertEquals(2, state());

        // Load with nothing saved shows the "no saved game" message.
        for (int i = 0; i < 3; i++) action(Canvas.DOWN);
        // Three DOWNs from entry 0 reached entry 3, load; state 8 shows the no-save message.
        confirm();
        assertEquals(8, state());
        assertEquals(GameData.messages[0], level.message);
        press('5');
        assertEquals(2, state());

        // Help opens the help form; its Back returns to the level.
        action(Canvas.UP);
        // Two UPs from entry 3 reach entry 1, help.
        action(Canvas.UP);
        confirm();
        waitFor("the help form", () -> current() instanceof HelpForm);
        HelpForm help = (HelpForm) current();
        help.commandAction(help.backCommand, help);
        waitFor("the canvas again", () -> current() == canvas);

        int[] open = firstCell(false);
        // One DOWN reaches entry 2, save; changing a saved cell and then loading puts its 0 back.
        action(Canvas.DOWN);
        confirm();
        assertEquals(8, state());
        assertEquals("游戏保存成功", level.message);
        press('5');
        cell(open[0], open[1]).value = 3;
        action(Canvas.DOWN);
        confirm();
        assertEquals(0, state());
        assertEquals(0, cell(open[0], open[1]).value);

        // Sound settings, then resume, then quit to the main menu.
        press(LEFT_SOFT);
        // Entry 4 opens sound settings in state 7; the right soft key leaves them, and four UPs
        // from 4 reach entry 0, continue.
        for (int i = 0; i < 4; i++) action(Canvas.DOWN);
        confirm();
        assertEquals(7, state());
        press(RIGHT_SOFT);
        assertEquals(2, state());
        action(Canvas.UP);
        action(Canvas.UP);
        action(Canvas.UP);
        action(Canvas.UP);
        confirm();
        assertEquals(0, state());
        press(LEFT_SOFT);
        // UP from entry 0 wraps to entry 5, quit, which goes to the main menu.
        action(Canvas.UP);
        confirm();
        waitForScreen(canvas.mainMenu);

        // Continue, list entry 0: the story save.
        action(Canvas.DOWN);
        // Main-menu entry 1 opens the mode list, whose entry 0 loads the story save into level 1.
        confirm();
        confirm();
        waitForScreen(level);
        assertTrue(level.board.hasPuzzle);
        assertTrue(level.board.puzzle.cellAt((byte) open[0], (byte) open[1]).value == 0);
        assertEquals(1, level.currentLevel);
    }

    @Test
    public void hidingTheCanvasPausesTheLevelAndItsTimer() throws Exception {
        canvas.hideNotify();
        assertEquals(99, state());
        long paused = level.board.getTime();
        // While paused in state 99 the time does not advance; showNotify alone does not resume,
        // but the right soft key does.
        Thread.sleep(1500);
        canvas.showNotify();
        assertEquals(99, state());
        press(RIGHT_SOFT);
        assertEquals(0, state());
        assertEquals(paused, level.board.getTime(), 300);
        assertSame(level, screen());
        assertNotEquals(0, level.board.startTime);
    }
}

/*
 * Wins a story level, then checks what follows it. Without a purchase record, the next step is the
 * SMS prompt, state 10. With one, the last level leads through the all-cleared screen to a main
 * menu with progress reset.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J10: after a won story level, the purchase check for the next one. */
public class NextLevelTest {

    static SudokuArcadeScreen level;

    @BeforeClass
    public static void toTheMainMenu() {
        startAtMainMenu();
        level = canvas.arcadeScreen;
    }

    @Before
    public void newStoryGameOnTheMap() {
        newStoryGame();
    }

    static int state() {
        return intField(level, "state");
    }

    /** Walks to the map point, reads its pages and wins its level with the solve-all keys. */
    static void winLevel(int point) {
        playPoint(point);
        // Typing 54188 on the level finishes it, and the wait holds until state 4, the win screen.
        type("54188");
        waitFor("the win", () -> state() == 4);
    }

    @Test
    public void unpaidNextLevelShowsTheSmsPromptAndBothKeysReturnToTheMainMenu() {
        winLevel(1);
        int money = UiHelper.cash;
        press('5');
        assertEquals(10, state());
        assertTrue(UiHelper.dirty);
        press(LEFT_SOFT);
        waitForScreen(canvas.mainMenu);
        assertEquals(4, canvas.mainMenu.state);
        // Leaving the prompt pays nothing, unlocks nothing and creates no purchase record.
        assertEquals(money, UiHelper.cash);
        assertFalse(UiHelper.unlockedLevels[2]);
        assertFalse(storeExists("paid1"));

        newStoryGame();
        winLevel(1);
        press('5');
        assertEquals(10, state());
        press(RIGHT_SOFT);
        waitForScreen(canvas.mainMenu);
        assertEquals(4, canvas.mainMenu.state);
    }

    @Test
    public void paidLastLevelShowsTheAllClearedScreenThenTheMainMenuWithProgressReset() throws Exception {
        // Everything unlocked and a treasure count of 4 make the reset visible in the final
        // checks.
        for (int i = 0; i < 6; i++) UiHelper.unlockedLevels[i] = true;
        UiHelper.treasureCounts[0] = 4;
        // With the paid5 record present, the win goes on to state 6 instead of the prompt.
        markPaid("paid5");
        winLevel(5);
        press('5');
        assertEquals(6, state());
        press('5');
        assertEquals(9, state());
        press('5');
        waitForScreen(canvas.mainMenu);
        assertEquals(4, canvas.mainMenu.state);
        assertArrayEquals(new boolean[] { true, true, false, false, false, false }, UiHelper.unlockedLevels);
        assertEquals(100, UiHelper.cash);
        assertEquals(0, UiHelper.treasureCounts[0]);
    }
}

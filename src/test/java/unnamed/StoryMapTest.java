/*
 * Drives the story map screen through emulated key presses and checks its private fields, read by
 * name through intField and field, after each step. All tests share one MapScreen and one run from
 * the main menu, and they run in name order. Each test therefore starts where the one before it
 * stopped: j3 reaches the map at point 0, j4 returns there, and j5 and j6 build on that. j6b
 * checks text wrapping on its own.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J3 new story game, J4 the map, J5 the shop, J6 the story pages; in this order, as a user goes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryMapTest {

    /**
     * Set once in toTheMainMenu and shared by every test.
     */
    static MapScreen map;

    @BeforeClass
    public static void toTheMainMenu() {
        startAtMainMenu();
        map = canvas.mapScreen;
    }

    /**
     * Map states as the tests assert them: 1 intro dialog, 0 map, 2 story or message pages, 3
     * shop.
     */
    static int state() {
        return intField(map, "state");
    }

    static int point() {
        return intField(map, "selectedMapIndex");
    }

    @Test
    public void j3NewStoryGameResetsProgressAndPagesTheIntroFourLinesAtATime() {
        // Seeds progress so the reset shows: after a new game only levels 0 and 1 are unlocked,
        // cash is 100 and treasure counts are cleared.
        UiHelper.unlockedLevels[4] = true;
        UiHelper.cash = 7;
        UiHelper.treasureCounts[2] = 3;
        confirm();
        confirm();
        waitForScreen(map);
        assertEquals(1, state());
        assertArrayEquals(new boolean[] { true, true, false, false, false, false }, UiHelper.unlockedLevels);
        assertEquals(100, UiHelper.cash);
        assertEquals(0, UiHelper.treasureCounts[2]);

        int lines = ((Vector) field(map, "dialogLines")).size();
        // Intro pages hold four lines, rounded up, so 9 lines give (9+3)/4 = 3 pages. The loop
        // confirms pages-1 times, each advancing pageIndex while state stays 1. The last confirm
        // leaves for the map.
        int pages = (lines + 3) / 4;
        for (int page = 1; page < pages; page++) {
            confirm();
            assertEquals(page, intField(map, "pageIndex"));
            assertEquals(1, state());
        }
        confirm();
        assertEquals(0, state());
    }

    @Test
    public void j4MapPointsWrapLockedPointsShowTheirMessageAndBackLeavesTheMap() {
        // There are six points, 0 to 5: left from 0 wraps to 5 and right from 5 wraps to 0.
        assertEquals(0, point());
        action(Canvas.LEFT);
        assertEquals(5, point());
        action(Canvas.RIGHT);
        assertEquals(0, point());
        action(Canvas.RIGHT);
        action(Canvas.RIGHT);
        assertEquals(2, point());

        // Point 2 is still locked after a new game, so confirming shows a message page with
        // chapterIndex 6 instead of a story. One more confirm returns to the map.
        confirm();
        assertEquals(2, state());
        assertEquals(6, intField(map, "chapterIndex"));
        assertEquals("等级不够，暂时无法进入", String.join("", (Vector<String>) field(map, "pageLines")));
        confirm();
        assertEquals(0, state());
        assertSame(map, screen());

        // Right soft leaves the map for the main menu in state 4.
        press(RIGHT_SOFT);
        waitForScreen(canvas.mainMenu);
        assertEquals(4, canvas.mainMenu.state);

        // A new story game starts again with the intro.
        confirm();
        confirm();
        waitForScreen(map);
        assertEquals(1, state());
        // Confirms through however many intro pages there are, leaving the map at point 0 for j5.
        while (state() == 1) {
            confirm();
        }
        assertEquals(0, point());
    }

    @Test
    public void j5ShopBuysWithinMoneyAndTheNineItemCap() {
        // Point 0 opens the shop (state 3), where the selection wraps over nine items, 0 to 8.
        assertEquals(0, point());
        confirm();
        assertEquals(3, state());
        action(Canvas.LEFT);
        assertEquals(8, intField(map, "selectedItem"));
        action(Canvas.RIGHT);
        assertEquals(0, intField(map, "selectedItem"));
        action(Canvas.RIGHT);
        assertEquals(1, intField(map, "selectedItem"));

        // Three buys on item 1. With enough cash, the count goes 0 to 1 and cash drops by the
        // price. With one less than the price, nothing changes. With the count already 9, nothing
        // is bought even with 1000 cash.
        UiHelper.cash = 100;
        confirm();
        assertEquals(1, UiHelper.treasureCounts[1]);
        assertEquals(100 - GameData.itemPrices[1], UiHelper.cash);

        UiHelper.cash = GameData.itemPrices[1] - 1;
        confirm();
        assertEquals(1, UiHelper.treasureCounts[1]);
        assertEquals(GameData.itemPrices[1] - 1, UiHelper.cash);

        UiHelper.treasureCounts[1] = 9;
        UiHelper.cash = 1000;
        confirm();
        assertEquals(9, UiHelper.treasureCounts[1]);
        assertEquals(1000, UiHelper.cash);

        // Right soft closes the shop back to the map.
        press(RIGHT_SOFT);
        assertEquals(0, state());
    }

    @Test
    public void j6StoryPagesShowEachTextOfTheChapterThenStartItsLevel() {
        // Point 1 was unlocked by the new game and opens chapter 1.
        action(Canvas.RIGHT);
        assertEquals(1, point());
        confirm();
        assertEquals(2, state());
        assertEquals(1, intField(map, "chapterIndex"));
        String[] texts = GameData.storyTexts[1];
        for (int text = 0; text < texts.length; text++) {
            assertEquals(text, intField(map, "textIndex"));
            Vector lines = (Vector) field(map, "pageLines");
            assertEquals(texts[text], String.join("", (Vector<String>) lines));
            // Story pages hold three lines, rounded up, so 7 lines give (7+2)/3 = 3 pages. After a
            // text's last page the next text starts at page 0. After the last text the level
            // starts on the arcade screen.
            int pages = (lines.size() + 2) / 3;
            for (int page = 0; page < pages; page++) {
                assertEquals(page, intField(map, "pageIndex"));
                confirm();
            }
        }
        waitForScreen(canvas.arcadeScreen);
        assertEquals(1, canvas.arcadeScreen.currentLevel);
    }

    @Test
    public void j6bPageLinesKeepToTheirWidthAlsoWhenANewlineEndsThem() {
        // The text before the newline is one pixel too wide for the width.
        String line = "澄云学院的女孩";
        // Every piece wrapText returns, including the text cut before the newline and the
        // character after it, must fit within this width.
        int width = GameCanvas.textFont.stringWidth(line) - 1;
        for (Object wrapped : DigitRenderer.wrapText(line + "\n云", width, "")) {
            assertTrue(GameCanvas.textFont.stringWidth((String) wrapped) <= width);
        }
    }
}

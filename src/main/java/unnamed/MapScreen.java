/*
 * Runs a map screen as a small state machine held in state: 0 is the map with a bobbing cursor
 * over six locations, 1 the intro dialog, 2 story pages, 3 the shop and 99 the pause screen.
 * update only advances the tick counter and the bob offset. handleKey moves between states, spends
 * the shared UiHelper cash and treasure counts, and hands control to the canvas's main menu or
 * arcade screen. paint calls one drawing routine per state. loadResources has to run before paint
 * or handleKey, and initState before the first paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*   
 * 模式: 
 * 0.显示地图 
 * 1.显示消息框 
 * 2.显示关卡剧情 
 * 3.显示商店 
 * 99.暂停
 */
/**
 * 地图场景：地图选择、剧情对话与商店
 */
public final class MapScreen extends GameScreen {

    /**
     * Runs the intro only while UiHelper.showIntro is true. It sets the cash to 100, clears every
     * treasure count and shows the intro text in state 1. Clearing the flag afterwards makes
     * later calls open straight on the map.
     */
    public final void initState() {
        if (UiHelper.showIntro) {
            UiHelper.cash = 100;
            for (int i = 0; i < UiHelper.treasureCounts.length; i++) {
                UiHelper.treasureCounts[i] = 0;
            }
            state = 1;
            // Wrapped at width 96 to fit drawDialog's box, which shows four lines per page.
            dialogLines = DigitRenderer.wrapText("我叫智野，是名自信并且机智过人的高中生。前些日子闲逛在公园与“澄云”学院一个叫小陵的可爱女孩玩一种她们院校非常风靡的数字游戏，可惜最后没有解出其中的奥妙觉得非常尴尬。通过几天的努力，我终于掌握些诀窍。于是决定去小陵的学校“澄云”这所传言美女云集但校规森严的女子高等院校去会会那帮高傲的女孩们。在这所院校商店大叔的帮助下，我以送货员的身分成功的潜入进来，开始了猎捕行动。", 96, "");
            UiHelper.showIntro = false;
            UiHelper.resetUnlocks();
        } else {
            state = 0;
        }
        // Both branches end by resetting paging and selection, so the map opens on location 0 with
        // the cursor at that location's raw map point.
        pageIndex = 0;
        selectedMapIndex = 0;
        selectedItem = 0;
        cursorX = GameData.mapPointX[selectedMapIndex];
        cursorY = GameData.mapPointY[selectedMapIndex];
        bobOffset = 0;
        tickCounter = 0;
        textIndex = 0;
    }

    
    /**
     * Loads the twelve images that paint and its drawing routines use. The map keys also read
     * mapCursor's size to place the cursor.
     */
    public final void loadResources() {
        dialogFrameA = UiHelper.loadImage("db2.png");
        dialogFrameB = UiHelper.loadImage("db3.png");
        mapBackground = UiHelper.loadImage("map_back.png");
        mapCursor = UiHelper.loadImage("map_cursor.png");
        smallPortrait = UiHelper.loadImage("portrait_small.png");
        treasureIcons = UiHelper.loadImage("treasures.png");
        treasureCursor = UiHelper.loadImage("treasure_cursor.png");
        asciiFont = UiHelper.loadImage("ascii.png");
        mapText = UiHelper.loadImage("map_text.png");
        treasureBox = UiHelper.loadImage("treasure_box.png");
        treasureNameImage = UiHelper.loadImage("treasurename.png");
        buttonText = UiHelper.loadImage("button_text.png");
    }

    private Image asciiFont;
    private Image buttonText;
    private Image dialogFrameA;
    private Image dialogFrameB;
    private Image mapBackground;
    private Image mapCursor;
    private Image mapText;
    private Image smallPortrait;
    private Image treasureIcons;
    private Image treasureBox;
    private Image treasureCursor;
    private Image treasureNameImage;
    /**
     * Page number within the current line vector: state 2 shows three lines per page, state 1
     * shows four.
     */
    private int pageIndex = 0;
    /**
     * Index of the current entry in GameData.storyTexts[chapterIndex]; it advances each time a
     * text's pages run out.
     */
    private int textIndex;
    /**
     * Chapter being read: the selected location, or 6 for the locked-location notice.
     */
    private int chapterIndex;
    private int tickCounter;
    private int selectedItem;
    /**
     * State to return to when leaving pause; pause stores it before switching to 99.
     */
    public int previousState = 0;
    /**
     * Starts at 1, so drawDialog would read dialogLines on the first paint unless initState has
     * set them or changed the state.
     */
    private int state = 1;
    /**
     * Vertical cursor offset in the range -3 to 3, set each tick in state 0.
     */
    private int bobOffset;
    /**
     * Top-left position of the map cursor image, before bobOffset is added to the y value.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Wrapped lines of the current story text or locked notice, paged by drawStoryPage.
     */
    private Vector pageLines;
    private Vector dialogLines;
    /**
     * Wrapped description of the selected shop item, refreshed whenever selectedItem changes.
     */
    private Vector shopLines;

    /**
     * Images stay null until loadResources runs, and the three line vectors stay null until
     * initState or a key handler fills them.
     */
    public MapScreen() {
        dialogFrameA = null;
        dialogFrameB = null;
        mapBackground = null;
        mapCursor = null;
        smallPortrait = null;
        treasureIcons = null;
        treasureCursor = null;
        asciiFont = null;
        mapText = null;
        treasureNameImage = null;
        treasureBox = null;
        buttonText = null;
        selectedMapIndex = 0;
        selectedItem = 0;
        cursorX = GameData.mapPointX[selectedMapIndex];
        cursorY = GameData.mapPointY[selectedMapIndex];
        bobOffset = 0;
        tickCounter = 0;
        chapterIndex = 0;
        textIndex = 0;
        dialogLines = null;
        pageLines = null;
        shopLines = null;
    }

    public final void update() {
        // The counter wraps to 0 after passing 0x10000, so it stays bounded; at the wrap the bob
        // phase jumps once.
        tickCounter++;
        if (tickCounter > 0x10000) {
            tickCounter = 0;
        }
        switch (state) {
        case 0: {
            // 地图光标上下浮动
            int phase;
            // tick % 13 gives 0 to 12, and values above 6 fold to 12 - phase, giving a triangle
            // wave 0..6..0. For example, tick 20 gives 7, which folds to 5, so bobOffset is 2;
            // across a cycle the offset runs from -3 to 3 and back.
            if (((phase = tickCounter % 13)) > 6) {
                phase = 12 - phase;
            }
            bobOffset = phase - 3;
            break;
        }
        // The other states change nothing per tick; they react only to keys.
        case 1: {
            break;
        }
        case 2: {
            break;
        }
        case 3: {
            break;
        }
        case 99: {
            break;
        }
        }
    }

    /**
     * Only the image references are dropped; state, selections and line vectors are kept, so after
     * loadResources the screen resumes where it was.
     */
    public final void unload() {
        dialogFrameA = null;
        dialogFrameB = null;
        mapBackground = null;
        mapCursor = null;
        smallPortrait = null;
        treasureIcons = null;
        treasureCursor = null;
        asciiFont = null;
        mapText = null;
        treasureNameImage = null;
        treasureBox = null;
        buttonText = null;
    }

    /**
     * Unlike the map keys, this places the cursor at a fixed offset of 10 left and 12 up. For a
     * point at (50, 60), the cursor goes to (40, 48).
     */
    public final void setSelectedIndex(int index) {
        selectedMapIndex = index;
        cursorX = ((GameData.mapPointX[selectedMapIndex] - 10));
        cursorY = ((GameData.mapPointY[selectedMapIndex] - 12));
    }

    private void drawStoryPage(Graphics graphics) {
        DigitRenderer.drawClippedImage(graphics, mapBackground, 0, 0, 0, 0, 128, 160);
        int portrait;
        // Chapter 6 is the locked notice, which has no portrait row, so -1 marks it portrait-less.
        if (6 == chapterIndex) {
            portrait = -1;
        } else {
            portrait = GameData.portraitIndices[chapterIndex][textIndex];
        }
        graphics.setClip(0, 0, 128, 160);
        int boxY;
        int textX;
        // The portrait sets the box layout: -1 puts the box mid-screen at y 70 with text from x
        // 18; 0 puts it low at y 108; any other portrait puts it high at y 28. Both portrait
        // layouts start text at x 45 to leave room for the 27-pixel portrait.
        switch (portrait) {
        case -1:
            boxY = 70;
            textX = 18;
            graphics.setColor(11362675);
            graphics.fillRect(15, boxY, 99, 29);
            break;
        case 0:
            boxY = 108;
            graphics.setColor(11362675);
            graphics.fillRect(15, boxY, 99, 29);
            textX = 45;
            break;
        default:
            boxY = 28;
            textX = 45;
            graphics.setColor(11362675);
            graphics.fillRect(15, boxY, 99, 29);
            break;
        }
        DigitRenderer.drawBorder(graphics, dialogFrameA, 15, boxY, 99, 29, DigitRenderer.borderLayout);
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(255, 255, 255);
        int size = pageLines.size();
        for (int line = pageIndex * 3; line < (pageIndex + 1) * 3; line++) {
            try {
                if (line < size) {
                    String s = (String) pageLines.elementAt(line);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(s, textX, ((boxY - 5) + ((line - pageIndex * 3) * 13)), Graphics.TOP | Graphics.LEFT);
                }
            } catch (Exception exception) {
                System.out.println(exception.toString());
            }
        }
        // The blink cursor sits 2 pixels below the box's bottom edge (boxY + 29), near its right
        // side.
        UiHelper.drawBlinkCursor(graphics, 116, ((boxY + 29) + 2));
        if (-1 != portrait) {
            // The portrait strip holds 27-pixel-wide cells, and the cell is chosen by portrait *
            // 27.
            DigitRenderer.drawClippedImage(graphics, smallPortrait, 15, boxY, portrait * 27, 0, 27, 29);
        }
    }

    private void drawShop(Graphics graphics) {
        DigitRenderer.drawClippedImage(graphics, mapBackground, 0, 0, 0, 0, 128, 160);
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(10858083);
        graphics.fillRect(10, 10, 109, 127);
        DigitRenderer.drawBorder(graphics, dialogFrameB, 10, 10, 109, 127, DigitRenderer.borderLayout);
        graphics.setClip(0, 0, 128, 160);
        // The nine items sit in two rows on an 18-pixel pitch: items 0 to 5 at y 10 and items 6 to
        // 8 at y 28. Each 16-pixel icon is cut from the strip at 16 * i and inset by 1 pixel
        // inside its box.
        for (int i = 0; i < 6; i++) {
            graphics.drawImage(treasureBox, 10 + 18 * i, 10, Graphics.TOP | Graphics.LEFT);
            DigitRenderer.drawClippedImage(graphics, treasureIcons, 10 + 18 * i + 1, 11, 16 * i, 0, 16, 16);
        }

        for (int i = 6; i < 9; i++) {
            graphics.drawImage(treasureBox, 10 + 18 * (i - 6), 28, Graphics.TOP | Graphics.LEFT);
            DigitRenderer.drawClippedImage(graphics, treasureIcons, 10 + 18 * (i - 6) + 1, 29, 16 * i, 0, 16, 16);
        }

        // The cursor is centred horizontally on the cell and vertically on the cell's top edge.
        // Item 7 is in column 1, row 1, giving (10 + 18 + 8, 10 + 18) = (36, 28).
        int cellX = 10 + 18 * (selectedItem % 6) + 8;
        int cellY = 10 + 18 * (selectedItem / 6);
        graphics.drawImage(treasureCursor, cellX, cellY, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setClip(0, 0, 128, 160);
        // Labels are cut from 13-pixel rows of buttonText. Beside them go the item's price, the
        // current cash and the owned count out of the cap of 9.
        DigitRenderer.drawClippedImage(graphics, buttonText, 2, 46, 0, 39, 26, 13);
        DigitRenderer.drawClippedImage(graphics, buttonText, 78, 46, 0, 52, 26, 13);
        DigitRenderer.drawText(graphics, asciiFont, 7, String.valueOf(GameData.itemPrices[selectedItem]), 103, 50, false);
        DigitRenderer.drawClippedImage(graphics, buttonText, 78, 60, 0, 65, 26, 13);
        DigitRenderer.drawText(graphics, asciiFont, 7, String.valueOf(UiHelper.cash), 104, 64, false);
        DigitRenderer.drawClippedImage(graphics, buttonText, 2, 60, 0, 104, 52, 13);
        DigitRenderer.drawText(graphics, asciiFont, 7, String.valueOf(UiHelper.treasureCounts[selectedItem]) + "/" + String.valueOf(9), 53, 64, false);
        // treasureNameImage stacks one 13-pixel-high name per item, indexed by selectedItem.
        DigitRenderer.drawClippedImage(graphics, treasureNameImage, 30, 46, 0, 13 * selectedItem, 49, 13);
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(255, 255, 255);
        // The description lines, wrapped at 108 pixels, start at y 78 with a 13-pixel pitch.
        for (int line = 0; line < shopLines.size(); line++) {
            graphics.drawString((String) shopLines.elementAt(line), 10, 78 + 13 * line, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(255, 255, 255);
        DigitRenderer.drawCenteredText(graphics, dialogFrameA, "购买", 2, 999);
        DigitRenderer.drawCenteredText(graphics, dialogFrameA, "返回", 88, 999);
    }

    private void drawDialog(Graphics graphics) {
        DigitRenderer.drawClippedImage(graphics, mapBackground, 0, 0, 0, 0, 128, 160);
        graphics.setColor(11362675);
        graphics.setClip(0, 0, 128, 160);
        graphics.fillRect(16, 103, 96, 42);
        DigitRenderer.drawBorder(graphics, dialogFrameA, 16, 103, 96, 42, DigitRenderer.borderLayout);
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(255, 255, 255);
        int size = dialogLines.size();
        // Four lines per page from pageIndex*4, with the first at y 98 and a 13-pixel pitch. Lines
        // past the end of dialogLines are skipped.
        for (int line = pageIndex * 4; line < (pageIndex + 1) * 4; line++) {
            try {
                if (line < size) {
                    String pageLine = (String) dialogLines.elementAt(line);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(pageLine, 16, 98 + (line - pageIndex * 4) * 13, Graphics.TOP | Graphics.LEFT);
                }
            } catch (Exception exception) {
                System.out.println(exception.toString());
            }
        }

        UiHelper.drawBlinkCursor(graphics, 114, 147);
    }

    /**
     * Pauses only when the canvas has a MIDI player. The check against 99 stops a second pause
     * from saving 99 as previousState, which would leave the screen stuck in pause.
     */
    public final void pause() {
        if (super.canvas.midiPlayer != null) {
            super.canvas.midiPlayer.stop();
            if (99 != state) {
                previousState = state;
                state = 99;
            }
        }
    }

    /**
     * The key argument is ignored; the pending code comes from the inherited keyCode field. Codes
     * -6 and 8 act as select in every state.
     */
    public final void handleKey(int key) {
        int keyCode = super.keyCode;
        switch (state) {
        case 0:
            switch (keyCode) {
            case -7:
                System.out.println("quit from map");
                // The right soft key leaves the map for the main menu.
                super.canvas.switchScreen(super.canvas.mainMenu);
                super.canvas.mainMenu.resetSelection();
                break;

            case -6:
            case 8:
                // Location 0 is the shop rather than a story chapter; entering it resets the item
                // to 0 and wraps that item's description.
                if (0 == selectedMapIndex) {
                    state = 3;
                    chapterIndex = selectedMapIndex;
                    textIndex = 0;
                    pageIndex = 0;
                    pageLines = DigitRenderer.wrapText(GameData.storyTexts[chapterIndex][textIndex], 72, "");
                    selectedItem = 0;
                    shopLines = DigitRenderer.wrapText(GameData.itemTexts[selectedItem][1], 108, "");
                } else if (UiHelper.unlockedLevels[selectedMapIndex]) {
                    chapterIndex = selectedMapIndex;
                    state = 2;
                    textIndex = 0;
                    pageIndex = 0;
                    pageLines = DigitRenderer.wrapText(GameData.storyTexts[chapterIndex][textIndex], 72, "");
                } else {
                    chapterIndex = 6;
                    state = 2;
                    textIndex = 0;
                    pageIndex = 0;
                    pageLines = DigitRenderer.wrapText("等级不够，暂时无法进入", 99, "");
                }
                break;

            case 2:
                // Both arrow codes cycle through locations 0 to 5 with wraparound. They centre the
                // cursor on the map point using half the cursor image's size.
                selectedMapIndex--;
                if (selectedMapIndex < 0) {
                    selectedMapIndex = 5;
                }
                cursorX = ((GameData.mapPointX[selectedMapIndex] - mapCursor.getWidth() / 2));
                cursorY = ((GameData.mapPointY[selectedMapIndex] - mapCursor.getHeight() / 2));
                break;

            case 5:
                selectedMapIndex++;
                if (selectedMapIndex > 5) {
                    selectedMapIndex = 0;
                }
                cursorX = ((GameData.mapPointX[selectedMapIndex] - mapCursor.getWidth() / 2));
                cursorY = ((GameData.mapPointY[selectedMapIndex] - mapCursor.getHeight() / 2));
                break;

            default:
                break;
            }
            break;

        case 1:
            switch (keyCode) {
            case -6:
            case 8:
                pageIndex++;
                // With four lines per page, 9 lines give pages 0 to 2; on the press that makes
                // pageIndex 3, 12 >= 9, so the map opens.
                if (pageIndex * 4 >= dialogLines.size()) {
                    state = 0;
                }
                break;

            default:
                break;
            }
            break;

        case 2:
            switch (keyCode) {
            case -6:
            case 8:
                pageIndex++;
                // Three lines per page. After the last page, the chapter's next story text is
                // loaded. Once all are read, the chapter is handed to the story level screen as its
                // level; chapter 6 instead goes back to the map. Chapter 6 still indexes
                // storyTexts[6] here, so that row must exist.
                if (pageIndex * 3 >= pageLines.size()) {
                    textIndex++;
                    if (textIndex < GameData.storyTexts[chapterIndex].length) {
                        pageLines = DigitRenderer.wrapText(GameData.storyTexts[chapterIndex][textIndex], 72, "");
                        pageIndex = 0;
                    } else if (6 != chapterIndex) {
                        super.canvas.arcadeScreen.currentLevel = chapterIndex;
                        super.canvas.arcadeScreen.resetInput();
                        super.canvas.switchScreen(super.canvas.arcadeScreen);
                    } else {
                        state = 0;
                    }
                }
                break;

            default:
                break;
            }
            break;

        case 3:
            switch (keyCode) {
            case -7:
                state = 0;
                break;

            case -6:
            case 8:
                // A purchase needs fewer than 9 owned and cash at least the price, which is
                // then deducted, so this path never takes cash below zero.
                if (UiHelper.treasureCounts[selectedItem] < 9 && UiHelper.cash >= GameData.itemPrices[selectedItem]) {
                    UiHelper.treasureCounts[selectedItem]++;
                    UiHelper.cash -= GameData.itemPrices[selectedItem];
                }
                break;

            case 1:
            case 2:
                // The item index cycles through 0 to 8 with wraparound in both directions, and the
                // description is re-wrapped for the new item.
                selectedItem--;
                if (selectedItem < 0) {
                    selectedItem = 8;
                }
                shopLines = DigitRenderer.wrapText(GameData.itemTexts[selectedItem][1], 108, "");
                break;

            case 5:
            case 6:
                selectedItem++;
                if (selectedItem > 8) {
                    selectedItem = 0;
                }
                shopLines = DigitRenderer.wrapText(GameData.itemTexts[selectedItem][1], 108, "");
                break;

            default:
                break;
            }
            break;

        case 99:
            // Only code -7 leaves pause. It restarts the music if a player exists and restores the
            // state that pause saved.
            if (-7 == keyCode) {
                if (super.canvas.midiPlayer != null) {
                    super.canvas.midiPlayer.play(0, -1);
                }
                state = previousState;
            }
            break;

        default:
            break;
        }
    }

    public final void paint(Graphics graphics) {
        switch (state) {
        case 0: {
            DigitRenderer.drawClippedImage(graphics, mapBackground, 0, 0, 0, 0, 128, 160);
            // The cursor is drawn at its stored position, with the current bob offset added to the
            // y value.
            DigitRenderer.drawClippedImage(graphics, mapCursor, cursorX, cursorY + bobOffset, 0, 0, 128, 160);
            graphics.setColor(11362675);
            graphics.fillRect(34, 131, 60, -1);
            DigitRenderer.drawBorder(graphics, dialogFrameA, 34, 131, 60, -1, DigitRenderer.borderLayout);
            int width = mapText.getWidth();
            // mapText stacks six location labels, so one label's height is a sixth of the image.
            // The drawn row is chosen by selectedMapIndex * 11.
            int labelHeight = mapText.getHeight() / 6;
            DigitRenderer.drawClippedImage(graphics, mapText, 34 + (60 - width) / 2, 131 + (-1 - labelHeight) / 2, 0, selectedMapIndex * 11, 35, 11);
            graphics.setColor(255, 255, 255);
            DigitRenderer.drawCenteredText(graphics, dialogFrameB, "返回", 88, 999);
        }
            break;

        case 1: {
            drawDialog(graphics);
        }
            break;

        case 2: {
            drawStoryPage(graphics);
        }
            break;

        case 3: {
            drawShop(graphics);
        }
            break;

        case 99: {
            // Pause view: the screen is cleared and a prompt is shown in place of the map.
            UiHelper.fillScreen(graphics, 0);
            UiHelper.drawButton(graphics, "按右软键继续", 0);
        }
            break;
        }
    }

    public final void onExit() {
    }

    /**
     * Selected location from 0 to 5. It indexes GameData.mapPointX/mapPointY and the mapText rows,
     * and 0 opens the shop.
     */
    private int selectedMapIndex;
}

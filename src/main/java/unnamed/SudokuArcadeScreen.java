/*
 * Runs the timed arcade Sudoku mode as a state machine in which the int state field picks both
 * what paint draws and how handleKey reacts: 0 play, 1 treasure picker, 2 pause menu, 3 error
 * view, 4 level won, 5 time up, 6 level portrait, 7 sound settings, 8 message, 9 final win, 10 SMS
 * prompt, 99 interrupted. Each tick, update checks the PuzzleGame board for a solved grid or an
 * expired time limit and moves to the matching result state. Progress (level, cash, thresholds,
 * treasure counts, unlocked levels, cursor, marking and per-game treasure use) lives in UiHelper
 * statics and this object, and is written to and read from the "arcadedata" record store, while
 * the grid itself goes through RecordStorage under "arcadegird". onVisibilityChanged must run
 * before update, paint or handleKey, because it creates the board they all dereference.
 */
package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SudokuArcadeScreen extends GameScreen {

    /**
     * State to return to when leaving the interrupted state 99; it is 0 when play was running,
     * which also decides whether pause stops the board timer.
     */
    public int savedState = 0;
    /**
     * True until the sound settings state takes its first key and copies the current volume into
     * savedVolume; set back to true when that state is left, so the next visit takes a fresh copy.
     */
    private boolean settingsPending = true;
    /**
     * Volume put back when the sound settings are cancelled with -7.
     */
    private int savedVolume = 0;
    public PuzzleGame board;
    private Image portraitSmallImage = null;
    private Image redDigitsImage = null;
    private Image digitsImage = null;
    private Image topBoardImage = null;
    private Image numberImage = null;
    private Image portraitBigImage = null;
    private Image treasureIcons = null;
    private Image treasureBoxImage = null;
    private Image treasureCursorImage = null;
    private Image fontImage = null;
    private Image treasureNamesImage = null;
    private Image buttonImage = null;
    private Image panelImage = null;
    private Vector descriptionLines = null;
    /**
     * Indexes levelRewards and scoreThresholds, names the big portrait image, picks the 27 px
     * frame of the small portrait, and sets the first newGame argument as (currentLevel - 1) * 5.
     */
    public int currentLevel = 0;
    /**
     * Level the map should select after a win; the value 6 leads to the final win screen (state 9)
     * instead of the map.
     */
    private int pendingLevel = 0;
    /**
     * Tick counter bumped by update and wrapped back to 0 once it passes 65536; the time limit is
     * measured from board.startTime, not from this field.
     */
    private long startTime = 0L;
    /**
     * Seconds allowed for one puzzle (1200 is 20 minutes); also the divisor that scales the HUD
     * time bar.
     */
    private int timeLimit = 1200;
    /**
     * When true, becoming visible starts a fresh puzzle; when false, onVisibilityChanged restores
     * UiHelper.currentBoard once and sets this back to true.
     */
    public boolean startNewGame = true;
    public boolean savedMarking = false;
    /**
     * Level whose "paid" record store is checked in state 4 and created in state 10 after a
     * successful SMS.
     */
    private int paidLevel = 0;
    /**
     * Index of the first menu item shown in the scrolling window of at most six rows.
     */
    private int menuTop = 0;
    private int menuCursor = 0;
    /**
     * Index of the last visible menu item once paintMenu has measured the list; -1 means not
     * measured yet, and it stays -1 when every item fits.
     */
    private int menuScrollLimit = -1;
    /**
     * Cursor column restored from a save; 4 and 4 are the centre of the 9x9 grid.
     */
    private byte savedX = 4;
    private byte savedY = 4;
    /**
     * Selected treasure, 0 to 8, wrapping at both ends in the picker.
     */
    private int treasureIndex = 0;
    /**
     * Set when a once-per-game treasure is chosen again; while set, the picker draws a warning and
     * the next confirm only clears it.
     */
    public boolean itemAlreadyUsed = false;
    private int state = 0;
    public String message;
    private String elapsedText;
    /**
     * Per-game flags indexed like treasures, 1 meaning used; 5 and 6 block reuse, and all nine are
     * cleared on a new game and kept through save and load.
     */
    public static int[] treasureUsed = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final Random random = new Random();
    /**
     * Last five key codes minus 48, oldest first, matched against the sequence in handleKey.
     */
    public int[] inputBuffer = new int[]{0, 0, 0, 0, 0};

    /**
     * Puts the screen back into play and empties the key history, so digits typed in an earlier
     * game cannot complete the sequence.
     */
    public final void resetInput() {
        state = 0;
        itemAlreadyUsed = false;
        for (int i = 0; i < inputBuffer.length; i++) {
            inputBuffer[i] = 0;
        }
    }

    /**
     * Must be called after currentLevel is set, because the big portrait name is built from it;
     * level 2, for example, loads "portrait2.png".
     */
    public final void loadResources() {
        topBoardImage = UiHelper.loadImage("main_topboard.png");
        portraitSmallImage = UiHelper.loadImage("portrait_small.png");
        digitsImage = UiHelper.loadImage("digitsc.png");
        redDigitsImage = UiHelper.loadImage("digitsb.png");
        numberImage = UiHelper.loadImage("number_s.png");
        portraitBigImage = UiHelper.loadImage("portrait" + String.valueOf(currentLevel) + ".png");
        treasureIcons = UiHelper.loadImage("treasures.png");
        treasureBoxImage = UiHelper.loadImage("treasure_box.png");
        treasureCursorImage = UiHelper.loadImage("treasure_cursor.png");
        fontImage = UiHelper.loadImage("ascii.png");
        treasureNamesImage = UiHelper.loadImage("treasurename.png");
        buttonImage = UiHelper.loadImage("button_text.png");
        panelImage = UiHelper.loadImage("db3.png");
    }

    /**
     * Reads two stores: the grid goes into UiHelper.currentBoard, then the progress record is read
     * field by field in exactly the order saveGame writes it. A read that fails part way leaves
     * the fields read so far updated and the rest unchanged. The return value depends only on the
     * grid load, so a missing "arcadedata" store still counts as success if a grid was found.
     */
    public final boolean loadGame() {
        try {
            UiHelper.currentBoard = RecordStorage.loadSaveData("arcadegird");
        } catch (Exception e) {
            System.out.println("arcade_loadgame " + e.toString());
        }
        RecordStore store = null;
        try {
            // Only record 1 is used; opening with create set to false makes a missing store throw,
            // which the first catch reports.
            byte[] record = (store = RecordStore.openRecordStore("arcadedata", false)).getRecord(1);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(byteStream);
            this.currentLevel = input.readInt();
            UiHelper.cash = input.readInt();
            int index;
            // Loop lengths come from the UiHelper array sizes, so the record layout follows those
            // sizes and must match the loops in saveGame.
            for (index = 0; index < UiHelper.scoreThresholds.length; ++index) {
                UiHelper.scoreThresholds[index] = input.readInt();
            }
            for (index = 0; index < UiHelper.treasureCounts.length; ++index) {
                UiHelper.treasureCounts[index] = input.readInt();
            }
            for (index = 0; index < UiHelper.unlockedLevels.length; ++index) {
                UiHelper.unlockedLevels[index] = input.readBoolean();
            }
            this.savedX = input.readByte();
            this.savedY = input.readByte();
            this.savedMarking = input.readBoolean();
            for (index = 0; index < treasureUsed.length; ++index) {
                treasureUsed[index] = input.readInt();
            }
            input.close();
            byteStream.close();
        } catch (RecordStoreNotFoundException e) {
            System.out.println("loadgame:" + e.toString());
        } catch (Exception e) {
            System.out.println("loadgame:" + e.toString());
        } finally {
            // Runs on every path, including when getRecord or a read throws.
            UiHelper.closeStore(store);
        }
        return null != UiHelper.currentBoard;
    }

    /**
     * Copies the solution into the cell under the cursor; cellAt takes row then column, hence
     * cursorY first. Returns false for a fixed clue so the caller refunds the treasure.
     */
    private boolean revealCell() {
        BoardCell cell;
        if ((cell = this.board.puzzle.cellAt(this.board.cursorY, this.board.cursorX)).fixed) {
            return false;
        }
        cell.value = cell.solution;
        return true;
    }

    /**
     * Starts a new puzzle with (currentLevel - 2) * 5 floored at 0 as the first newGame argument,
     * 5 below what a fresh game at the same level uses; level 4 gives 10, levels 1 and 2 give 0.
     * Always returns true, so the treasure is never refunded.
     */
    private boolean useMagicBook() {
        int clues;
        if ((clues = (this.currentLevel - 2) * 5) < 0) {
            clues = 0;
        }
        this.board.newGame(clues, false);
        return true;
    }

    /**
     * Same as useMagicBook but 10 below a fresh game's value; level 5 gives 10, and level 3 and
     * below give 0.
     */
    private boolean useCrystalBall() {
        int clues;
        if ((clues = (this.currentLevel - 3) * 5) < 0) {
            clues = 0;
        }
        this.board.newGame(clues, false);
        return true;
    }

    /**
     * Writes the solution into every non-fixed cell, empty or not; finishing the game is left to
     * update, which sees a full, solved board on its next tick.
     */
    private boolean revealAll() {
        int row;
        for (row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                BoardCell cell;
                if (!(cell = this.board.puzzle.cellAt((byte) row, (byte) col)).fixed) {
                    cell.value = cell.solution;
                }
            }
        }
        return true;
    }

    /**
     * Corrects one randomly chosen wrong entry in two passes: the first counts filled cells whose
     * value differs from the solution, the second walks cells in row-major order, counting wrong
     * ones in seen, and stops at the cell where seen - 1 equals target. Example: wrong cells at
     * indices 3, 40 and 77 with target 1; seen reaches 2 at index 40, so row 4, column 4 is
     * corrected and the cursor moves there. Empty cells are never counted.
     */
    private boolean revealRandomError() {
        int errorCount = 0;
        int row;
        for (row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                byte solution = this.board.puzzle.cellAt((byte) row, (byte) col).solution;
                byte value = this.board.puzzle.cellAt((byte) row, (byte) col).value;
                if (0 != value && solution != value) {
                    ++errorCount;
                }
            }
        }
        // No wrong entries means nothing to fix; the false return makes the caller refund the
        // treasure.
        if (0 == errorCount) {
            return false;
        }
        // Picks which wrong cell to fix, counted from 0 in row-major order.
        int target = Math.abs(random.nextInt()) % errorCount;
        int seen = 0;
        for (int index = 0; index < 81; ++index) {
            byte cellRow = (byte) (index / 9);
            byte cellCol = (byte) (index % 9);
            byte solution = this.board.puzzle.cellAt(cellRow, cellCol).solution;
            byte value = this.board.puzzle.cellAt(cellRow, cellCol).value;
            if (0 != value && solution != value) {
                ++seen;
            }
            if (target == seen - 1) {
                this.board.puzzle.cellAt(cellRow, cellCol).value = solution;
                // setPosition takes column then row, the opposite order to cellAt.
                this.board.setPosition(cellCol, cellRow);
                break;
            }
        }
        return true;
    }

    /**
     * Turns on conflict marking for the rest of the game; returns false when it is already on, so
     * the caller refunds the treasure.
     */
    private boolean useRedPen() {
        if (this.board.markConflicts) {
            return false;
        }
        this.board.markConflicts = true;
        return true;
    }

    /**
     * Fills one randomly chosen empty cell with its solution, using the same count-then-walk
     * selection as revealRandomError but over cells whose value is 0. Example: three empty cells
     * and target 2 fills the third empty cell in row-major order. Unlike revealRandomError, the
     * cursor stays where it is.
     */
    private boolean fillRandomEmpty() {
        int emptyCount = 0;
        int row;
        for (row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (0 == this.board.puzzle.cellAt((byte) row, (byte) col).value) {
                    ++emptyCount;
                }
            }
        }
        if (0 == emptyCount) {
            return false;
        }
        int target = Math.abs(random.nextInt()) % emptyCount;
        int seen = 0;
        for (int index = 0; index < 81; ++index) {
            byte cellRow = (byte) (index / 9);
            byte cellCol = (byte) (index % 9);
            if (0 == this.board.puzzle.cellAt(cellRow, cellCol).value) {
                ++seen;
            }
            if (target == seen - 1) {
                byte solution = this.board.puzzle.cellAt(cellRow, cellCol).solution;
                this.board.puzzle.cellAt(cellRow, cellCol).value = solution;
                break;
            }
        }
        return true;
    }

    /**
     * The win check comes before the time check, so a board finished in the same tick that the
     * limit passes counts as a win. Both outcomes pause the board, so the timer stops while the
     * result panel is shown.
     */
    public final void update() {
        if ((this.startTime += 1L) > 65536L) {
            this.startTime = 0L;
        }
        switch (this.state) {
            case 0:
                // hasPuzzle is false while a puzzle is being generated, and paint shows a waiting
                // text meanwhile.
                if (this.board.hasPuzzle && this.board.puzzle.isFull() && this.board.checkSolved()) {
                    this.state = 4;
                    this.board.pause();
                    return;
                }
                // Wall-clock seconds since the board started, compared with timeLimit; at 1200 or
                // more the level is lost.
                long elapsedSeconds = (System.currentTimeMillis() - this.board.startTime) / 1000L;
                if (this.board.hasPuzzle && elapsedSeconds >= (long) this.timeLimit) {
                    this.state = 5;
                    this.board.pause();
                    return;
                }
            default:
        }
    }

    /**
     * Drops image references so their memory can be reclaimed; paint draws these images, so
     * loadResources has to run again before the screen is drawn.
     */
    public final void unload() {
        this.portraitSmallImage = null;
        this.redDigitsImage = null;
        this.digitsImage = null;
        this.topBoardImage = null;
        this.numberImage = null;
        this.portraitBigImage = null;
        this.portraitSmallImage = null;
        this.treasureIcons = null;
        this.treasureBoxImage = null;
        this.treasureCursorImage = null;
        this.fontImage = null;
        this.treasureNamesImage = null;
        this.buttonImage = null;
        this.panelImage = null;
    }

    /**
     * Saves the grid through RecordStorage first, then builds the progress record in the order
     * loadGame reads it. The cursor is written from the board as column then row, which loadGame
     * reads back into savedX and savedY. Returns false if writing the progress record throws;
     * otherwise returns whatever the grid save returned.
     */
    private boolean saveGame() {
        boolean saved = RecordStorage.storeSaveData(this.board.puzzle, "arcadegird");
        RecordStore store = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteStream);
            output.writeInt(this.currentLevel);
            output.writeInt(UiHelper.cash);
            int index;
            for (index = 0; index < UiHelper.scoreThresholds.length; ++index) {
                output.writeInt(UiHelper.scoreThresholds[index]);
            }
            for (index = 0; index < UiHelper.treasureCounts.length; ++index) {
                output.writeInt(UiHelper.treasureCounts[index]);
            }
            for (index = 0; index < UiHelper.unlockedLevels.length; ++index) {
                output.writeBoolean(UiHelper.unlockedLevels[index]);
            }
            output.writeByte(this.board.cursorX);
            output.writeByte(this.board.cursorY);
            output.writeBoolean(this.board.markConflicts);
            for (index = 0; index < treasureUsed.length; ++index) {
                output.writeInt(treasureUsed[index]);
            }
            byte[] data = byteStream.toByteArray();
            // The first record added to a new store gets id 1, which is the id setRecord here and
            // getRecord in loadGame both use.
            if ((store = RecordStore.openRecordStore("arcadedata", true)).getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            System.gc();
        } catch (Exception e) {
            System.out.println("arcadesudoku saveGame() error.");
            e.printStackTrace();
            return false;
        } finally {
            UiHelper.closeStore(store);
        }
        return saved;
    }

    /**
     * Cells are 12 px squares with the grid's top-left at (10, 49), so row r, column c starts at x
     * = 10 + 12c, y = 49 + 12r; row 2, column 3 starts at (46, 73). Digits are frames 12 px wide
     * in one strip, picked by value * 12. Drawing order matters: plain cells, then red conflicts
     * over them, then box lines and the cursor cell last so they stay on top.
     */
    private void paintBoard(Graphics g) {
        try {
            // 16777215 is 0xFFFFFF, white.
            UiHelper.fillScreen(g, 16777215);
            this.paintHud(g);
            g.setColor(0, 0, 0);
            g.drawRect(0, 0, 128, 160);
            for (byte row = 0; row < 9; ++row) {
                for (byte col = 0; col < 9; ++col) {
                    BoardCell cell;
                    byte value = (cell = this.board.puzzle.cellAt(row, col)).value;
                    g.setColor(255, 255, 255);
                    g.setClip(0, 0, 128, 160);
                    // Fixed clues get a light grey background before their digit; other cells are
                    // drawn straight onto the white fill.
                    if (cell.fixed) {
                        g.setColor(220, 220, 220);
                        g.fillRect(10 + col * 12, 49 + row * 12, 12, 12);
                        DigitRenderer.drawClippedImage(g, this.digitsImage, 10 + col * 12, 49 + row * 12, value * 12, 0, 12, 12);
                    } else {
                        DigitRenderer.drawClippedImage(g, this.digitsImage, 10 + col * 12, 49 + row * 12, value * 12, 0, 12, 12);
                    }
                }
            }
            // Highlight conflicting cells in red
            if (this.board.conflicts != null && !this.board.conflicts.isEmpty()) {
                // Each Cell in board.conflicts is repainted with a red background and its digit
                // from the red strip.
                for (Enumeration conflicts = this.board.conflicts.elements(); conflicts.hasMoreElements(); ) {
                    Cell conflict = (Cell) conflicts.nextElement();
                    byte conflictCol = conflict.col;
                    byte conflictRow = conflict.row;
                    BoardCell cell = this.board.puzzle.cellAt(conflictRow, conflictCol);
                    byte value = cell.value;
                    g.setColor(255, 0, 0);
                    g.fillRect(10 + conflictCol * 12, 49 + conflictRow * 12, 12, 12);
                    DigitRenderer.drawClippedImage(g, this.redDigitsImage, 10 + conflictCol * 12, 49 + conflictRow * 12, value * 12, 0, 12, 12);
                }
            }
        } catch (Exception e) {
            g.setColor(255, 0, 0);
            long freeMemory = Runtime.getRuntime().freeMemory();
            String memoryText = String.valueOf(freeMemory);
            g.drawString("mem:" + memoryText, 10, 35, 0);
        }
        g.setColor(255, 0, 0);
        g.setClip(0, 0, 128, 160);
        // Thin red bars on the 3x3 box boundaries, 36 px (three cells) apart, horizontally after
        // rows 2 and 5 and vertically after columns 2 and 5.
        g.drawRect(10, 84, 107, 1);
        g.drawRect(10, 120, 107, 1);
        g.drawRect(45, 49, 1, 107);
        g.drawRect(81, 49, 1, 107);
        g.setColor(255, 255, 0);
        BoardCell cursorCell;
        // The cursor cell is repainted last in yellow, so it covers a red conflict highlight at
        // the same position.
        byte cursorValue = (cursorCell = this.board.puzzle.cellAt(this.board.cursorY, this.board.cursorX)).value;
        g.fillRect(10 + this.board.cursorX * 12, 49 + this.board.cursorY * 12, 12, 12);
        DigitRenderer.drawClippedImage(g, this.digitsImage, 10 + this.board.cursorX * 12, 49 + this.board.cursorY * 12, cursorValue * 12, 0, 12, 12);
        // Kept so the win panel in state 4 can show the time from the last frame drawn during
        // play.
        this.elapsedText = this.board.formatTime();
    }

    /**
     * Shows at most six items; panel height is 13 px per line plus 2 px per gap plus 6, so six
     * items give 78 + 14 + 6 = 98 px, centred at top (160 - 98) / 2 = 31. Rows are 15 px apart,
     * matching the highlight offset.
     */
    private void paintMenu(Graphics g) {
        UiHelper.fillScreen(g, 12422213);
        g.setClip(0, 0, 128, 160);
        int visibleCount = 6;
        if (GameData.menuItems.length < 6) {
            visibleCount = GameData.menuItems.length;
        }
        int panelHeight = 13 * visibleCount + 2 * (visibleCount + 1) + 6;
        int panelTop = (160 - panelHeight) / 2;
        UiHelper.drawPanel(g, 29, panelTop, 70, panelHeight);
        int highlightY = panelTop + 4 + 15 * (this.menuCursor - this.menuTop);
        g.setColor(153, 153, 153);
        g.fillRect(33, highlightY, 62, 15);
        g.setColor(255, 255, 255);
        int arrowY;
        for (int item = 0; item < visibleCount; ++item) {
            g.drawString(GameData.menuItems[item + this.menuTop], 64, panelTop + 5 + 15 * item, Graphics.TOP | Graphics.HCENTER);
        }
        // Measured once, on the first paint after the menu opens: when items are hidden below the
        // window, the last visible index is stored, and handleMenu shifts it together with menuTop
        // from then on.
        if (this.menuTop + visibleCount < GameData.menuItems.length && this.menuScrollLimit < 0) {
            this.menuScrollLimit = this.menuTop + visibleCount - 1;
        }
        // A small red triangle above the panel shows that items are hidden above.
        if (this.menuTop > 0) {
            g.setColor(255, 0, 0);
            g.drawLine(64, panelTop - 4, 66, panelTop);
            g.drawLine(62, panelTop, 66, panelTop);
            g.drawLine(64, panelTop - 4, 62, panelTop);
        }
        // A red triangle below the panel shows while the last visible item is not the last item in
        // the list.
        if (this.menuScrollLimit > 0 && this.menuScrollLimit < GameData.menuItems.length - 1) {
            g.setColor(255, 0, 0);
            arrowY = panelTop + panelHeight;
            g.drawLine(64, arrowY + 4, 66, arrowY);
            g.drawLine(62, arrowY, 66, arrowY);
            g.drawLine(64, arrowY + 4, 62, arrowY);
        }
    }

    /**
     * Elapsed time is frozen at board.getTime once the board is solved, and read from the wall
     * clock otherwise.
     */
    private void paintHud(Graphics g) {
        g.drawImage(this.topBoardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        long elapsedSeconds;
        if (this.board.solved) {
            elapsedSeconds = this.board.getTime() / 1000L;
        } else {
            elapsedSeconds = (System.currentTimeMillis() - this.board.startTime) / 1000L;
        }
        g.setColor(255, 0, 0);
        g.fillRect(28, 35, 1, 5);
        // Remaining time as a bar of at most 63 pixels
        int barWidth = (int) (((long) this.timeLimit - elapsedSeconds) * 63L / this.timeLimit);
        // Example: 300 s used of 1200 gives (900 * 63) / 1200 = 47 px of bar.
        g.fillRect(29, 34, barWidth, 7);
        // Above 31 px, more than half the bar, the timer digits sit over the bar at x = 32;
        // otherwise they move right to x = 59.
        if (barWidth > 31) {
            UiHelper.drawTimer(g, this.numberImage, elapsedSeconds, 32, 35);
        } else {
            UiHelper.drawTimer(g, this.numberImage, elapsedSeconds, 59, 35);
        }
        // The left portrait is the 27 px frame for the current level; the right one is always
        // frame 0.
        DigitRenderer.drawClippedImage(g, this.portraitSmallImage, 2, 2, this.currentLevel * 27, 0, 27, 29);
        DigitRenderer.drawClippedImage(g, this.portraitSmallImage, 99, 2, 0, 0, 27, 29);
    }

    /**
     * Treasure slots sit 18 px apart, six in the first row and three in the second; slot i shows
     * icon frame 16 * i. The cursor centre is x = 10 + 18 * (i % 6) + 8, y = 10 + 18 * (i / 6), so
     * index 7 centres at (36, 28). descriptionLines must already be set, which onVisibilityChanged
     * and the arrow keys do.
     */
    private void paintItems(Graphics g) {
        UiHelper.fillScreen(g, 16777215);
        g.setColor(10858083);
        g.fillRect(10, 10, 108, 121);
        DigitRenderer.drawBorder(g, this.panelImage, 10, 10, 108, 121, DigitRenderer.borderLayout);
        g.setClip(0, 0, 128, 160);
        int slot;
        for (slot = 0; slot < 6; ++slot) {
            g.drawImage(this.treasureBoxImage, 10 + 18 * slot, 10, Graphics.TOP | Graphics.LEFT);
            DigitRenderer.drawClippedImage(g, this.treasureIcons, 10 + 18 * slot + 1, 11, 16 * slot, 0, 16, 16);
        }
        for (slot = 6; slot < 9; ++slot) {
            g.drawImage(this.treasureBoxImage, 10 + 18 * (slot - 6), 28, Graphics.TOP | Graphics.LEFT);
            DigitRenderer.drawClippedImage(g, this.treasureIcons, 10 + 18 * (slot - 6) + 1, 29, 16 * slot, 0, 16, 16);
        }
        int cursorX = 10 + 18 * (this.treasureIndex % 6) + 8;
        int cursorY = 10 + 18 * (this.treasureIndex / 6);
        g.drawImage(this.treasureCursorImage, cursorX, cursorY, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, 0, 128, 160);
        DigitRenderer.drawClippedImage(g, this.buttonImage, 10, 46, 0, 39, 26, 13);
        DigitRenderer.drawClippedImage(g, this.buttonImage, 10, 62, 0, 104, 52, 13);
        // Shows the owned count of the selected treasure over a fixed 9.
        DigitRenderer.drawText(g, this.fontImage, 7, String.valueOf(UiHelper.treasureCounts[this.treasureIndex]) + "/" + String.valueOf(9), 62, 66, false);
        // The name image is a column of 13 px rows, one per treasure.
        DigitRenderer.drawClippedImage(g, this.treasureNamesImage, 39, 46, 0, 13 * this.treasureIndex, 49, 13);
        g.setClip(0, 0, 128, 160);
        g.setColor(255, 255, 255);
        for (int line = 0; line < this.descriptionLines.size(); ++line) {
            g.drawString((String) this.descriptionLines.elementAt(line), 10, 76 + 13 * line, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 255, 255);
        DigitRenderer.drawCenteredText(g, this.panelImage, "\u4f7f\u7528", 2, 999);
        DigitRenderer.drawCenteredText(g, this.panelImage, "\u8fd4\u56de", 88, 999);
        // Drawn while itemAlreadyUsed is set, after a once-per-game treasure has been chosen a
        // second time.
        if (this.itemAlreadyUsed) {
            UiHelper.drawButton(g, "\u6b64\u5b9d\u7269\u4e0d\u53ef\u91cd\u590d\u4f7f\u7528", 0);
        }
    }

    /**
     * Only when a MIDI player exists does it stop the music and move to state 99, keeping the
     * previous state in savedState. UiHelper.dirty, set while the help form is shown, skips that
     * switch, and the 99 check keeps a second pause from overwriting savedState with 99. The board
     * timer is paused only when savedState is 0, that is, when play was running.
     */
    public final void pause() {
        if (super.canvas.midiPlayer != null) {
            super.canvas.midiPlayer.stop();
            if (!UiHelper.dirty && 99 != this.state) {
                this.savedState = this.state;
                this.state = 99;
            }
        }
        if (this.board != null && this.board.hasPuzzle && 0 == this.savedState) {
            this.board.pause();
        }
    }

    /**
     * key is the raw key code (48 to 57 for the digit keys, 35 for '#', 42 for '*'); gameKey comes
     * from the keyCode field and is compared with the MIDP game actions UP 1, LEFT 2, RIGHT 5,
     * DOWN 6 and FIRE 8, plus -6 and -7 used as confirm and back.
     */
    public final void handleKey(int key) {
        int gameKey = this.keyCode;
        switch (this.state) {
            case 0:
                if (!this.board.hasPuzzle) {
                    return;
                }
                // Keep the last five digits typed; the sequence 5-4-1-8-8 solves every open cell
                for (byte i = 1; i < this.inputBuffer.length; i++) {
                    this.inputBuffer[i - 1] = this.inputBuffer[i];
                }
                // Every key is stored minus 48, so a non-digit such as '#' stores -13 and breaks
                // any partial sequence.
                this.inputBuffer[this.inputBuffer.length - 1] = key - 48;
                if (5 == this.inputBuffer[0] && 4 == this.inputBuffer[1]
                        && 1 == this.inputBuffer[2] && 8 == this.inputBuffer[3]
                        && 8 == this.inputBuffer[4]) {
                    this.revealAll();
                    return;
                }
                // Digit keys 0 to 9 are passed to the board as the value for the cursor cell.
                if (key >= 48 && key <= 57) {
                    this.board.enterValue((byte) (key - 48));
                    return;
                }
                // '#' opens the treasure picker and pauses the timer; '*' is ignored.
                if (35 == key) {
                    this.state = 1;
                    this.board.pause();
                } else if (42 != key) {
                    switch (gameKey) {
                        // Opens the pause menu at its first item and resets menuScrollLimit, so
                        // paintMenu measures the list again.
                        case -6:
                            this.state = 2;
                            this.menuCursor = 0;
                            this.menuTop = 0;
                            this.menuScrollLimit = -1;
                            this.board.pause();
                            break;
                        case 1:
                            this.board.moveCursor((byte) 0, (byte) -1);
                            break;
                        case 2:
                            this.board.moveCursor((byte) -1, (byte) 0);
                            break;
                        case 5:
                            this.board.moveCursor((byte) 1, (byte) 0);
                            break;
                        case 6:
                            this.board.moveCursor((byte) 0, (byte) 1);
                    }
                }
                return;
            case 1:
                // Digit keys 1 to 9 are ignored in the picker.
                if (key <= 48 || key > 57) {
                    switch (gameKey) {
                        case -7:
                            System.out.println("continue game ");
                            this.state = 0;
                            this.board.resumeTimer();
                            break;
                        case -6:
                        case 8:
                            // The first confirm after the reuse warning only dismisses it.
                            if (this.itemAlreadyUsed) {
                                this.itemAlreadyUsed = false;
                                break;
                            }
                            // The count is taken before the effect runs and given back when the
                            // effect reports false or the treasure was already used this game;
                            // with a count of 0 nothing happens and the picker stays open.
                            if (UiHelper.treasureCounts[this.treasureIndex] > 0) {
                                --UiHelper.treasureCounts[this.treasureIndex];
                                switch (this.treasureIndex) {
                                    case 0:
                                        // Treasures 0 and 3 resume the timer and then call
                                        // board.addElapsed with timeLimit and 5 or 10
                                        // respectively.
                                        this.board.resumeTimer();
                                        this.board.addElapsed(this.timeLimit, 5);
                                        this.state = 0;
                                        break;
                                    case 1:
                                        if (!this.fillRandomEmpty()) {
                                            ++UiHelper.treasureCounts[this.treasureIndex];
                                        }
                                        this.state = 0;
                                        this.board.resumeTimer();
                                        break;
                                    case 2:
                                        if (!this.revealCell()) {
                                            ++UiHelper.treasureCounts[this.treasureIndex];
                                        }
                                        this.state = 0;
                                        this.board.resumeTimer();
                                        break;
                                    case 3:
                                        this.board.resumeTimer();
                                        this.board.addElapsed(this.timeLimit, 10);
                                        this.state = 0;
                                        break;
                                    case 4:
                                        if (this.revealRandomError()) {
                                            System.out.println("magic_Grass: true 有错");
                                        } else {
                                            System.out.println("magic_Grass: false 没错的");
                                            ++UiHelper.treasureCounts[this.treasureIndex];
                                        }
                                        this.state = 0;
                                        this.board.resumeTimer();
                                        break;
                                    case 5:
                                        // Treasures 5 and 6 work once per game: a second try sets
                                        // the warning, refunds the treasure and stays in the
                                        // picker.
                                        if (1 == treasureUsed[5]) {
                                            this.itemAlreadyUsed = true;
                                            ++UiHelper.treasureCounts[this.treasureIndex];
                                            break;
                                        }
                                        this.state = 0;
                                        this.board.resumeTimer();
                                        treasureUsed[5] = 1;
                                        this.useMagicBook();
                                        break;
                                    case 6:
                                        if (1 == treasureUsed[6]) {
                                            this.itemAlreadyUsed = true;
                                            ++UiHelper.treasureCounts[this.treasureIndex];
                                            break;
                                        }
                                        this.state = 0;
                                        this.board.resumeTimer();
                                        treasureUsed[6] = 1;
                                        this.useCrystalBall();
                                        break;
                                    case 7:
                                        if (!this.useRedPen()) {
                                            ++UiHelper.treasureCounts[this.treasureIndex];
                                        }
                                        // Treasure 7 is marked used even when it is refunded
                                        // because marking was already on.
                                        treasureUsed[7] = 1;
                                        this.state = 0;
                                        this.board.resumeTimer();
                                        break;
                                    case 8:
                                        // Treasure 8 goes to the error view without resuming the
                                        // timer; the next key in state 3 returns to play and
                                        // resumes it.
                                        treasureUsed[8] = 1;
                                        this.state = 3;
                                }
                            }
                            break;
                        case 1:
                        case 2:
                            // Up or left moves back with wrap from 0 to 8, and the description is
                            // wrapped again to 108 px.
                            if (--this.treasureIndex < 0) {
                                this.treasureIndex = 8;
                            }
                            this.descriptionLines = DigitRenderer.wrapText(GameData.itemTexts[this.treasureIndex][1], 108, "");
                            break;
                        case 5:
                        case 6:
                            // Down or right moves forward with wrap from 8 to 0.
                            if (++this.treasureIndex > 8) {
                                this.treasureIndex = 0;
                            }
                            this.descriptionLines = DigitRenderer.wrapText(GameData.itemTexts[this.treasureIndex][1], 108, "");
                    }
                }
                return;
            case 2:
                this.handleMenu(gameKey);
                return;
            case 3:
                this.state = 0;
                this.board.resumeTimer();
                return;
            case 4:
                // When sms1Number equals this fixed string the reward is granted directly. The
                // reward adds levelRewards[level] to cash, subtracts it from
                // scoreThresholds[level] and unlocks the next level if there is one; for example,
                // level 2 unlocks level 3 and sets pendingLevel to 3. pendingLevel becomes level +
                // 1 in both branches.
                if (Midlet.sms1Number.equals("freefree")) {
                    this.state = 6;
                    UiHelper.cash = UiHelper.cash + UiHelper.levelRewards[this.currentLevel];
                    UiHelper.scoreThresholds[this.currentLevel] = UiHelper.scoreThresholds[this.currentLevel] - UiHelper.levelRewards[this.currentLevel];
                    if (this.currentLevel < UiHelper.unlockedLevels.length - 1) {
                        UiHelper.unlockedLevels[this.currentLevel + 1] = true;
                        this.pendingLevel = this.currentLevel + 1;
                    } else {
                        this.pendingLevel = this.currentLevel + 1;
                    }
                } else {
                    // Otherwise the reward depends on a store named "paid" plus the level number
                    // existing.
                    this.paidLevel = this.currentLevel;
                    try {
                        // The record store only exists once this level has been paid for
                        RecordStore store;
                        (store = RecordStore.openRecordStore(new StringBuffer().append("paid").append(String.valueOf(this.paidLevel)).toString(), false)).closeRecordStore();
                        this.state = 6;
                        UiHelper.cash = UiHelper.cash + UiHelper.levelRewards[this.currentLevel];
                        UiHelper.scoreThresholds[this.currentLevel] = UiHelper.scoreThresholds[this.currentLevel] - UiHelper.levelRewards[this.currentLevel];
                        if (this.currentLevel < UiHelper.unlockedLevels.length - 1) {
                            UiHelper.unlockedLevels[this.currentLevel + 1] = true;
                            this.pendingLevel = this.currentLevel + 1;
                        } else {
                            this.pendingLevel = this.currentLevel + 1;
                        }
                    } catch (Exception e) {
                        // A missing store leads to the SMS prompt; dirty is set so a pause during
                        // the prompt does not switch to state 99.
                        this.state = 10;
                        UiHelper.dirty = true;
                    }
                }
                return;
            case 5:
                // A lost level costs 20 cash, floored at 0, and returns to the map.
                UiHelper.cash = UiHelper.cash - 20;
                if (UiHelper.cash < 0) {
                    UiHelper.cash = 0;
                }
                super.canvas.switchScreen(super.canvas.mapScreen);
                super.canvas.mapScreen.initState();
                return;
            case 6:
                // Reaching pendingLevel 6 shows the final win screen instead of the map.
                if (6 == this.pendingLevel) {
                    this.state = 9;
                    this.pendingLevel = 0;
                } else {
                    super.canvas.switchScreen(super.canvas.mapScreen);
                    super.canvas.mapScreen.initState();
                    super.canvas.mapScreen.setSelectedIndex(this.pendingLevel);
                }
                return;
            case 7:
                // The volume is copied on the first key in this state, so cancel can restore it.
                if (this.settingsPending) {
                    this.savedVolume = UiHelper.soundVolume;
                    this.settingsPending = false;
                }
                switch (gameKey) {
                    case -7:
                        UiHelper.soundVolume = this.savedVolume;
                        this.settingsPending = true;
                        this.state = 2;
                        return;
                    case -6:
                    case 8:
                        UiHelper.saveSoundSettings();
                        this.settingsPending = true;
                        this.state = 2;
                        if (UiHelper.soundVolume == 0) {
                            super.canvas.midiPlayer.setMuted(true);
                        } else {
                            super.canvas.midiPlayer.setMuted(false);
                            super.canvas.midiPlayer.play(0, -1);
                        }
                        return;
                    // Left and right only switch between 0 and 9; no steps in between are set
                    // here.
                    case 2:
                        if (UiHelper.soundVolume > 0) {
                            UiHelper.soundVolume = 0;
                        }
                        return;
                    case 5:
                        if (UiHelper.soundVolume < 9) {
                            UiHelper.soundVolume = 9;
                        }
                        return;
                    default:
                }
                return;
            case 8:
                this.state = 2;
                return;
            case 9:
                int index;
                // Resets progress in memory: levels 0 and 1 unlocked and the rest locked, cash
                // 100, all treasures 0; nothing is written to a record store here.
                for (index = 0; index < UiHelper.unlockedLevels.length; ++index) {
                    if (index < 2) {
                        UiHelper.unlockedLevels[index] = true;
                    } else {
                        UiHelper.unlockedLevels[index] = false;
                    }
                }
                UiHelper.cash = 100;
                for (index = 0; index < UiHelper.treasureCounts.length; ++index) {
                    UiHelper.treasureCounts[index] = 0;
                }
                super.canvas.switchScreen(super.canvas.mainMenu);
                super.canvas.mainMenu.resetSelection();
                return;
            case 10:
                // On a successful SMS send, the same reward as state 4 is granted and the "paid"
                // store for paidLevel is created, so the next win at this level skips the prompt;
                // a failed send returns to the main menu.
                if (-6 == gameKey) {
                    boolean paid = false;
                    if (paid = GameScreen.sendSms(Midlet.sms1Content, Midlet.sms1Number)) {
                        this.state = 6;
                        UiHelper.cash = UiHelper.cash + UiHelper.levelRewards[this.currentLevel];
                        UiHelper.scoreThresholds[this.currentLevel] = UiHelper.scoreThresholds[this.currentLevel] - UiHelper.levelRewards[this.currentLevel];
                        if (this.currentLevel < UiHelper.unlockedLevels.length - 1) {
                            UiHelper.unlockedLevels[this.currentLevel + 1] = true;
                            this.pendingLevel = this.currentLevel + 1;
                        } else {
                            this.pendingLevel = this.currentLevel + 1;
                        }
                        try {
                            RecordStore store;
                            (store = RecordStore.openRecordStore(new StringBuffer().append("paid").append(String.valueOf(this.paidLevel)).toString(), true)).closeRecordStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        super.canvas.switchScreen(super.canvas.mainMenu);
                        super.canvas.mainMenu.resetSelection();
                    }
                }
                // -7 cancels the prompt and returns to the main menu without a reward.
                if (-7 == gameKey) {
                    super.canvas.switchScreen(super.canvas.mainMenu);
                    super.canvas.mainMenu.resetSelection();
                }
                return;
            case 99:
                // Only -7 leaves the interrupted state; the timer is resumed only when returning
                // to play with a puzzle present, and the music restarts.
                if (-7 == gameKey) {
                    this.state = this.savedState;
                    if (this.board != null && this.board.hasPuzzle && 0 == this.state) {
                        this.board.resumeTimer();
                    }
                    if (super.canvas.midiPlayer != null) {
                        super.canvas.midiPlayer.play(0, -1);
                    }
                }
            default:
        }
    }

    /**
     * Items 0 to 3 are resume, help, save and load; after that switch, the last item returns to
     * the main menu and the second to last opens the sound settings.
     */
    private void handleMenu(int key) {
        int itemCount = GameData.menuItems.length;
        switch (key) {
            case -7:
                this.state = 0;
                this.board.resumeTimer();
                break;
            case -6:
            case 8:
                switch (this.menuCursor) {
                    case 0:
                        this.state = 0;
                        this.board.resumeTimer();
                        break;
                    case 1:
                        // The help form replaces this screen on the display; dirty is set so pause
                        // does not switch to state 99 and onExit restarts the music later.
                        HelpForm helpForm = new HelpForm(super.canvas, true);
                        UiHelper.dirty = true;
                        Display.getDisplay(Midlet.instance).setCurrent(helpForm);
                        break;
                    case 2:
                        // Either outcome shows a message in state 8; the next key returns to the
                        // menu.
                        if (this.saveGame()) {
                            this.state = 8;
                            this.message = "游戏保存成功";
                        } else {
                            this.state = 8;
                            this.message = "游戏保存失败";
                        }
                        break;
                    case 3:
                        // On success the cursor, marking flag and grid are restored, and conflicts
                        // are recomputed for the value under the saved cursor when marking was on,
                        // or cleared otherwise; on failure the first GameData message is shown.
                        if (this.loadGame()) {
                            this.board.setPosition(this.savedX, this.savedY);
                            this.board.markConflicts = this.savedMarking;
                            this.board.restoreState(UiHelper.currentBoard);
                            if (this.savedMarking) {
                                byte value = this.board.puzzle.cellAt(this.savedY, this.savedX).value;
                                this.board.findConflicts(value);
                            } else {
                                this.board.conflicts = null;
                            }
                            this.state = 0;
                            break;
                        }
                        this.state = 8;
                        this.message = GameData.messages[0];
                        break;
                }
                if (GameData.menuItems.length - 1 == this.menuCursor) {
                    super.canvas.switchScreen(super.canvas.mainMenu);
                    super.canvas.mainMenu.resetSelection();
                } else if (GameData.menuItems.length - 2 == this.menuCursor) {
                    this.state = 7;
                }
                return;
            case 1:
                // Up wraps from the first item to the last; the window scrolls up one row only
                // when the list is longer than six items and the cursor moves above menuTop.
                if (this.menuCursor > 0) {
                    --this.menuCursor;
                } else {
                    this.menuCursor = itemCount - 1;
                }
                if (this.menuScrollLimit > 0) {
                    if (this.menuCursor < this.menuTop && this.menuTop > 0) {
                        --this.menuTop;
                        --this.menuScrollLimit;
                    }
                }
                return;
            case 6:
                // Down wraps from the last item to the first; the window scrolls down one row when
                // the cursor passes the last visible index and that index is not yet the last
                // item.
                if (this.menuCursor < itemCount - 1) {
                    ++this.menuCursor;
                } else {
                    this.menuCursor = 0;
                }
                if (this.menuScrollLimit > 0) {
                    if (this.menuCursor > this.menuScrollLimit && this.menuScrollLimit < itemCount - 1) {
                        ++this.menuTop;
                        ++this.menuScrollLimit;
                    }
                }
                return;
        }
    }

    /**
     * Showing the screen always builds a new PuzzleGame. A new game uses (currentLevel - 1) * 5 as
     * the first newGame argument, so level 3 gives 10, and clears every treasureUsed flag;
     * otherwise the saved cursor, marking and grid are restored. Hiding the screen drops the board
     * and description lines, which update, paint and handleKey rely on.
     */
    public final void onVisibilityChanged(boolean visible) {
        if (visible) {
            this.descriptionLines = DigitRenderer.wrapText(GameData.itemTexts[this.treasureIndex][1], 108, "");
            this.resetInput();
            this.board = new PuzzleGame();
            if (this.startNewGame) {
                this.board.newGame((this.currentLevel - 1) * 5, false);
                for (int i = 0; i < treasureUsed.length; i++) {
                    treasureUsed[i] = 0;
                }
            } else {
                this.board.setPosition(this.savedX, this.savedY);
                this.board.markConflicts = this.savedMarking;
                this.board.restoreState(UiHelper.currentBoard);
                if (this.savedMarking) {
                    byte value = this.board.puzzle.cellAt(this.savedY, this.savedX).value;
                    this.board.findConflicts(value);
                }
                this.startNewGame = true;
            }
        } else {
            this.board = null;
            this.descriptionLines = null;
        }
    }

    /**
     * Draws according to state; result states 4 and 5 draw their panel over whatever the last
     * frame left on screen.
     */
    public final void paint(Graphics g) {
        switch (this.state) {
            case 0:
                if (this.board.hasPuzzle) {
                    this.paintBoard(g);
                } else {
                    // Shown while the puzzle is still being generated; the 20 ms sleep slows
                    // repaints during that time.
                    UiHelper.fillScreen(g, 0);
                    g.setColor(16777215);
                    g.drawString("关卡生成中...", 64, 67, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("请耐心等待...", 64, 93, Graphics.TOP | Graphics.HCENTER);
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                    }
                }
                return;
            case 1:
                this.paintItems(g);
                return;
            case 2:
                this.paintMenu(g);
                return;
            case 3:
                // Show the board with every wrong entry marked in red
                UiHelper.fillScreen(g, 16777215);
                for (byte row = 0; row < 9; ++row) {
                    for (byte col = 0; col < 9; ++col) {
                        g.setColor(0, 0, 0);
                        g.drawRect(0, 0, 128, 160);
                        BoardCell cell;
                        byte value = (cell = this.board.puzzle.cellAt(row, col)).value;
                        g.setClip(0, 0, 128, 160);
                        if (cell.fixed) {
                            g.setColor(220, 220, 220);
                            g.fillRect(10 + col * 12, 49 + row * 12, 12, 12);
                            DigitRenderer.drawClippedImage(g, this.digitsImage, 10 + col * 12, 49 + row * 12, value * 12, 0, 12, 12);
                        } else if (0 != value && value != cell.solution) {
                            g.setColor(255, 0, 0);
                            g.fillRect(10 + col * 12, 49 + row * 12, 12, 12);
                            DigitRenderer.drawClippedImage(g, this.redDigitsImage, 10 + col * 12, 49 + row * 12, value * 12, 0, 12, 12);
                        } else {
                            DigitRenderer.drawClippedImage(g, this.digitsImage, 10 + col * 12, 49 + row * 12, value * 12, 0, 12, 12);
                        }
                    }
                }
                return;
            // Uses elapsedText from the last play frame and the reward for the current level.
            case 4:
                g.setColor(10858083);
                g.fillRect(10, 72, 108, 39);
                DigitRenderer.drawBorder(g, this.panelImage, 10, 72, 108, 39, DigitRenderer.borderLayout);
                g.setClip(0, 0, 128, 160);
                g.setColor(255, 255, 255);
                g.drawString("恭喜过关！", 64, 72, Graphics.TOP | Graphics.HCENTER);
                g.drawString("用时: " + this.elapsedText, 64, 85, Graphics.TOP | Graphics.HCENTER);
                g.drawString("获得现金:  " + UiHelper.levelRewards[this.currentLevel], 64, 98, Graphics.TOP | Graphics.HCENTER);
                return;
            case 5:
                g.setColor(10858083);
                g.fillRect(10, 72, 108, 39);
                DigitRenderer.drawBorder(g, this.panelImage, 10, 72, 108, 39, DigitRenderer.borderLayout);
                g.setClip(0, 0, 128, 160);
                g.setColor(255, 255, 255);
                g.drawString("闯关失败！", 64, 72, Graphics.TOP | Graphics.HCENTER);
                g.drawString("输掉现金: 20", 64, 98, Graphics.TOP | Graphics.HCENTER);
                return;
            case 6:
                // Shows the big portrait for the level just won, loaded by loadResources.
                UiHelper.fillScreen(g, 0);
                g.drawImage(this.portraitBigImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(10858083);
                g.fillRect(10, 133, 108, 15);
                DigitRenderer.drawBorder(g, this.panelImage, 10, 133, 108, 15, DigitRenderer.borderLayout);
                g.setClip(0, 0, 128, 160);
                g.setColor(255, 255, 255);
                g.drawString("按任意键继续...", 64, 133, Graphics.TOP | Graphics.HCENTER);
                return;
            case 7:
                this.paintMenu(g);
                // The settings overlay is drawn on top of the menu at (64, 96).
                UiHelper.drawSoundSettings(g, 64, 96);
                break;
            case 8:
                this.paintMenu(g);
                UiHelper.drawButton(g, this.message, 0);
                return;
            case 9:
                UiHelper.fillScreen(g, 0);
                // Draws 135 px of the small portrait strip starting at x offset 27, that is, five
                // 27 px frames starting with the second.
                DigitRenderer.drawClippedImage(g, this.portraitSmallImage, -3, 4, 27, 0, 135, 29);
                DigitRenderer.drawClippedImage(g, this.portraitSmallImage, 50, 127, 0, 0, 27, 29);
                g.setColor(10858083);
                g.fillRect(10, 63, 108, 39);
                DigitRenderer.drawBorder(g, this.panelImage, 10, 63, 108, 39, DigitRenderer.borderLayout);
                g.setClip(0, 0, 128, 160);
                g.setColor(255, 255, 255);
                g.drawString("恭喜通关！", 64, 63, Graphics.TOP | Graphics.HCENTER);
                return;
            case 10: {
                Vector introLines;
                // The box is 13 px per wrapped line and centred on y = 73; four lines give a 52 px
                // box at top 47.
                int lineCount = (introLines = DigitRenderer.wrapText(Midlet.sms1Intro, 96, "")).size();
                int boxHeight = 13 * lineCount;
                int boxTop = 73 - boxHeight / 2;
                g.setColor(10858083);
                g.fillRect(16, boxTop, 96, boxHeight);
                DigitRenderer.drawBorder(g, this.panelImage, 16, boxTop, 96, boxHeight, DigitRenderer.borderLayout);
                g.setClip(0, 0, 128, 160);
                g.setColor(255, 255, 255);
                // The box height equals the text height, so textTop equals boxTop.
                int textTop = boxTop + (boxHeight - 13 * lineCount) / 2;
                for (int line = 0; line < lineCount; ++line) {
                    g.drawString((String) introLines.elementAt(line), 16, textTop + 13 * line, Graphics.TOP | Graphics.LEFT);
                }
                DigitRenderer.drawCenteredText(g, this.panelImage, "\u786e\u8ba4", 2, 999);
                DigitRenderer.drawCenteredText(g, this.panelImage, "\u53d6\u6d88", 88, 999);
                return;
            }
            case 99:
                // Black screen with a single prompt while the game is interrupted.
                UiHelper.fillScreen(g, 0);
                UiHelper.drawButton(g, "按右软键继续", 0);
        }
    }

    /**
     * Runs when the help form returns; it clears dirty and restarts the music if a player exists.
     */
    public final void onExit() {
        if (UiHelper.dirty) {
            UiHelper.dirty = false;
            if (super.canvas.midiPlayer != null) {
                super.canvas.midiPlayer.play(0, -1);
            }
        }
    }

    /**
     * Nothing to set up here; fields start from their initialisers, and the board is created in
     * onVisibilityChanged.
     */
    public SudokuArcadeScreen() {
    }

}

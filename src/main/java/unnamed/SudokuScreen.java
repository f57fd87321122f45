/*
 * Runs one timed sudoku round on a 128x160 screen, driven by the state field. update() checks for
 * a win or an expired time limit while playing. handleKey() routes each key by state to cursor
 * moves, digit entry, the treasure panel, the in-game menu, the sound settings or the pause
 * screen. paint() draws whatever the current state shows. onVisibilityChanged() builds a fresh
 * PuzzleGame each time the screen is shown. pause() and onExit() coordinate the music player with
 * the paused state, using returnState and UiHelper.dirty.
 */
package unnamed;

import Engine.Midlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主循环（棋盘渲染、输入处理、计时与状态机）
 * Main game loop (board rendering, input handling, timer, and state machine)
 */
public final class SudokuScreen extends GameScreen
{

    /**
     * True while no volume snapshot has been taken for the current visit to the settings state.
     */
    private boolean settingsPending = true;
    /**
     * Replaced by a new PuzzleGame on every show and set to null on hide.
     */
    public PuzzleGame game;
    /**
     * When true, a show starts a new game at UiHelper.currentLevel; when false, it restores
     * UiHelper.currentBoard instead.
     */
    public boolean fromMenuSaveLoad;
    /**
     * State to return to when leaving STATE_PAUSED; pause() treats 0 (STATE_PLAYING) as the cue to
     * pause the game timer.
     */
    public int returnState = 0;
    private int savedVolume = 0;
    private Image numberImage = null;
    private Image portraitSmall = null;
    private Image digitsImage = null;
    private Image topBoardImage = null;
    private Image redDigitsImage = null;
    private Image portraitLarge = null;
    private Image treasuresImage = null;
    private Image treasureBoxImage = null;
    private Image cursorImage = null;
    private Image fontImage = null;
    private Image treasureNameImage = null;

    private Image buttonTextImage = null;
    private Image windowBgImage = null;

    /**
     * The last five key codes minus 48, oldest first; digit keys become 0 to 9 and any other key
     * produces a value that breaks the sequence check.
     */
    public int[] recentKeys = {0, 0, 0, 0, 0};
    /**
     * Scroll window of the in-game menu: menuFirst is the first visible item, menuSel the
     * highlighted one, and menuLast the last visible one, or -1 until paintMenu finds that not all
     * items fit.
     */
    private int menuFirst = 0;
    private int menuSel = 0;
    private int menuLast = -1;
    /**
     * Wraps to 0 once it passes 65536.
     */
    private long tickCount = 0;
    /**
     * Time limit in seconds, compared with whole seconds since game.startTime; 2400 s is 40
     * minutes.
     */
    private int defaultTime = 2400;
    /**
     * Selected treasure, 0 to 8, wrapping at both ends.
     */
    private int panelSel = 0;
    /**
     * Static, so it is shared by every instance; treasure 0 sets index 1 here.
     */
    public static int[] treasureEffects = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int STATE_PLAYING = 0;
    private static final int STATE_TREASURE_PANEL = 1;
    private static final int STATE_MENU = 2;
    private static final int STATE_CHECK_VIEW = 3;
    private static final int STATE_WON = 4;
    private static final int STATE_LOST = 5;
    private static final int STATE_LORE = 6;
    private static final int STATE_SETTINGS = 7;
    private static final int STATE_INFO_BOX = 8;
    /**
     * Paused uses 99, so it stays distinct from the sequential state numbers and can be told apart
     * when stored in returnState.
     */
    private static final int STATE_PAUSED = 99;
    private int state;

    private String infoMessage;
    /**
     * Refreshed on every board paint, so the win box shows the time from the last painted board
     * frame.
     */
    private String finishTime;
    /**
     * Description of the selected treasure, wrapped to 108 px for the panel.
     */
    private Vector descriptionLines;
    private static final Random rng = new Random();

    /**
     * Leaves game null; it is only created by onVisibilityChanged(true).
     */
    public SudokuScreen() {
        this.state = STATE_PLAYING;
        this.portraitLarge = null;
        this.redDigitsImage = null;
        this.topBoardImage = null;
        this.digitsImage = null;
        this.portraitSmall = null;
        this.treasureBoxImage = null;
        this.cursorImage = null;
        this.numberImage = null;
        this.treasuresImage = null;
        this.fontImage = null;
        this.treasureNameImage = null;
        this.buttonTextImage = null;
        this.windowBgImage = null;
        this.descriptionLines = null;
        this.tickCount = 0;
        this.defaultTime = 2400;
        this.fromMenuSaveLoad = true;
        this.menuSel = 0;
        this.menuFirst = 0;
        this.menuLast = -1;
        this.panelSel = 0;
        this.recentKeys = new int[]{0, 0, 0, 0, 0};
    }


    /**
     * Also forces the state back to playing, so a show always starts on the board.
     */
    private void resetKeys()
    {
        this.state = STATE_PLAYING;
        for (int i = 0; i < this.recentKeys.length; ++i) {
            this.recentKeys[i] = 0;
        }
    }


    /**
     * Loads 13 images; unload() releases the same set.
     */
    public final void loadResources() {
        this.topBoardImage = UiHelper.loadImage("main_topboard.png");
        this.portraitSmall = UiHelper.loadImage("portrait_small.png");
        this.digitsImage = UiHelper.loadImage("digitsc.png");
        this.redDigitsImage = UiHelper.loadImage("digitsb.png");
        this.numberImage = UiHelper.loadImage("number_s.png");
        this.portraitLarge = UiHelper.loadImage("portrait0.png");
        this.treasuresImage = UiHelper.loadImage("treasures.png");
        this.treasureBoxImage = UiHelper.loadImage("treasure_box.png");
        this.cursorImage = UiHelper.loadImage("treasure_cursor.png");
        this.fontImage = UiHelper.loadImage("ascii.png");
        this.treasureNameImage = UiHelper.loadImage("treasurename.png");
        this.buttonTextImage = UiHelper.loadImage("button_text.png");
        this.windowBgImage = UiHelper.loadImage("db3.png");
    }


    /**
     * Reads the "tradsudoku" record into UiHelper.currentBoard. An exception is printed and
     * swallowed, and the result only tests currentBoard for null, so after an exception it
     * reflects whatever the field held before the call.
     */
    public static boolean loadSavedGame() {
        try {
            UiHelper.currentBoard = RecordStorage.loadSaveData("tradsudoku");
        } catch (Exception e) {
            System.out.println("trad_loadgame " + e.toString());
        }

        if (null == UiHelper.currentBoard) {
            return false;
        }

        return true;
    }


    /**
     * Fills the cursor cell with its solution. Returns false for a given cell so the caller can
     * refund the charge.
     */
    private boolean fillCurrentCell() {
        // Row comes from cursorY and column from cursorX, matching cellAt(row, col).
        BoardCell c = this.game.puzzle.cellAt(this.game.cursorY, this.game.cursorX);
        if (c.fixed)
        {
            return false;
        }

        // Overwrites any existing entry, right or wrong, and reports success even if the cell
        // already held its solution.
        c.value = c.solution;
        return true;
    }


    /**
     * Writes each non-fixed cell's solution, leaving given cells untouched, and always returns
     * true.
     */
    private boolean fillAllCells() {
        for (byte r = 0; r < 9; ++r) {
            for (byte z = 0; z < 9; ++z) {
                BoardCell c = this.game.puzzle.cellAt(r, z);
                if (c.fixed) {
                    continue;
                }
                c.value = c.solution;
            }

        }

        return true;
    }


    /**
     * Fills one uniformly chosen empty cell with its solution, or returns false when no cell has
     * value 0 so the caller can refund the treasure.
     */
    private boolean fillRandomCell() {
        int i = 0;

        byte j;
        byte k;
        for (j = 0; j < 9; ++j) {
            for (k = 0; k < 9; ++k) {
                if (0 == this.game.puzzle.cellAt(j, k).value) {
                    ++i;
                }
            }
        }

        if (0 == i) {
            return false;
        } else {
            // l is the zero-based rank among the empty cells of the one to fill.
            int l = Math.abs(rng.nextInt()) % i;
            i = 0;

            // A second row-major pass counts empties again and stops on the (l+1)th. For example,
            // with 3 empty cells and l = 1, the match occurs when i reaches 2 at the second empty
            // cell.
            for (int j1 = 0; j1 < 81; ++j1) {
                j = (byte) (j1 / 9);
                k = (byte) (j1 % 9);
                if (0 == this.game.puzzle.cellAt(j, k).value) {
                    ++i;
                }

                if (l == i - 1) {
                    byte b = this.game.puzzle.cellAt(j, k).solution;
                    this.game.puzzle.cellAt(j, k).value = b;
                    break;
                }
            }

            return true;
        }
    }

    /**
     * Called once per tick; only STATE_PLAYING has per-tick work.
     */
    public final void update() {
        ++this.tickCount;
        if (this.tickCount > 65536L) {
            this.tickCount = 0L;
        }


        switch (this.state) {
            case STATE_PLAYING:
                // The win check comes first, so a board completed on the tick the time runs out
                // counts as won.
                if (this.game.hasPuzzle && this.game.puzzle.isFull() && this.game.checkSolved()) {
                    this.state = STATE_WON;
                    this.game.pause();
                    return;
                }

                // Whole seconds since startTime, despite the name.
                long ms = (System.currentTimeMillis() - this.game.startTime) / 1000L;
                if (this.game.hasPuzzle && ms >= defaultTime) {
                    System.out.println("no time!!!");
                    this.state = STATE_LOST;
                    this.game.pause();
                }
            default:
        }
    }


    /**
     * Drops the image references; game and state are kept.
     */
    public final void unload() {
        this.portraitSmall = null;

        this.redDigitsImage = null;
        this.digitsImage = null;
        this.topBoardImage = null;
        this.numberImage = null;
        this.portraitLarge = null;
        this.portraitSmall = null;
        this.treasuresImage = null;
        this.treasureBoxImage = null;
        this.cursorImage = null;
        this.fontImage = null;
        this.treasureNameImage = null;
        this.buttonTextImage = null;
        this.windowBgImage = null;
    }


    /**
     * Cells are 12 px squares with the board's top-left at (10,49), so the grid spans 108x108 px
     * below the HUD. Each digit is a 12x12 crop of the digit strip at x offset value*12, so value
     * 0 selects the strip's first glyph.
     */
    private void paintBoard(Graphics g) {
        try {
            UiHelper.fillScreen(g, 0xffffff);
            this.paintHud(g);
            g.setColor(0, 0, 0);
            g.drawRect(0, 0, 128, 160);

            for (byte r = 0; r < 9; ++r) {
                for (byte x = 0; x < 9; ++x) {
                    BoardCell c = this.game.puzzle.cellAt(r, x);
                    byte n = c.value;
                    g.setColor(255, 255, 255);
                    g.setClip(0, 0, 128, 160);
                    // Given cells get a grey background; entered cells are drawn on the white
                    // screen fill.
                    if (c.fixed) {
                        g.setColor(220, 220, 220);
                        g.fillRect(10 + x * 12, 49 + r * 12, 12, 12);
                        DigitRenderer.drawClippedImage(g, this.digitsImage, 10 + x * 12, 49 + r * 12, n * 12, 0, 12, 12);
                    } else {
                        DigitRenderer.drawClippedImage(g, this.digitsImage, 10 + x * 12, 49 + r * 12, n * 12, 0, 12, 12);
                    }
                }
            }

        } catch (Exception e) {
            g.setColor(255, 0, 0);
            long memuse = Runtime.getRuntime().freeMemory();
            String s = String.valueOf(memuse);
            g.drawString("mem:" + s, 10, 35, 0);
        }

        g.setColor(255, 0, 0);
        g.setClip(0, 0, 128, 160);
        // Red separators after every third row (49 + 36 = 85) and column (10 + 36 = 46), drawn as
        // 1 px tall or wide rectangles.
        g.drawRect(10, 84, 107, 1);
        g.drawRect(10, 120, 107, 1);
        g.drawRect(45, 49, 1, 107);
        g.drawRect(81, 49, 1, 107);

        g.setColor(255, 255, 0);
        // The cursor cell is repainted last on yellow so it sits above the grid and separators.
        BoardCell c = this.game.puzzle.cellAt(this.game.cursorY, this.game.cursorX);
        byte n = c.value;
        g.fillRect(10 + this.game.cursorX * 12, 49 + this.game.cursorY * 12, 12, 12);
        DigitRenderer.drawClippedImage(g, this.digitsImage, 10 + this.game.cursorX * 12, 49 + this.game.cursorY * 12, n * 12, 0, 12, 12);
        this.finishTime = this.game.formatTime();

    }


    /**
     * Shows at most six items. With six, the box is 6*13 + 7*2 + 6 = 98 px tall and starts at (160
     * - 98) / 2 = 31, and each row is 15 px below the last.
     */
    private void paintMenu(Graphics g) {
        UiHelper.fillScreen(g, 12422213);
        int step = 13;
        int pad = 2;
        int shift = 4;
        int visible = 6;
        if (GameData.menuItems.length < 6) {
            visible = GameData.menuItems.length;
        }

        int boxH = visible * step + (visible + 1) * pad + 6;
        int boxTop = (160 - boxH) / 2;
        UiHelper.drawPanel(g, 29, boxTop, 70, boxH);
        int selY = boxTop + shift + (this.menuSel - this.menuFirst) * (step + pad);
        g.setColor(153, 153, 153);
        g.fillRect(33, selY, 62, step + pad);
        g.setColor(255, 255, 255);


        for (int i = 0; i < visible; ++i) {
            g.drawString(GameData.menuItems[i + this.menuFirst], 64, boxTop + shift + 1 + (step + pad) * i, Graphics.TOP | Graphics.HCENTER);
        }

        // menuLast is filled in here, on the first paint where items overflow; handleMenuCommand
        // only scrolls once it is positive.
        if (this.menuFirst + visible < GameData.menuItems.length && this.menuLast < 0) {
            this.menuLast = this.menuFirst + visible - 1;
        }

        // The red triangle above the box marks hidden items before menuFirst.
        if (this.menuFirst > 0) {
            g.setColor(255, 0, 0);
            g.drawLine(64, boxTop - 4, 62 + 4, boxTop);
            g.drawLine(62, boxTop, 62 + 4, boxTop);
            g.drawLine(64, boxTop - 4, 62, boxTop);
        }

        // The red triangle below the box marks hidden items after menuLast.
        if (this.menuLast > 0 && this.menuLast < GameData.menuItems.length - 1) {
            g.setColor(255, 0, 0);
            g.drawLine(64, boxTop + boxH + 4, 62 + 4, boxTop + boxH);
            g.drawLine(62, boxTop + boxH, 62 + 4, boxTop + boxH);
            g.drawLine(64, boxTop + boxH + 4, 62, boxTop + boxH);
        }

    }

    private void paintHud(Graphics g) {
        g.drawImage(this.topBoardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(214, 166, 107);

        g.fillRect(94, 32, 33, 14);

        long elapsedTime;
        // After a win, the stored game time is shown instead of the live clock.
        if (this.game.solved) {
            elapsedTime = this.game.getTime() / 1000L;
        } else {
            elapsedTime = (System.currentTimeMillis() - this.game.startTime) / 1000L;
        }


        g.setColor(255, 0, 0);
        g.fillRect(28, 33 + 2, 1, 5);
        // The bar shrinks from 63 px at the start to 0 at the limit; 1200 s of 2400 gives (1200 *
        // 63) / 2400 = 31.
        int barWidth = (int) ((this.defaultTime - elapsedTime) * 63L / this.defaultTime);
        g.fillRect(29, 33 + 1, barWidth, 7);


        // The digits shift from x 32 to x 59 once the bar is 31 px or shorter, that is from half
        // time on.
        if (barWidth > 31) {
            UiHelper.drawTimer(g, this.numberImage, elapsedTime, 32, 35);
        } else {
            UiHelper.drawTimer(g, this.numberImage, elapsedTime, 59, 35);
        }

        DigitRenderer.drawClippedImage(g, this.portraitSmall, 2, 2, 0, 0, 27, 29);
    }


    /**
     * Stops the music and, unless UiHelper.dirty is set or the screen is already paused, stores
     * the current state and enters STATE_PAUSED.
     */
    public final void pause() {
        if (super.canvas.midiPlayer != null) {
            super.canvas.midiPlayer.stop();
            if (!UiHelper.dirty && STATE_PAUSED != this.state) {
                this.returnState = this.state;
                this.state = STATE_PAUSED;
            }
        }

        // returnState starts at 0, so the game timer is also paused when no state was ever
        // recorded.
        if (this.game != null && this.game.hasPuzzle) {
            if (0 == this.returnState) {
                this.game.pause();
            }
        }
    }

    /**
     * evt is the raw key code, where 48 to 57 are '0' to '9', and action is the inherited keyCode
     * used as the game action: 1 up, 2 left, 5 right, 6 down, 8 fire.
     */
    public final void handleKey(int evt) {
        int action = this.keyCode;
        System.out.println("keycode=" + evt + " action=" + action);


        int i;
        switch (this.state) {
            case STATE_PLAYING:
                if (!this.game.hasPuzzle) {
                    break;
                }

                for (i = 1; i < this.recentKeys.length; ++i) {
                    this.recentKeys[i - 1] = this.recentKeys[i];
                }

                this.recentKeys[this.recentKeys.length - 1] = evt - 48;
                // the key sequence 5-4-1-8-8 fills in every open cell
                if (5 == this.recentKeys[0] && 4 == this.recentKeys[1] && 1 == this.recentKeys[2] && 8 == this.recentKeys[3] && 8 == this.recentKeys[4]) {
                    // The final 8 of the sequence is consumed here and is not entered as a value.
                    this.fillAllCells();
                    break;
                }

                if (evt >= 48 && evt <= 57) {
                    this.game.enterValue((byte) (evt - 48));
                    break;
                }

                // '#' (35) and '*' (42) do nothing on the board.
                if (35 == evt || 42 == evt) {
                    break;
                }

                switch (action) {
                    // Opens the in-game menu at its top, with menuLast reset so paintMenu
                    // recomputes the scroll window, and pauses the game timer.
                    case -6:
                        System.out.println("pop system menu");
                        this.state = STATE_MENU;
                        this.menuSel = 0;
                        this.menuFirst = 0;
                        this.menuLast = -1;
                        this.game.pause();
                        break;
                    case 1:
                        // moveCursor takes (dx, dy), so up is dy = -1 and left is dx = -1.
                        this.game.moveCursor((byte) 0, (byte) -1);
                        break;
                    case 2:
                        this.game.moveCursor((byte) -1, (byte) 0);
                        break;
                    case 5:
                        this.game.moveCursor((byte) 1, (byte) 0);
                        break;
                    case 6:
                        this.game.moveCursor((byte) 0, (byte) 1);
                    default:
                        break;
                }

                break;
            case STATE_TREASURE_PANEL:
                // Keys '1' to '9' are ignored in the panel; '0' (48) falls through to the action
                // switch.
                if (evt <= 48 || evt > 57) {
                    switch (action) {
                        case -7:
                            System.out.println("continue game ");
                            this.state = STATE_PLAYING;
                            // Closing the panel resumes the timer; the using branches below do the
                            // same after their effect.
                            this.game.resumeTimer();
                            break;
                        case -6:
                        case 8:
                            // Using a treasure spends one of its count first; with none left, the
                            // key does nothing.
                            if (UiHelper.treasureCounts[this.panelSel] > 0) {
                                --UiHelper.treasureCounts[this.panelSel];
                            } else {
                                return;
                            }

                            switch (this.panelSel) {
                                case 0:
                                    // Treasure 0 opens the check view, which leaves the timer
                                    // paused until the next key.
                                    treasureEffects[1] = 1;
                                    this.state = STATE_CHECK_VIEW;
                                    break;
                                case 1:
                                    if (!this.fillRandomCell()) {
                                        // Refunds the charge when there is no empty cell to fill.
                                        ++UiHelper.treasureCounts[this.panelSel];
                                    }

                                    this.state = STATE_PLAYING;

                                    this.game.resumeTimer();
                                    break;
                                case 2:
                                    if (!this.fillCurrentCell()) {
                                        // Refunds the charge when the cursor is on a given cell.
                                        ++UiHelper.treasureCounts[this.panelSel];
                                    }

                                    this.state = STATE_PLAYING;

                                    this.game.resumeTimer();
                                    break;
                                case 3:
                                    // Treasure 3 passes the time limit and 10 to game.addElapsed
                                    // before returning to play.
                                    this.game.addElapsed(this.defaultTime, 10);
                                    this.state = STATE_PLAYING;
                                    this.game.resumeTimer();
                                // For indices 4 to 8, the count is decremented and the panel stays
                                // open.
                                default:
                            }


                            break;


                        case 1:
                        case 2:
                            // Up and left both step back through all nine treasures, wrapping 0 to
                            // 8, although the panel draws them in rows of six and three.
                            --this.panelSel;
                            if (this.panelSel < 0) {
                                this.panelSel = 8;
                            }

                            this.descriptionLines = DigitRenderer.wrapText(GameData.itemTexts[this.panelSel][1], 108, "");
                            break;
                        case 3:
                        case 4:
                        default:
                            break;
                        case 5:
                        case 6:
                            // Right and down step forward, wrapping 8 to 0, then rewrap the
                            // description.
                            ++this.panelSel;
                            if (this.panelSel > 8) {
                                this.panelSel = 0;
                            }

                            this.descriptionLines = DigitRenderer.wrapText(GameData.itemTexts[this.panelSel][1], 108, "");
                    }
                }
                break;
            case STATE_MENU:
                this.handleMenuCommand(action);
                break;
            // Any key leaves the check view and resumes the timer.
            case STATE_CHECK_VIEW:
                this.state = STATE_PLAYING;
                this.game.resumeTimer();
                break;
            // Won, lost and lore all return to the main menu on any key.
            case STATE_WON:
                System.out.println("quit");
                super.canvas.switchScreen(super.canvas.mainMenu);
                super.canvas.mainMenu.resetSelection();
                break;
            case STATE_LOST:
                System.out.println("quit");
                super.canvas.switchScreen(super.canvas.mainMenu);
                super.canvas.mainMenu.resetSelection();
                break;

            case STATE_LORE:
                System.out.println("quit");
                super.canvas.switchScreen(super.canvas.mainMenu);
                super.canvas.mainMenu.resetSelection();
                break;

            case STATE_SETTINGS:
                // The volume is snapshotted on the first key in settings, so the -7 key can
                // restore it. settingsPending marks that a snapshot is still pending.
                if(this.settingsPending) {
                    this.savedVolume = UiHelper.soundVolume;
                    this.settingsPending = false;
                }

                switch (action) {
                    // Action -7 restores the snapshotted volume and re-arms the snapshot for the
                    // next visit.
                    case -7:
                        UiHelper.soundVolume = this.savedVolume;
                        this.settingsPending = true;
                        this.state = STATE_MENU;
                        break;
                    case -6:
                    case 8:
                        // Saves the volume, then mutes the player for volume 0 or unmutes it and
                        // starts playback otherwise.
                        UiHelper.saveSoundSettings();
                        this.settingsPending = true;
                        this.state = STATE_MENU;

                        if (UiHelper.soundVolume == 0) {
                            super.canvas.midiPlayer.setMuted(true);
                        } else {
                            super.canvas.midiPlayer.setMuted(false);
                            super.canvas.midiPlayer.play(0, -1);
                        }
                        break;

                    // Left drops the volume straight to 0 and right raises it straight to 9, so
                    // these keys only toggle between the two ends.
                    case 2:

                        if (UiHelper.soundVolume > 0) {
                            UiHelper.soundVolume = 0;
                        }
                        break;
                    case 5:
                        if (UiHelper.soundVolume < 9) {
                            UiHelper.soundVolume = 9;
                        }
                    default:
                }
                break;
            case STATE_INFO_BOX:
                this.state = STATE_MENU;
                break;
            case STATE_PAUSED:
                // Only action -7 leaves the pause screen, restoring returnState, resuming the
                // timer when that state is playing, and restarting the music.
                if (-7 == action) {
                    this.state = this.returnState;
                    if (this.game != null && this.game.hasPuzzle && STATE_PLAYING == this.state) {
                        this.game.resumeTimer();
                    }


                    if (super.canvas.midiPlayer != null) {
                        super.canvas.midiPlayer.play(0, -1);
                    }
                }
        }
    }

    /**
     * Receives the game action. Action -7 closes the menu, up and down move the selection with
     * wraparound, and fire runs the selected item.
     */
    private void handleMenuCommand(int evt) {
        int len = GameData.menuItems.length;
        switch (evt) {
            case -7:
                this.state = STATE_PLAYING;
                this.game.resumeTimer();
                break;
            case -6:
            case 8:
                switch (this.menuSel) {
                    case 0:
                        this.state = STATE_PLAYING;
                        this.game.resumeTimer();
                        break;
                    case 1:
                        // UiHelper.dirty is set before the help form takes the display, so pause()
                        // skips the paused state meanwhile and onExit() later restarts the music.
                        HelpForm hf = new HelpForm(super.canvas, true);
                        UiHelper.dirty = true;
                        Display.getDisplay(Midlet.instance).setCurrent(hf);
                        break;
                    case 2:
                        // Saves the current puzzle under the same record name that loadSavedGame
                        // reads.
                        if (RecordStorage.storeSaveData(this.game.puzzle, "tradsudoku")) {
                            this.state = STATE_INFO_BOX;
                            this.infoMessage = "游戏保存成功";
                        } else {
                            this.state = STATE_INFO_BOX;
                            this.infoMessage = "游戏保存失败";
                        }
                        break;
                    case 3:
                        if (loadSavedGame()) {

                            // On success, the loaded board replaces the running game's state.
                            this.game.restoreState(UiHelper.currentBoard);

                            this.state = STATE_PLAYING;
                        } else {
                            this.state = STATE_INFO_BOX;
                            this.infoMessage = GameData.messages[0];
                        }
                        break;
                }

                // The last item quits to the main menu and the second-to-last opens settings;
                // these are matched by position from the end, after the index switch above.
                if (GameData.menuItems.length - 1 == this.menuSel) {
                    System.out.println("quit");
                    super.canvas.switchScreen(super.canvas.mainMenu);
                    super.canvas.mainMenu.resetSelection();
                } else if (GameData.menuItems.length - 2 == this.menuSel) {
                    this.state = STATE_SETTINGS;
                }

                break;
            case 1:
                if (this.menuSel > 0) {
                    --this.menuSel;
                } else {
                    this.menuSel = len - 1;
                }

                // Scrolling applies only once paintMenu has set menuLast, meaning the items
                // overflow the box.
                if (this.menuLast <= 0) {
                    break;
                }

                // Moves the window up by one when the selection goes above it.
                if (this.menuSel < this.menuFirst && this.menuFirst > 0) {
                    --this.menuFirst;
                    --this.menuLast;
                }
                break;
            case 6:
                if (this.menuSel < len - 1) {
                    ++this.menuSel;
                } else {
                    this.menuSel = 0;
                }

                if (this.menuLast <= 0) {
                    break;
                }

                // Moves the window down by one when the selection passes its bottom, as long as
                // the window has not reached the last item.
                if (this.menuSel > this.menuLast && this.menuLast < len - 1) {
                    ++this.menuFirst;
                    ++this.menuLast;
                }
        }

    }


    /**
     * On show, rewraps the selected treasure's text, returns to the board with an empty key
     * history, and starts or restores a game. update, paint and handleKey use game without a null
     * check, so they depend on running only between a show and the next hide.
     */
    public final void onVisibilityChanged(boolean show) {
        if (show) {
            this.descriptionLines = DigitRenderer.wrapText(GameData.itemTexts[this.panelSel][1], 108, "");
            this.resetKeys();


            this.game = new PuzzleGame();
            if (this.fromMenuSaveLoad) {
                this.game.newGame(UiHelper.currentLevel, false);
            } else {
                this.game.restoreState(UiHelper.currentBoard);
            }

        } else {
            // Hiding drops the game; the next show builds a new one.
            this.game = null;
            this.descriptionLines = null;

        }
    }

    public final void paint(Graphics g) {
        switch (this.state) {
            case STATE_PLAYING:
                // Until the puzzle exists, a waiting message is shown on black, with a 20 ms sleep
                // per paint.
                if (this.game.hasPuzzle) {
                    this.paintBoard(g);
                } else {
                    UiHelper.fillScreen(g, 0);
                    g.setColor(0xffffff);
                    g.drawString("关卡生成中...", 64, 67, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("请耐心等待...", 64, 93, Graphics.HCENTER | Graphics.TOP);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ie) {
                    }
                }
                break;
            case STATE_TREASURE_PANEL:
                // The panel is a 108x84 box at (10,47) with 18 px icon slots: six on the first row
                // and three on the second at y 65.
                int itemH = 13;
                int boxW = 108;
                int boxH = 84;
                int boxX = 10;
                int boxY = 47;

                g.setColor(165, 174, 99);
                g.fillRect(boxX, boxY, boxW, boxH);
                DigitRenderer.drawBorder(g, this.windowBgImage, boxX, boxY, boxW, boxH, DigitRenderer.borderLayout);

                g.setClip(0, 0, 128, 160);
                int px;
                int py;
                int ti;
                for (ti = 0; ti < 6; ++ti) {
                    px = 10 + 18 * ti;
                    py = 47;
                    g.drawImage(this.treasureBoxImage, px, py, Graphics.TOP | Graphics.LEFT);
                    DigitRenderer.drawClippedImage(g, this.treasuresImage, px + 3, py + 3, 16 * ti, 0, 16, 16);
                }

                for (ti = 6; ti < 9; ++ti) {
                    px = 10 + 18 * (ti - 6);
                    py = 47 + 18;
                    g.drawImage(this.treasureBoxImage, px, py, Graphics.TOP | Graphics.LEFT);
                    DigitRenderer.drawClippedImage(g, this.treasuresImage, px + 3, py + 3, 16 * ti, 0, 16, 16);
                }

                // Cursor centre for the selection; treasure 7 gives x = 10 + 18 + 11 = 39 and y =
                // 47 + 18 = 65.
                ti = 10 + 18 * (this.panelSel % 6) + 11;
                int ty = 47 + 18 * (this.panelSel / 6);
                g.drawImage(this.cursorImage, ti, ty, Graphics.HCENTER | Graphics.VCENTER);
                g.setClip(0, 0, 128, 160);
                DigitRenderer.drawClippedImage(g, this.buttonTextImage, 10, 47 + 2 * 18, 0, 13 * 3, 26, itemH);
                DigitRenderer.drawClippedImage(g, this.buttonTextImage, 10, 99, 0, 13 * 8, 52, itemH);
                // Shows the selected treasure's count out of 9.
                DigitRenderer.drawText(g, this.fontImage, 7, String.valueOf(UiHelper.treasureCounts[panelSel]) + "/" + String.valueOf(9), 62, 103, false);
                // Treasure names are stacked 13 px rows in one image, selected by panelSel.
                DigitRenderer.drawClippedImage(g, this.treasureNameImage, 39, 47 + 2 * 18, 0, itemH * this.panelSel, 49, itemH);

                g.setClip(0, 0, 128, 160);
                g.setColor(255, 255, 255);

                // Description lines start at y 115, 13 px apart.
                for (ti = 0; ti < this.descriptionLines.size(); ++ti) {
                    g.drawString((String) this.descriptionLines.elementAt(ti), 10, 115 + itemH * ti, Graphics.TOP | Graphics.LEFT);

                }
                g.setColor(255, 255, 255);
                // Labels for the two soft keys, left at x 2 and right at x 88.
                DigitRenderer.drawCenteredText(g, this.windowBgImage, "使用", 2, 999);
                DigitRenderer.drawCenteredText(g, this.windowBgImage, "返回", 88, 999);
                break;
            case STATE_MENU:
                this.paintMenu(g);
                break;
            case STATE_CHECK_VIEW:
                g.setColor(255, 255, 255);
                g.fillRect(0, 37, 128, 123);
                // Check view: 12 px cells from (7,37), drawn under the 128x160 clip.
                for (byte r = 0; r < 9; ++r) {
                    for (byte x = 0; x < 9; ++x) {
                        g.setColor(0, 0, 0);
                        g.drawRect(0, 0, 176, 208);
                        BoardCell c = this.game.puzzle.cellAt(r, x);
                        byte n = c.value;
                        g.setClip(0, 0, 128, 160);
                        // Given cells get grey and empty or correct entries get plain digits; only
                        // a non-zero value that differs from the solution is flagged.
                        if (c.fixed) {
                            g.setColor(220, 220, 220);
                            g.fillRect(7 + x * 12, 37 + r * 12, 12, 12);
                            DigitRenderer.drawClippedImage(g, this.digitsImage, 7 + x * 12, 37 + r * 12, n * 12, 0, 12, 12);
                        } else if (0 != n && n != c.solution) {
                            // wrong entries are shown on red
                            g.setColor(255, 0, 0);
                            g.fillRect(7 + x * 12, 37 + r * 12, 12, 12);
                            DigitRenderer.drawClippedImage(g, this.redDigitsImage, 7 + x * 12, 37 + r * 12, n * 12, 0, 12, 12);
                        } else {
                            DigitRenderer.drawClippedImage(g, this.digitsImage, 7 + x * 12, 37 + r * 12, n * 12, 0, 12, 12);
                        }
                    }
                }
                break;
            case STATE_WON:
                // 39 px box at y 72 with two text rows: the title and the finish time captured by
                // the last board paint.
                itemH = 13;
                boxW = 108;
                boxH = 3 * itemH;
                boxX = 10;
                boxY = 72;

                g.setColor(165, 174, 99);
                g.fillRect(boxX, boxY, boxW, boxH);
                DigitRenderer.drawBorder(g, this.windowBgImage, boxX, boxY, boxW, boxH, DigitRenderer.borderLayout);
                g.setClip(0, 0, 128, 160);
                g.setColor(255, 255, 255);
                g.drawString("恭喜过关！", boxX + boxW / 2, boxY, Graphics.TOP | Graphics.HCENTER);
                g.drawString("用时: " + this.finishTime, boxX + boxW / 2, boxY + itemH, Graphics.TOP | Graphics.HCENTER);
                break;
            case STATE_LOST:
                itemH = 13;
                boxW = 108;
                boxH = 3 * itemH;
                boxX = 10;
                boxY = 72;

                g.setColor(165, 174, 99);
                g.fillRect(boxX, boxY, boxW, boxH);
                DigitRenderer.drawBorder(g, this.windowBgImage, boxX, boxY, boxW, boxH, DigitRenderer.borderLayout);
                g.setClip(0, 0, 128, 160);
                g.setColor(255, 255, 255);
                g.drawString("闯关失败！", boxX + boxW / 2, boxY, Graphics.TOP | Graphics.HCENTER);
                break;
            case STATE_LORE:
                // Full-screen portrait with a prompt box at the bottom; any key then leaves via
                // handleKey.
                g.drawImage(this.portraitLarge, 0, 0, 0);

                boxW = 108;
                boxH = 15;
                boxX = 10;
                boxY = 133;

                g.setColor(165, 174, 99);
                g.fillRect(boxX, boxY, boxW, boxH);
                DigitRenderer.drawBorder(g, this.windowBgImage, boxX, boxY, boxW, boxH, DigitRenderer.borderLayout);
                g.setClip(0, 0, 128, 160);
                g.setColor(255, 255, 255);
                g.drawString("按任意键继续...", boxX + boxW / 2, boxY, Graphics.TOP | Graphics.HCENTER);
                break;
            case STATE_SETTINGS:
                // Settings drawing is delegated; handleKey changes UiHelper.soundVolume, which
                // this shows.
                UiHelper.drawSoundSettings(g, 64, 96);
                break;

            case STATE_INFO_BOX:
                UiHelper.drawButton(g, this.infoMessage, 0);
                break;
            case STATE_PAUSED:
                // Black screen with a prompt to press the right soft key, which handleKey matches
                // as action -7.
                UiHelper.fillScreen(g, 0);
                UiHelper.drawButton(g, "按右软键继续", 0);
        }

    }

    /**
     * Clears UiHelper.dirty, which the help menu item sets, and restarts the music if a player
     * exists; nothing happens when the flag is clear.
     */
    public final void onExit() {
        if (UiHelper.dirty) {
            UiHelper.dirty = false;
            if (super.canvas.midiPlayer != null) {
                super.canvas.midiPlayer.play(0, -1);
            }
        }

    }


}

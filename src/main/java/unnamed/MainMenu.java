/*
 * Menu screen driven by a single state field. handleKey reads the inherited keyCode and moves
 * between states, runAction carries out a main-menu entry, and paint draws whatever the current
 * state needs. The screen reads and writes static values on UiHelper (sound volume, new-game flag,
 * current level, dirty flag) and switches the canvas to the map, traditional level or saved-game
 * screens. loadResources must run before paint, since paint draws the images it loads. Key codes
 * -6 and 8 confirm, and -7 backs out.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainMenu extends GameScreen
{
  private static final int STATE_MAIN_MENU = 4;
  private static final int STATE_SOUND_SETTINGS = 5;
  private static final int STATE_MODE_LIST = 6;
  private static final int STATE_NO_SAVE = 7;
  private static final int STATE_PAID = 8;
  private static final int STATE_SENT_SMS = 10;
  public static final int STATE_SHOW_INSTRUCTION = 99;
  /**
   * The main menu cursor wraps over six entries, and each entry index is also the action code
   * passed to runAction.
   */
  private static final int MENU_ITEM_COUNT = 6;
  private static final int ACTION_NEW_GAME = 0;
  private static final int ACTION_CONTINUE = 1;
  private static final int ACTION_SHOW_ABOUT_SCREEN = 2;
  private static final int ACTION_SHOW_HELP_SCREEN = 3;
  private static final int ACTION_SHOW_SOUND_OPTIONS = 4;
  private static final int ACTION_QUIT_APP = 5;
  private static final int SOUND_PANEL_X = 16;
  private static final int SOUND_PANEL_Y = 103;
  private static final int SLIDER_Y = 137;
  private static final int SLIDER_X = 42;
  /**
   * The slider button image stacks six states vertically, each 11 pixels high. The main menu
   * cursor selects which one is shown.
   */
  private static final int SLIDER_BUTTON_X = 34;
  private static final int SLIDER_BUTTON_Y = 135;
  private static final int SLIDER_BUTTON_WIDTH = 60;
  private static final int SLIDER_BUTTON_HEIGHT = 11;
  private static final int SLIDER_BUTTON_STATE_COUNT = 6;
  private static final int SOUND_VALUE_MUTE = 0;
  /**
   * Volume runs from 0 to 9, and the knob moves 4 pixels per step: volume 9 puts it at x 42 + 36 =
   * 78.
   */
  private static final int SOUND_INTENSITY_SPACING = 4;
  private static final int SOUND_VALUE_MAX = 9;
  /**
   * Holds the volume captured on the first key press in the sound state, so that backing out can
   * restore it.
   */
  public int savedVolume;
  public Image[] menuImages;
  public Image mainImage;
  private Image bgImage;
  public int state;
  private int selection;
  private int cursor;
  public boolean firstEntry = true;
  /**
   * The state to return to when the instruction screen is left with key -7.
   */
  public int previousState = 0;

  public MainMenu()
  {
    savedVolume = 0;
    bgImage = null;
    mainImage = null;

    state = STATE_MAIN_MENU;
    cursor = 0;
    selection = 0;

    // Four image slots, filled with menu2.png to menu5.png.
    menuImages = new Image[MENU_ITEM_COUNT - 2];
  }

  public final void resetSelection()
  {
    state = STATE_MAIN_MENU;
    cursor = 0;
    selection = 0;
  }

  public final void loadResources()
  {
    for (int loop = 0; loop < MENU_ITEM_COUNT - 2; ++loop)
    {
      menuImages[loop] = UiHelper.loadImage("menu" + Integer.toString(loop + 2) + ".png");
    }

    // Failures while saving or loading sound settings are ignored, so the menu still loads.
    try
    {
      if (UiHelper.gameOver) // save
      {
        UiHelper.saveSoundSettings();
        UiHelper.gameOver = false;
      }

      UiHelper.loadSoundSettings(canvas);
    }
    catch (Exception ex)
    {
    }

    // main.png is loaded only when entering in the main menu state; in other states mainImage
    // keeps whatever it already holds.
    if (STATE_MAIN_MENU == state)
    {
      canvas.midiPlayer.play(0, -1);

      mainImage = UiHelper.loadImage("main.png");
    }

    cursor = 0;

    bgImage = UiHelper.loadImage("db2.png");
  }

  public final void update()
  {
  }

  public final void unload()
  {
    mainImage = null;
    bgImage = null;
  }

  private void drawBackground(Graphics g)
  {
    g.drawImage(mainImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    g.setClip(0, 0, 128, 160);
  }

  private void drawMainMenu(Graphics g)
  {
    g.setClip(0, 0, 128, 160);

    g.setColor(0xad6173);
    g.fillRect(SLIDER_BUTTON_X, SLIDER_BUTTON_Y, SLIDER_BUTTON_WIDTH, -1);
    DigitRenderer.drawBorder(g, bgImage, SLIDER_BUTTON_X, SLIDER_BUTTON_Y,
        SLIDER_BUTTON_WIDTH, -1, DigitRenderer.borderLayout);

    final int lvlButtonWidth = menuImages[MENU_ITEM_COUNT - 3].getWidth(), lvlButtonHeight = menuImages[MENU_ITEM_COUNT - 3].getHeight()
        / SLIDER_BUTTON_STATE_COUNT;

    // The source row is the cursor times 11, e.g. cursor 2 shows the state cell at row 22 of the
    // button image.
    DigitRenderer.drawClippedImage(g, menuImages[MENU_ITEM_COUNT - 3], SLIDER_BUTTON_X
        + (SLIDER_BUTTON_WIDTH - lvlButtonWidth) / 2, SLIDER_BUTTON_Y
        + (-1 - lvlButtonHeight) / 2, 0, cursor
        * SLIDER_BUTTON_HEIGHT, 49, SLIDER_BUTTON_HEIGHT);
  }

  private void drawSoundSettings(Graphics g)
  {
    g.drawImage(menuImages[0], SOUND_PANEL_X, SOUND_PANEL_Y,
        Graphics.TOP | Graphics.LEFT);
    // menuImages[1] is the knob; its x follows the current volume.
    g.drawImage(menuImages[1], SLIDER_X + SOUND_INTENSITY_SPACING
        * UiHelper.soundVolume, SLIDER_Y, Graphics.TOP | Graphics.LEFT);
  }

  public final void pause()
  {
    if (null != canvas.midiPlayer)
    {
      canvas.midiPlayer.stop();
      if (STATE_SHOW_INSTRUCTION != state)
      {
        // While the dirty flag is set, the current state is kept and the instruction screen is not
        // shown.
        if (UiHelper.dirty)
          return;
        // The state is remembered here so that handleKey can restore it after the pause.
        previousState = state;

        state = STATE_SHOW_INSTRUCTION;
      }
    }
  }

  public final void handleKey(int keyState)
  {
    final int keyCode = this.keyCode;

    if (STATE_MAIN_MENU == state)
    {
      switch (keyCode)
      {
        case Canvas.UP:
          // Adding 5 before the modulo wraps upward, so cursor 0 becomes 5.
          cursor = (cursor + MENU_ITEM_COUNT - 1) % MENU_ITEM_COUNT;
          break;
        case Canvas.DOWN:
          cursor = (cursor + 1) % MENU_ITEM_COUNT;
          break;
        case -6:
        case 8:
          runAction(cursor);
          break;
      }
    }
    else if (STATE_MODE_LIST == state) {
			switch (keyCode) {
			case -7:
				resetSelection();
				break;
			case -6:
			case 8: {
				// newGame was set by runAction (action 0 sets it, action 1 clears it), and it
				// decides what each mode-list entry does.
				if (UiHelper.newGame) {

					if (0 == selection) {
						UiHelper.showIntro = true;
						canvas.switchScreen(canvas.mapScreen);
						canvas.arcadeScreen.startNewGame = true;
						canvas.mapScreen.initState();
						// Starting afresh unlocks the first two levels and locks all the others.
						for (int i = 0; i < UiHelper.unlockedLevels.length; ++i) {
							if (i < 2) {
								UiHelper.unlockedLevels[i] = true;
							} else {
								UiHelper.unlockedLevels[i] = false;
							}
						}
					} else if (1 == selection) {
						state = STATE_PAID;
					} else if (2 == selection)
						resetSelection();
				} else {
					// Selection 0 or 1 opens a saved game. If loading fails, the no-save
					// state is shown instead.
					if (0 == selection) {
						if (canvas.arcadeScreen.loadGame()) {
							canvas.arcadeScreen.startNewGame = false;

							canvas.switchScreen(canvas.arcadeScreen);
							UiHelper.showIntro = false;
						} else
							state = STATE_NO_SAVE;
					} else if (1 == selection) {
						if (SudokuScreen.loadSavedGame()) {
							canvas.levelScreen.fromMenuSaveLoad = false;
							canvas.switchScreen(canvas.levelScreen);
						} else
							state = STATE_NO_SAVE;
					} else if (2 == selection)
						resetSelection();
				}
			}
				break;
			case Canvas.UP:
				// Selection wraps over the mode list in both directions.
				if (--selection < 0)
					selection = GameData.modeNames.length - 1;
				break;
			case Canvas.DOWN:
				if (++selection >= GameData.modeNames.length)
					selection = 0;
				break;
			}
		} else if (STATE_SOUND_SETTINGS == state)
    {
      // The volume is captured once per visit, on the first key press here.
      if (firstEntry)
      {
        savedVolume = UiHelper.soundVolume;
        firstEntry = false;
      }

      switch (keyCode)
      {
      case -7:
        {
          UiHelper.soundVolume = savedVolume;
          firstEntry = true;
          state = STATE_MAIN_MENU;
        }
				break;
      case -6:
      case 8: {
          UiHelper.saveSoundSettings();

          firstEntry = true;
          state = STATE_MAIN_MENU;
          // After saving, volume 0 mutes the music. Any other volume unmutes it and plays
          // track 0 again.
          if (UiHelper.soundVolume == 0) {
            canvas.midiPlayer.setMuted(true);
          } else {
            canvas.midiPlayer.setMuted(false);

            canvas.midiPlayer.play(0, -1);
          }
        }
				break;

      case Canvas.LEFT:
        // Left and right jump straight to mute or to maximum rather than stepping.
        if (UiHelper.soundVolume > SOUND_VALUE_MUTE)
          UiHelper.soundVolume = SOUND_VALUE_MUTE;
        break;
      case Canvas.RIGHT:
        if (UiHelper.soundVolume < SOUND_VALUE_MAX)
          UiHelper.soundVolume = SOUND_VALUE_MAX;
        break;
      }
    }
    else if (STATE_NO_SAVE == state) {
			// Any key leaves the no-save state.
			state = STATE_MAIN_MENU;
		}
    else if (STATE_PAID == state) {
			switch (keyCode) {
			case -7:
				state = STATE_MODE_LIST;
				break;
			case -6:
			case 8: {
				// When the configured number equals this literal, the level screen opens without
				// checking the record store.
				if ( Midlet.sms2Number.equals("freefree")) {
					canvas.levelScreen.fromMenuSaveLoad = true;
					canvas.switchScreen(canvas.levelScreen);
				} else {
					RecordStore rsKeys = null;
					try {
						// The record only exists once the game has been unlocked
						rsKeys = RecordStore.openRecordStore("paid"
								+ String.valueOf(6),
								false);
						rsKeys.closeRecordStore();
						canvas.levelScreen.fromMenuSaveLoad = true;
						canvas.switchScreen(canvas.levelScreen);
					} catch (Exception ex) {
						state = STATE_SENT_SMS;
						UiHelper.dirty = true;
					}
				}
			}
				break;
			case Canvas.UP:
			case Canvas.LEFT:
				// The level wraps within 1 to 20 in both directions.
				if (--UiHelper.currentLevel < 1) {
					UiHelper.currentLevel = 20;
				}
				break;
			case Canvas.RIGHT:
			case Canvas.DOWN:
				if (++UiHelper.currentLevel > 20) {
					UiHelper.currentLevel = 1;
				}
				break;
			}
		} else if (STATE_SENT_SMS == state) {
			switch (keyCode) {
			case -6: {
				boolean paidSuccess = false;
				// On success the level screen opens and the record store is created, so later
				// confirms skip the SMS step. On failure the main menu is shown.
				paidSuccess = sendSms( Midlet.sms2Content,
						Midlet.sms2Number);
				if (paidSuccess) {
					canvas.levelScreen.fromMenuSaveLoad = true;
					canvas.switchScreen(canvas.levelScreen);
					try {
						RecordStore rsKeys = RecordStore.openRecordStore("paid"
								+ String.valueOf(6),
								true);
						rsKeys.closeRecordStore();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					canvas.switchScreen(canvas.mainMenu);
					canvas.mainMenu.resetSelection();
				}
			}
				break;
			case -7: {
				canvas.switchScreen(canvas.mainMenu);
				canvas.mainMenu.resetSelection();
			}
				break;
			}
		} else if (STATE_SHOW_INSTRUCTION == state) {
			// Only key -7 leaves the instruction screen.
			if (-7 != keyCode)
				return;

			if (null != canvas.midiPlayer)
				canvas.midiPlayer.play(0, -1);

			state = previousState;
		}
	}
  private void runAction(int action)
  {
    HelpForm form;

    switch (action)
    {
      case ACTION_NEW_GAME:
        state = STATE_MODE_LIST;
        UiHelper.newGame = true;
        break;
      case ACTION_CONTINUE:
        state = STATE_MODE_LIST;
        UiHelper.newGame = false;
        break;
      case ACTION_QUIT_APP:
        // The music is stopped before exiting.
        if (null != canvas.midiPlayer)
          canvas.midiPlayer.stop();
        
        Midlet.instance.exit();
        break;
      case ACTION_SHOW_HELP_SCREEN:
        // Help and about share HelpForm, told apart by the flag. Setting dirty keeps pause from
        // replacing the menu state while the form is shown, and onExit clears it.
        form = new HelpForm(canvas, false);
        UiHelper.dirty = true;
        Display.getDisplay(Midlet.instance).setCurrent(form);
        break;
      case ACTION_SHOW_ABOUT_SCREEN:
        form = new HelpForm(canvas, true);
        UiHelper.dirty = true;
        Display.getDisplay(Midlet.instance).setCurrent(form);
        break;
      case ACTION_SHOW_SOUND_OPTIONS:
        state = STATE_SOUND_SETTINGS;
        break;
      default:
        break;
    }
  }


  public final void paint(Graphics g)
  {
    UiHelper.fillScreen(g, 0xc6cef7);

    g.setFont(GameCanvas.textFont);

    switch (state)
    {
      case STATE_MAIN_MENU:

        drawBackground(g);

        drawMainMenu(g);

        break;
      case STATE_SOUND_SETTINGS:

        drawBackground(g);

        drawSoundSettings(g);

        break;
      case STATE_PAID:
        {
          // The prompt shows the current level number.
          String powerText = "请选择难度：\u3000" + String.valueOf(UiHelper.currentLevel);

          UiHelper.drawButton(g, powerText, 0);

        }
        break;
      case STATE_SENT_SMS:
        {
          final String text = Midlet.sms2Intro;

          final int INTRO_WIDTH = 96;
          final Vector lines = DigitRenderer.wrapText(text, INTRO_WIDTH, "");

          // Each line is 13 pixels high and the box is centred on row 73. For example, 3 lines
          // give a height of 39 and a top of 54, and the box spans x 16 to 112.
          final int HEIGHT = 13 * lines.size();
          final int TOP = 73 - HEIGHT / 2;

          g.setColor(0xad6173);
          g.fillRect((128 - INTRO_WIDTH) / 2, TOP, INTRO_WIDTH, HEIGHT);
          DigitRenderer.drawBorder(g, bgImage, (128 - INTRO_WIDTH) / 2, TOP, INTRO_WIDTH, HEIGHT,
              DigitRenderer.borderLayout);

          g.setClip(0, 0, 128, 160);

          g.setColor(0xffffff);

          // Because the height is exactly 13 per line, the text starts at TOP.
          int y = TOP + (HEIGHT - 13 * lines.size()) / 2;
          for (int i = 0; i < lines.size(); ++i)
          {
            g.drawString((String) lines.elementAt(i), (128 - INTRO_WIDTH) / 2, y + 13
                * i, Graphics.TOP | Graphics.LEFT);
          }

          // A y of 999 puts both buttons on the bottom row.
          DigitRenderer.drawCenteredText(g, bgImage, "确认", 128 / 64, 999);

          DigitRenderer.drawCenteredText(g, bgImage, "取消", 88, 999);
        }

        break;
      case STATE_MODE_LIST:

        drawBackground(g);

        UiHelper.drawMenu(g, GameData.modeNames, selection);
        break;
      case STATE_NO_SAVE:

        drawBackground(g);

        UiHelper.drawButton(g, GameData.noSaveText, 0);
        break;
      case STATE_SHOW_INSTRUCTION:
        UiHelper.fillScreen(g, 0);
        UiHelper.drawButton(g, "按右软键继续", 0);
        break;
    }
  }

  public final void onExit()
  {
    // Clears the dirty flag set for forms and the SMS screen, and restarts the
    // music.
    if (UiHelper.dirty)
    {
      UiHelper.dirty = false;

      if (null != canvas.midiPlayer)
        canvas.midiPlayer.play(0, -1);
    }
  }
}

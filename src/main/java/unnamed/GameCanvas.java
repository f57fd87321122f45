/*
 * Runs a game loop on a Nokia full-screen canvas that hosts up to ten registered screens: one
 * current screen and an optional overlay. A Timer task fires every 66 ms. It updates the screens
 * with switchLocked set, then repaints and waits for the paint to finish, so a screen switch
 * requested during an update is parked in pendingScreenId and carried out on the next tick. A
 * switch unloads the old screen and loads the new one on a separate thread. Until that thread
 * clears switching, paint draws a placeholder and key events are ignored. The hide and show
 * callbacks stop and resume the loop through the running flag.
 */
package unnamed;

import Engine.Midlet;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {
   /**
    * Small system font, set on the Graphics at the start of every paint.
    */
   public static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private GameScreen overlayScreen;
   private GameScreen currentScreen;
   private GameScreen pendingScreen;
   /**
    * Scheduled by start and cancelled by stop; each run is one frame of the loop.
    */
   public TimerTask tickTask;
   /**
    * Screen id deferred because a switch was requested while switchLocked was set; -1 means none
    * is waiting.
    */
   private byte pendingScreenId;
   /**
    * Counts one-second windows; once it passes 7 the tick forces a garbage collection and resets
    * it.
    */
   private byte tickCounter;
   private Timer timer;
   private GameScreen[] screens;
   public SudokuArcadeScreen arcadeScreen;
   /**
    * True from the start of a switch until the loader thread finishes; further switch requests are
    * dropped while it is set.
    */
   private boolean switching;
   /**
    * Set only around the update and repaint part of a tick, so switchScreenById defers the request
    * instead of swapping screens mid-update.
    */
   private boolean switchLocked;
   /**
    * Re-entry guard for paint; the tick also checks it and skips frames while a paint is running.
    */
   private boolean painting;
   public SplashScreen splashScreen;
   public MapScreen mapScreen;
   public MainMenu mainMenu;
   public Midlet midlet;
   public long fpsWindowStart;
   public long frameCount;
   /**
    * Code of the key currently held, or 0; a new press is ignored until the held key is released.
    */
   private int heldKey;
   public MidiPlayer midiPlayer;
   public SudokuScreen levelScreen;
   private long lastTickMillis;
   public boolean running;

   public GameCanvas(Midlet midlet) {
      this.frameCount = 0L;
      this.fpsWindowStart = 0L;
      this.heldKey = 0;
      this.running = true;
      this.screens = new GameScreen[10];
      this.currentScreen = null;
      this.pendingScreen = null;
      this.pendingScreenId = -1;
      this.switchLocked = false;
      this.switching = false;
      this.lastTickMillis = 0L;
      this.tickCounter = 0;
      this.painting = false;
      this.mainMenu = null;
      this.splashScreen = null;
      this.midiPlayer = null;
      this.levelScreen = null;
      this.arcadeScreen = null;
      this.mapScreen = null;
      this.tickTask = new TimerTask() {
         private final GameCanvas canvas;

         {
            this.canvas = GameCanvas.this;
         }

         public final void run() {
            try {
               // While hidden the timer keeps firing, but each tick returns at once.
               if(!this.canvas.running) {
                  return;
               }

               if(GameCanvas.isPainting(this.canvas)) {
                  return;
               }

               // With no current screen, or during a switch, only a repaint is requested so the
               // placeholder is shown.
               if(GameCanvas.getCurrentScreen(this.canvas) == null || GameCanvas.isSwitching(this.canvas)) {
                  this.canvas.repaint();
                  return;
               }

               // A deferred switch is carried out here, and the tick ends without updating because
               // the new screen may still be loading.
               if(GameCanvas.getPendingScreenId(this.canvas) != -1) {
                  GameCanvas.requestScreenSwitch(this.canvas, GameCanvas.getPendingScreenId(this.canvas));
                  GameCanvas.setPendingScreenId(this.canvas, (byte)-1);
                  return;
               }

               // Locks switching for the update, so a screen that asks for another screen while
               // updating only records the id.
               GameCanvas.setSwitchLocked(this.canvas, true);
               GameCanvas.setLastTickMillis(this.canvas, System.currentTimeMillis());
               GameCanvas.updateScreens(this.canvas);
               this.canvas.repaint();
               // serviceRepaints blocks until paint returns, so the lock also covers the drawing
               // of this frame.
               this.canvas.serviceRepaints();
               GameCanvas.setSwitchLocked(this.canvas, false);
               ++this.canvas.frameCount;
               // Once more than 1000 ms have passed since fpsWindowStart, the frame count restarts
               // and tickCounter rises by one. After eight such windows the counter is 8, which is
               // greater than 7, so System.gc runs roughly every 8 seconds.
               if(GameCanvas.getLastTickMillis(this.canvas) - this.canvas.fpsWindowStart > 1000L) {
                  this.canvas.frameCount = 0L;
                  this.canvas.fpsWindowStart = GameCanvas.getLastTickMillis(this.canvas);
                  GameCanvas.incrementTickCounter(this.canvas);
               }

               if(GameCanvas.getTickCounter(this.canvas) > 7) {
                  System.gc();
                  GameCanvas.setTickCounter(this.canvas, (byte)0);
               }

            } catch (Exception e) {
            }
         }
      };

      for(byte i = 0; i < 10; ++i) {
         this.screens[i] = null;
      }

      this.overlayScreen = null;
      this.midlet = midlet;
      this.painting = false;
      this.initScreens();
   }

   /**
    * Registration order fixes the ids: splash 0, menu 1, level 2, arcade 3, map 4. The MIDI player
    * is created but not registered as a screen. Switching to the splash screen starts its loader
    * thread before the constructor returns.
    */
   private void initScreens() {
      this.splashScreen = new SplashScreen();
      this.mainMenu = new MainMenu();
      this.midiPlayer = new MidiPlayer();
      this.levelScreen = new SudokuScreen();
      this.arcadeScreen = new SudokuArcadeScreen();
      this.mapScreen = new MapScreen();
      this.registerScreen(this.splashScreen);
      this.registerScreen(this.mainMenu);
      this.registerScreen(this.levelScreen);
      this.registerScreen(this.arcadeScreen);
      this.registerScreen(this.mapScreen);
      this.switchScreen(this.splashScreen);
   }

   /**
    * The overlay updates before the current screen, and nothing updates while there is no current
    * screen.
    */
   private void updateCurrentScreens() {
      try {
         if(this.currentScreen == null) {
            return;
         }

         if(this.overlayScreen != null) {
            this.overlayScreen.update();
         }

         this.currentScreen.update();
      } catch (Exception e) {
      }
   }

   /**
    * These static accessors let the anonymous timer task and loader thread reach private state;
    * each setter returns the value it stores.
    */
   public static GameScreen setPendingScreen(GameCanvas canvas, GameScreen screen) {
      canvas.pendingScreen = screen;
      return screen;
   }

   public static GameScreen getCurrentScreen(GameCanvas canvas) {
      return canvas.currentScreen;
   }

   public static byte getTickCounter(GameCanvas canvas) {
      return canvas.tickCounter;
   }

   public static byte setTickCounter(GameCanvas canvas, byte value) {
      canvas.tickCounter = value;
      return value;
   }

   /**
    * Returns the value held before the increment.
    */
   public static byte incrementTickCounter(GameCanvas canvas) {
      return canvas.tickCounter++;
   }

   public static boolean isSwitching(GameCanvas canvas) {
      return canvas.switching;
   }

   public static boolean setSwitching(GameCanvas canvas, boolean value) {
      canvas.switching = value;
      return value;
   }

   public static byte getPendingScreenId(GameCanvas canvas) {
      return canvas.pendingScreenId;
   }

   public static byte setPendingScreenId(GameCanvas canvas, byte value) {
      canvas.pendingScreenId = value;
      return value;
   }

   public static boolean isPainting(GameCanvas canvas) {
      return canvas.painting;
   }

   public static void requestScreenSwitch(GameCanvas canvas, byte screenId) {
      canvas.switchScreenById(screenId);
   }

   public static boolean setSwitchLocked(GameCanvas canvas, boolean value) {
      canvas.switchLocked = value;
      return value;
   }

   public static long getLastTickMillis(GameCanvas canvas) {
      return canvas.lastTickMillis;
   }

   public static long setLastTickMillis(GameCanvas canvas, long value) {
      canvas.lastTickMillis = value;
      return value;
   }

   public static void updateScreens(GameCanvas canvas) {
      canvas.updateCurrentScreens();
   }

   // Puts the screen into the first free slot; the slot index becomes its id.
   private void registerScreen(GameScreen screen) {
      try {
         byte slot;
         for(slot = 0; slot < 10; ++slot) {
            if(this.screens[slot] == null) {
               this.screens[slot] = screen;
               this.screens[slot].screenId = slot;
               this.screens[slot].canvas = this;
               break;
            }
         }

         // When all ten slots are full, the thrown exception is caught below, so the screen stays
         // unregistered and no error reaches the caller.
         if(slot >= 10) {
            throw new IndexOutOfBoundsException("Index Error " + slot);
         }
      } catch (Exception e) {
      }
   }

   private void switchScreenById(byte screenId) {
      try {
         // A request that arrives mid-switch is discarded, not queued.
         if(this.switching) {
            return;
         }

         if(this.switchLocked) {
            this.pendingScreenId = screenId;
            return;
         }

         this.switching = true;
         byte index = 0;

         // If no registered screen carries the id, index stays 0 and the screen in slot 0 is
         // shown.
         for(int i = 0; i < 10; ++i) {
            if(this.screens[i] != null && this.screens[i].screenId == screenId) {
               index = (byte)i;
               this.pendingScreen = this.screens[i];
               break;
            }
         }

         // The outgoing screen is unloaded, told it is hidden and has its key cleared before the
         // reference is dropped, so its resources can be collected.
         if(this.currentScreen != null) {
            this.currentScreen.unload();
            this.currentScreen.onVisibilityChanged(false);
            this.currentScreen.keyCode = 0;
            this.currentScreen = null;
            System.gc();
         }

         if(this.screens[index] == null) {
            throw new NullPointerException("UI's ID is Null");
         }

         this.currentScreen = this.screens[index];
         this.currentScreen.keyCode = 0;
         // Resources load off the timer and event threads. The finally block clears switching and
         // the pending state even if loading throws, which re-enables ticks, painting and keys.
         Thread loader = new Thread() {
            private final GameCanvas canvas;

            {
               this.canvas = GameCanvas.this;
            }

            public final void run() {
               GameCanvas.setPendingScreen(this.canvas, GameCanvas.getCurrentScreen(this.canvas));
               try {
                  GameCanvas.getCurrentScreen(this.canvas).loadResources();
                  GameCanvas.getCurrentScreen(this.canvas).onVisibilityChanged(true);
               } finally {
                  GameCanvas.setSwitching(this.canvas, false);
                  GameCanvas.setPendingScreenId(this.canvas, (byte)-1);
                  GameCanvas.setPendingScreen(this.canvas, null);
               }
            }
         };
         loader.start();
         // Clears the held key so a press made on the old screen does not block keys on the new
         // one.
         this.heldKey = 0;
      } catch (Exception e) {
      }

      System.gc();
   }

   public final void switchScreen(GameScreen screen) {
      this.switchScreenById(screen.screenId);
   }

   public final void hideNotify() {
      // Releases any held key so screens stop seeing it pressed after the canvas is hidden, then
      // pauses overlay and current screen; running set to false turns each tick into a no-op.
      if(this.running) {
         this.running = false;
         if(this.heldKey != 0) {
            this.keyReleased(this.heldKey);
         }

         if(this.overlayScreen != null) {
            this.overlayScreen.pause();
         }

         if(this.currentScreen != null) {
            this.currentScreen.pause();
         }
      }

   }

   public final void keyPressed(int keyCode) {
      try {
         if(this.heldKey != 0) {
            return;
         }

         // Presses are ignored while switching, while a deferred switch waits, or while there is
         // no screen.
         if(this.currentScreen != null && !this.switching && this.pendingScreenId == -1) {
            this.heldKey = keyCode;
            // Codes -6 and -7 are stored raw in keyCode; any other code is replaced by its
            // getGameAction value, and the overlay gets the same keyCode. handleKey always
            // receives the raw code.
            if(keyCode == -6 || keyCode == -7) {
               if(this.overlayScreen != null) {
                  this.overlayScreen.keyCode = keyCode;
               }

               this.currentScreen.keyCode = keyCode;
            } else {
               this.currentScreen.keyCode = this.getGameAction(keyCode);
               if(this.overlayScreen != null) {
                  this.overlayScreen.keyCode = this.currentScreen.keyCode;
               }
            }

            // The overlay handles the key before the current screen.
            if(this.overlayScreen != null) {
               this.overlayScreen.handleKey(keyCode);
            }

            this.currentScreen.handleKey(keyCode);
            return;
         }
      } catch (Exception e) {
      }

   }

   public final void keyReleased(int keyCode) {
      try {
         // Releases during a switch are dropped; switchScreenById clears heldKey itself.
         if(this.currentScreen == null || this.switching || this.pendingScreenId != -1) {
            return;
         }

         this.heldKey = 0;
         if(keyCode != -6 && keyCode != -7) {
            this.currentScreen.keyCode = this.getGameAction(keyCode);
            if(this.overlayScreen != null) {
               this.overlayScreen.keyCode = this.currentScreen.keyCode;
            }
         } else {
            this.currentScreen.keyCode = keyCode;
            if(this.overlayScreen != null) {
               this.overlayScreen.keyCode = keyCode;
            }
         }

         // On release only the overlay's handleKey is called; the current screen sees only the
         // updated keyCode.
         if(this.overlayScreen != null) {
            this.overlayScreen.handleKey(keyCode);
         }
      } catch (Exception e) {
      }

   }

   public final void paint(Graphics graphics) {
      if(!this.painting) {
         this.painting = true;

         try {
            graphics.setFont(textFont);
            // While a switch is underway or deferred, the placeholder is drawn. If a pending
            // screen exists and GameScreen.isLocked() is true, nothing is drawn and the previous
            // frame stays on screen.
            if(this.pendingScreenId != -1 || this.switching || this.currentScreen == null) {
               if(this.pendingScreen != null && GameScreen.isLocked()) {
                  return;
               }

               // Clears a fixed 128x160 area to black and centers the text at x 64.
               graphics.setClip(0, 0, 128, 160);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 128, 160);
               graphics.setColor(255, 255, 255);
               graphics.drawString("读取中...", 64, 74, Graphics.TOP | Graphics.HCENTER);
            } else {
               this.currentScreen.paint(graphics);
               // The overlay is painted after the current screen so it lies on top.
               if(this.overlayScreen != null) {
                  this.overlayScreen.paint(graphics);
               }
            }
         } catch (Exception e) {
         } finally {
            this.painting = false;
         }

      }
   }

   public final void showNotify() {
      // Becoming visible again resumes the ticks; both screens get onExit, and heldKey is reset so
      // new presses are accepted.
      if(!this.running) {
         this.running = true;
         if(this.overlayScreen != null) {
            this.overlayScreen.onExit();
         }

         if(this.currentScreen != null) {
            this.currentScreen.onExit();
            this.heldKey = 0;
         }
      }

   }

   public final void start() {
      this.timer = new Timer();
      // The first tick runs after 1 ms, then one every 66 ms, roughly 15 ticks per second.
      this.timer.schedule(this.tickTask, 1L, 66L);
   }

   public final void stop() {
      // Both the timer and the task are discarded, and tickTask is only ever created in the
      // constructor.
      this.timer.cancel();
      this.timer = null;
      this.tickTask.cancel();
      this.tickTask = null;
   }
}

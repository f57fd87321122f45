/*
 * Holds global game state in static fields and draws shared widgets for a fixed 128 by 160 screen:
 * menus, one-line buttons, beveled panels, the sound panel, an mm:ss timer and a blinking cursor.
 * It also stores soundVolume as one int in record 1 of the RMS store "avgSound", and loading it
 * mutes or unmutes the canvas's MidiPlayer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class UiHelper {

	public static int[] levelRewards = { 0, 40, 60, 80, 100, 120 };
	public static int[] scoreThresholds = { 0, 100, 150, 180, 220, 260 };
	public static int[] hintPenalties = { 0, 20, 30, 40, 45, 50 };

	public static int cash = 100;
	public static int frameCounter = 0;
	public static boolean dirty = false;
	public static int[] treasureCounts = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * The first two entries start unlocked; resetUnlocks restores exactly that, leaving indices 0
	 * and 1 true and 2 to 5 false.
	 */
	public static boolean[] unlockedLevels = { true, true, false, false, false,
			false };

	public static void resetUnlocks() {
		for (int i = 0; i < unlockedLevels.length; i++) {
			unlockedLevels[i] = i < 2;
		}
	}

	public static int soundVolume = 9;
	public static boolean showIntro = true;
	public static Board currentBoard = null;
	public static boolean newGame = true;
	public static int currentLevel = 1;
	public static boolean gameOver = false;

	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 128, 160);
	}

	/**
	 * Images come from /res/128160/; on any failure null is returned, so callers must check.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/res/128160/" + name);
		} catch (Exception e) {
			System.out.println("create image " + name + " error.");
			return null;
		}
	}

	public static void drawMenu(Graphics g, String[] items,
			int selected) {
		g.setColor(0xFFFFFF);
		int itemCount = items.length;
		int panelWidth = 70;
		// 13 pixels per row, a 2-pixel gap around each row, and 6 of padding. Example: 3 items
		// give 39 + 8 + 6 = 53 high, placed at x 29 and y 53.
		int panelHeight = (13 * itemCount) + (2 * (itemCount + 1)) + 6;
		int panelX = (128 - panelWidth + 0) / 2;
		int panelY = (160 - panelHeight) / 2;
		drawPanel(g, panelX, panelY, panelWidth, panelHeight);
		// The highlight steps 15 pixels per row from 4 below the panel top; selected is used
		// without a range check.
		int y = panelY + 4 + ((selected - 0) * (13 + 2));
		g.setColor(0x999999);
		g.fillRect(panelX + 4, y, panelWidth - 8, 13 + 2);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < itemCount; i++) {
			int item = i + 0;
			g.drawString(items[item], 64, panelY + 5 + ((13 + 2) * i),
					Graphics.TOP | Graphics.HCENTER);
		}

	}

	/**
	 * Draws a centered single-item panel with its highlight row.
	 */
	public static void drawButton(Graphics g, String item, int selectedIndex) {
		g.setColor(0xFFFFFF);
		int itemChars = 12 * item.length();
		// 12 pixels per character plus 10, so a 2-character item gives 34; the highlight width
		// itemChars + 2 equals panelWidth - 8.
		int panelWidth = itemChars + 4 + 6;
		int panelHeight = 13 * 1 + 2 * (1 + 1) + 6;
		int panelX = (128 - panelWidth) / 2;
		int panelY = (160 - panelHeight) / 2;
		drawPanel(g, panelX, panelY, panelWidth, panelHeight);
		int y = panelY + 4 + ((13 + 2) * (selectedIndex - 0));
		g.setColor(0x999999);
		g.fillRect(panelX + 4, y, itemChars + 2, 13 + 2);
		g.setColor(0xFFFFFF);
		for (int index = 0; index < 1; index++) {
			g.drawString(item, 64, panelY + 5 + ((13 + 2) * index),
					Graphics.TOP | Graphics.HCENTER);
		}

	}

	public static void drawPanel(Graphics g, int x, int y, int width, int height) {
		// Fill first, then three nested outlines, outer and inner dark and the middle light;
		// drawRect covers width + 1 pixels, hence the -1, -3 and -5.
		g.setColor(0xAD6173);
		g.fillRect(x, y, width, height);
		g.setColor(0x444444);
		g.drawRect(x, y, width - 1, height - 1);
		g.drawRect(x + 2, y + 2, width - 5, height - 5);
		g.setColor(0x999999);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
	}

	public static void drawSoundSettings(Graphics g, int anchorX, int anchorY) {
		int panelX = anchorX - 43;
		int panelY = anchorY - 19;
		int panelWidth = 86;
		int panelHeight = 38;

		drawPanel(g, panelX, panelY, panelWidth, panelHeight);

		int sliderX = panelX + 3;
		int sliderWidth = 40;
		int knobWidth = 32;
		int knobHeight = 13 + 2;
		int knobY = panelY + panelHeight - 13 - 6;
		g.setColor(0x444444);
		// soundVolume / 9 is integer division, so the knob sits at sliderX + 4 for volumes 0 to 8
		// and moves 40 pixels right only at 9.
		g.fillRect(sliderX + soundVolume / 9 * sliderWidth + 4, knobY, knobWidth, knobHeight);

		g.setColor(0xFFFFFF);
		// The title ("sound settings") is centred at screen x 64 whatever anchorX is, while the
		// off and on labels are placed from panelX.
		g.drawString("声音设置", 64, panelY + 5, Graphics.TOP
				| Graphics.HCENTER);
		g.drawString("关", panelX + 18, panelY + 13 + 2 + 5, Graphics.TOP
				| Graphics.LEFT);
		g.drawString("开", panelX + panelWidth - 18, panelY + 13 + 2 + 5,
				Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Reads the int in record 1 of "avgSound". If the store is missing or any error occurs,
	 * soundVolume is left unchanged. A value of 0 or less mutes the music.
	 */
	public static void loadSoundSettings(GameCanvas canvas) {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("avgSound", false);
			byte record[] = recordstore.getRecord(1);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(
					record);
			DataInputStream dataStream = new DataInputStream(
					byteStream);
			soundVolume = dataStream.readInt();
			System.out.println("soundvol=" + soundVolume);
			if (soundVolume <= 0)
				canvas.midiPlayer.setMuted(true);
			else
				canvas.midiPlayer.setMuted(false);
			dataStream.close();
			byteStream.close();

		} catch (RecordStoreNotFoundException e) {
			return;
		} catch (Exception e) {
			return;
		} finally {
			// The store is closed on every path, including the early returns; the data streams are
			// closed only after a successful read.
			closeStore(recordstore);
		}

	}

	public static void saveSoundSettings() {
		RecordStore recordstore = null;
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(
					byteStream);
			dataStream.writeInt(soundVolume);
			byte data[] = byteStream.toByteArray();
			recordstore = RecordStore.openRecordStore("avgSound",
					true);
			// In a new store, addRecord gets record ID 1, the ID that setRecord and
			// loadSoundSettings use afterwards.
			if (recordstore.getNumRecords() == 0)
				recordstore.addRecord(data, 0, data.length);
			else
				recordstore.setRecord(1, data, 0, data.length);
			System.gc();
		} catch (Exception exception) {
			System.out.println("CScriptExecutor::saveGame() error.");
			exception.printStackTrace();
		} finally {
			closeStore(recordstore);
		}
	}

	static void closeStore(RecordStore recordstore) {
		try {
			if (recordstore != null)
				recordstore.closeRecordStore();
		} catch (Exception e) {
		}

	}

	public static void drawTimer(Graphics graphics, Image digImg, long time,
			int x, int y) {
		// time is in seconds; example 125 gives minute 2 and second 5. Minutes are not capped, so
		// 3600 shows 60.
		int secondsTmp = (int) time;
		int digW = 2;
		int dx = x;
		int minute = secondsTmp / 60;
		int second = secondsTmp % 60;
		graphics.setClip(0, 0, 128, 160);
		DigitRenderer.drawNumber(graphics, digImg, minute, dx, y, digW, 4);
		graphics.setClip(0, 0, 128, 160);
		graphics.setColor(0);
		// The colon: two 3 by 3 black squares starting at x + 15, at y and y + 4, each with a
		// white centre pixel.
		graphics.fillRect(dx + 2 * (4 * digW) - 1, y, 3, 3);
		graphics.fillRect(dx + 2 * (4 * digW) - 1, y + 2 * digW, 3, 3);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(dx + 2 * (4 * digW) - 1 + 1, y + 1, 1, 1);
		graphics.fillRect(dx + 2 * (4 * digW) - 1 + 1, y + 2 * digW + 1, 1, 1);
		// dx moves 2 * 8 + 3 = 19 pixels, past the colon.
		dx += 2 * (4 * digW) + 3;
		DigitRenderer.drawNumber(graphics, digImg, second, dx, y, digW, 4);
	}

	public static void drawBlinkCursor(Graphics g, int x, int y) {
		// frameCounter is shared and bumped on every call, so the red arrow shows on every second
		// call and blinks.
		if (0 == ++frameCounter % 2) {
			g.setColor(255, 0, 0);
			g.drawLine(x, y, x + 2, y + 2);
			g.drawLine(x, y, x, y + 4);
			g.drawLine(x, y + 4, x + 2, y + 2);
		}
	}

}

/*
 * Static drawing helpers for a 128x160 MIDP screen. Each one sets a clip rectangle the size of one
 * cell of a sprite sheet, then draws the whole sheet shifted so that the wanted cell lands inside
 * the clip. drawBorder tiles edge and corner cells described by six-byte records in borderLayout.
 * drawNumber and drawText pick digit or glyph cells by index, and drawCenteredText combines
 * drawBorder with Graphics.drawString. wrapText splits text into lines using GameCanvas.textFont
 * widths. drawBorder and drawNumber leave the clip on their last cell, so callers reset it before
 * drawing anything else.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitRenderer
{
	/**
	 * Draws a border using a tile pattern:
	 *
	 * top edge
	 * bottom edge
	 * left edge
	 * right edge
	 * top-left corner
	 * top-right corner
	 * bottom-right corner
	 * bottom-left corner
	 */
	public static void drawBorder(Graphics g, Image pattern, int x, int y, int width, int height, byte[] blockLayout)
	{
		int startY = 0;
		int startX = 0;
		
		int paintWidth = width;
		
		byte[] arr = blockLayout;
		
		// Both edge directions are tiled by the size of the top edge segment
		byte right = blockLayout[BORDER_TOP_EDGE_INDEX*INFO_FIELD_COUNT + BORDER_WIDTH_INDEX];
		byte bottom = blockLayout[BORDER_TOP_EDGE_INDEX*INFO_FIELD_COUNT + BORDER_HEIGHT_INDEX];
		
		// Top and bottom edges
		for (int loop = 4; loop < 6; ++loop)
		{
			switch (loop)
			{
			case 4: startY = y; break;
			case 5: startY = y + height - 1; break;
			}
			
			// pushY moves the edge outward: the top edge (push 10) sits in the 10 rows above y,
			// and the bottom edge (push 0) starts on the box's last row.
			startY -= arr[loop*INFO_FIELD_COUNT + BORDER_PUSH_Y_INDEX];
			
			// The last tile is clipped to the remaining width. For example, width 50 with step 20
			// gives tiles at 0, 20 and 40 with clip widths 20, 20 and 10. A width of zero or less
			// draws no edge tiles.
			for (int px2 = 0; px2 < paintWidth; px2 += right)
			{
				g.setClip(
						x + px2,
						startY,
						(px2 + right >= paintWidth) ? paintWidth - px2 : right,
								arr[loop*INFO_FIELD_COUNT + BORDER_HEIGHT_INDEX]);
				
				// Subtracting the cell's sheet position puts sheet pixel (x, y) of the record at
				// the clip origin, so only that cell shows.
				g.drawImage(	
						pattern, 
						x + px2 - arr[loop*INFO_FIELD_COUNT + BORDER_X_INDEX],
						startY - arr[loop*INFO_FIELD_COUNT + BORDER_Y_INDEX], 
						Graphics.TOP|Graphics.LEFT);
			}
		}
		
		int paintHeight = height;
		
		// Left and right edges
		for (int loop = 6; loop < 8; ++loop)
		{
			switch (loop)
			{
			case 6: startX = x; break;
			case 7: startX = x + width - 1; break;
			}
			
			startX -= arr[loop*INFO_FIELD_COUNT + BORDER_PUSH_X_INDEX];
			
			// Height 25 with step 10 gives tiles at 0, 10 and 20 with heights 10, 10 and 5.
			// Callers passing height 0 or -1 get no side edges at all.
			for (int py2 = 0; py2 < paintHeight; py2 += bottom)
			{
				int heightToDraw = (py2 + bottom >= paintHeight) ? paintHeight - py2 : bottom;
				
				g.setClip(	
						startX,
						y + py2,
						arr[loop*INFO_FIELD_COUNT + BORDER_WIDTH_INDEX],
						heightToDraw
						);
				
				g.drawImage(	
						pattern, 
						startX  - arr[loop*INFO_FIELD_COUNT + BORDER_X_INDEX],
						y + py2 - arr[loop*INFO_FIELD_COUNT + BORDER_Y_INDEX], 
						Graphics.TOP|Graphics.LEFT);
			}
		}
		
		// Corners
		int imgWidth;
		int imgHeight;
		// Corners are drawn after the edges, so where they overlap the edge ends, the corner
		// pixels win.
		for (int loop = 0; loop < 4; ++loop)
		{
			switch (loop)
			{
			// Corners go clockwise from the top-left. Right and bottom corners are anchored on the
			// box's last column or row, not one past it.
			case 0: startX = x; startY = y; break;
			case 1: startX = x + width - 1; startY = y; break;
			case 2: startX = x + width - 1; startY = y + height - 1; break;
			case 3: startX = x; startY = y + height - 1; break;
			}
			
			imgWidth = arr[loop*INFO_FIELD_COUNT + BORDER_WIDTH_INDEX];
			imgHeight = arr[loop*INFO_FIELD_COUNT + BORDER_HEIGHT_INDEX];			
			
			// The top-left corner (push 10, 10) ends up wholly outside the box at (x-10, y-10).
			// The bottom-right corner (push 0, 0) starts at (x+width-1, y+height-1).
			startX -= arr[loop*INFO_FIELD_COUNT + BORDER_PUSH_X_INDEX];
			startY -= arr[loop*INFO_FIELD_COUNT + BORDER_PUSH_Y_INDEX];
			
			g.setClip(startX, startY, imgWidth, imgHeight);
			
			g.drawImage(
					pattern, 
					startX - arr[loop*INFO_FIELD_COUNT + BORDER_X_INDEX],
					startY - arr[loop*INFO_FIELD_COUNT + BORDER_Y_INDEX],
					Graphics.TOP|Graphics.LEFT);
		}
	}
	
	/**
	 * Draws a string inside a border starting at the given position; a y of 999 places it at the bottom of the screen.
	 */
	public static void drawCenteredText(Graphics g, Image pattern, String str, int x, int y)
	{
		// Worked case: y 999 becomes 140, the border spans rows 140 to 158, and the text is drawn
		// at row 144.
		if (999 == y)
			y = 140;
		
		final int BORDER = 10;
		
		int left = x + BORDER;
		int strWidth = GameCanvas.textFont.stringWidth(str);
		
		g.setClip(0, 0, 128, 160);
		
		// Height 0 yields only a top and a bottom strip plus corners around the measured text
		// width, with no side edges.
		DigitRenderer.drawBorder(g, pattern, left, y + BORDER - 0, strWidth, 0, borderLayout);
		
		// drawBorder leaves the clip on its last corner cell; without this reset the string would
		// be cut to that cell.
		g.setClip(0, 0, 128, 160);
		
		g.drawString(str, 
				left, 
				y + BORDER + 0 - 6, 
				Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * Draws a number with an optional amount of zeros in-front of it.
	 */
	public static int drawNumber(Graphics g, Image pattern, int num, int x, int y, int zeroCount, int anchor)
	{
		// The sheet holds ten equal digit cells side by side, 0 to 9, so each cell is a tenth of
		// the image width.
		int w = pattern.getWidth() / 10;
		String str = Integer.toString(num);
		
		// Pads with leading zeros to zeroCount characters: for example, 7 with zeroCount 3 becomes
		// "007". A longer number is left unpadded.
		if (zeroCount > str.length())
		{
			int diff = zeroCount - str.length();
			StringBuffer buf = new StringBuffer(diff);
			for (int i = 0; i < diff; ++i)
				buf.append('0');
			
			str = buf + str;
		}
		
		int xStep = w;
		int startIdx = 0;
		int dirChange = 1;
		
		// With a RIGHT anchor, x is the right edge and the digits are drawn from last to first.
		// For example, "42" with w 8 and x 100 puts '2' at 92 and '4' at 84.
		if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= w;
			xStep = -w;
			startIdx = str.length() - 1;
			dirChange = -1;
		}
			
		for (int i = 0; i < str.length(); ++i)
		{
			g.setClip(
					x, 
					y, 
					w, 
					pattern.getHeight());
			// Shifting the sheet left by digit times w brings that digit's cell under the clip.
			g.drawImage(
					pattern,
					x  -(str.charAt(startIdx) - '0') * w,
					y, 
					Graphics.TOP|Graphics.LEFT);

			x += xStep;
			startIdx += dirChange;
		}
		
		// Returns the drawn width. It is the same for either anchor, e.g. 16 for "42" with w 8.
		return w * str.length();
	}
	
	/**
	 * Draws a string with a bitmap font whose glyphs lie side by side in the pattern image.
	 */
	public static void drawText(Graphics g, Image pattern, int charSize, String str, int startX, int startY, boolean floating)
	{
		int borderWidth = 0;
		int borderHeight = 0;
		final int spaceBetweenLetters = 2;
		final int upperSecOffset = 8;
		int oldClipWidth, oldClipHeight, oldClipX, oldClipY, newClipX, newClipY, newClipWidth, newClipHeight;
		int ix, iy;
		
		int posX = startX;
		// Each glyph advances w plus 2, i.e. charSize + 1 pixels. With charSize 8, glyph i starts
		// at startX + 9*i.
		final int w = charSize - 1;
		int strLen = str.length();
		int charIdx;
		
		char curChar;

		for (int i = 0; i < strLen; ++i)
		{
			curChar = str.charAt(i);
			
			// Map the character to its glyph index in the pattern
			charIdx = -1;
			// Glyph order in the sheet: characters 39 to 57 map to indexes 0 to 18, 'a' to 'z' to
			// 19 to 44, 'A' to 'Z' to 45 to 70, '`' to 71, and '?' to 72. Any other character is
			// skipped.
			if (curChar >= 39 && curChar <= 57)
				charIdx = curChar + 1 - 40;
			else if (curChar >= 97 && curChar <= 122)
				charIdx = curChar - 97 + 19;
			else if (curChar >= 65 && curChar <= 90)
				charIdx = curChar - 65 + 45;
			else if (curChar == '`')
				charIdx = 26 + 45;
			else if (curChar == '?')
				charIdx = 72;
			
			if (charIdx >= 0)
			{				
				// Restrict the clip to the glyph cell inside the current clip
				oldClipX = g.getClipX();
				oldClipY = g.getClipY();
				oldClipWidth = g.getClipWidth();
				oldClipHeight = g.getClipHeight();
				
				// The position uses the string index i, so skipped characters such as spaces still
				// leave a gap.
				ix = posX + (w + borderWidth + spaceBetweenLetters) * i;
				iy = startY;
				
				// The new clip is the intersection of the glyph cell (charSize wide, 13 high) with
				// the current clip. Width and height are clamped to 0 when they don't overlap, so
				// nothing is drawn outside the caller's clip.
				newClipX = ix > oldClipX ? ix : oldClipX;
				newClipY = iy > oldClipY ? iy : oldClipY;
				newClipWidth = ix + charSize + 2*borderWidth < oldClipX + oldClipWidth ? ix + charSize + 2*borderWidth : oldClipX + oldClipWidth;
				newClipHeight = iy + 13 + 2*borderHeight < oldClipY + oldClipHeight ? iy + 13 + 2*borderHeight : oldClipY + oldClipHeight;
				
				newClipWidth -= newClipX;
				newClipHeight -= newClipY;
				
				if (newClipWidth < 0)
					newClipWidth = 0;
				
				if (newClipHeight < 0)
					newClipHeight = 0;
				
				g.setClip(
						newClipX,
						newClipY,
						newClipWidth,
						newClipHeight);
				
				g.drawImage(	
						pattern, 
						posX + (w + borderWidth + spaceBetweenLetters) * i - (charIdx) * charSize + borderWidth,
						floating ? startY - upperSecOffset + borderHeight :startY + borderHeight, 
						Graphics.TOP|Graphics.LEFT);
					
				// The caller's clip is restored after every glyph, so this method leaves the clip
				// as it found it.
				g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			}
		}
	}
	
	/**
	 * Draws an image clipped at the source or target coordinates.
	 */
	public static void drawClippedImage(Graphics g, Image img, int destX, int destY, int srcX, int srcY, int width, int height)
	{
		if (null == img)
			return;
		
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		
		// Only a width-by-height window at dest is drawn; shifting the image by the source offset
		// puts source pixel (srcX, srcY) at (destX, destY).
		g.setClip(destX, destY, width, height);
		
		g.drawImage(img, destX - srcX, destY - srcY, Graphics.TOP|Graphics.LEFT);
		
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	/**
	 * Utility function that takes a string and breaks it into lines with a specific
	 * maximum width.
	 */
	public static Vector wrapText(String str, int destWidth, String additionalBreakLetters)
	{
		Vector paragraphs = new Vector();
		String remainingText = str;

		// The length of the previous line is the starting guess for the next one
		int lastEndOfLine = 1;
		int endOfLine;
		
		try
		{
			while (!remainingText.equals(""))
			{
				// Check for newline within the string. If found, line break.

				endOfLine = remainingText.indexOf("\n");
				// A newline is used as the break only when the text before it fits destWidth.
				// Otherwise the width search decides. A newline at index 0 produces an empty line.
				if (endOfLine > 0 
					&& GameCanvas.textFont.stringWidth(remainingText.substring(0, endOfLine)) >= destWidth)
				{
					endOfLine = -1;
				}

				if (-1 == endOfLine)
				{
					// A remainder shorter than the previous line is taken whole without being
					// measured.
					if (lastEndOfLine > remainingText.length())
					{
						endOfLine = remainingText.length();
					}
					else
					{
						// Grow or shrink the line until the text 
						// fits onto a single line.
						endOfLine = lastEndOfLine;
						
						int diff = 0;
						
						// Determine whether we need to expand or shrink the line
						
						int size = GameCanvas.textFont.stringWidth(remainingText.substring(0, endOfLine));
						
						// The search moves one character at a time, shrinking when the guess is
						// too wide and growing otherwise.
						if (size > destWidth)
							diff = -1;
						else
							diff = 1;
							
						if (endOfLine < remainingText.length())
						{
							// The loop stops once the prefix fits and one more character would
							// not, or when it reaches the end of the text. For example, a
							// 10-character guess that is too wide shrinks to 9, 8 and so on.
							do
							{
								if ((GameCanvas.textFont.stringWidth(remainingText.substring(0, endOfLine)) > destWidth
									|| GameCanvas.textFont.stringWidth(remainingText.substring(0, endOfLine + 1)) <= destWidth))
								{
									endOfLine += diff;
								}
								else
									break;
								
							} while (endOfLine != remainingText.length());
						}
					}
	
					// With extra break letters, the cut moves back to just after the last such
					// letter before endOfLine. If none is found, the width-based cut is kept. The
					// break letter stays on the current line.
					if (!additionalBreakLetters.equals(""))
					{
						int viewText = endOfLine;
						int oldView = viewText;
						
						if (viewText < remainingText.length())
						{
							do
							{
								String viewMe = remainingText.substring(viewText - 1, viewText);
								
								if (additionalBreakLetters.indexOf(viewMe) != -1)
									break;
								
								--viewText;
							}
							while (0 != viewText);
								
							if (0 == viewText)
								viewText = oldView;
						}
						
						endOfLine = viewText;
					}

				}
	
				lastEndOfLine = endOfLine;
				
				// Add the line to the return value and remove it from the remainingText.
				
				paragraphs.addElement(remainingText.substring(0, endOfLine));
				
				if (endOfLine == remainingText.length())
					remainingText = "";
				else
				{
					remainingText = remainingText.substring(endOfLine);
					// One newline at the start of the remainder is dropped, so the newline that
					// ended this line does not open the next one.
					if (remainingText.substring(0, 1).equals("\n"))
						remainingText = remainingText.substring(1);
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception stops wrapping, and the lines gathered so far are still returned.
			System.out.println("getSubsection:" + ex);
		}

		return paragraphs;
	}
	
	
	/**
	 * Record index of the top edge, whose width and height set the tile steps for all four edges.
	 */
	private static final int BORDER_TOP_EDGE_INDEX = 4;
	
	/**
	 * Field offsets inside a record; field f of record r is at r*6 + f.
	 */
	private static final int BORDER_X_INDEX = 0;
	private static final int BORDER_Y_INDEX = 1;
	private static final int BORDER_WIDTH_INDEX = 2;
	private static final int BORDER_HEIGHT_INDEX = 3;
	private static final int BORDER_PUSH_X_INDEX = 4;
	private static final int BORDER_PUSH_Y_INDEX = 5;
	
	private static final int INFO_FIELD_COUNT = 6;
	
	/**
	 * Each record gives the cell's x and y in the sheet, its width and height, and how far it is
	 * pushed left and up from its anchor point. Records 0 to 3 are corners and 4 to 7 are edges.
	 */
	public static final byte[] borderLayout = {
		
		// | x | y | width | height | pushX | pushY
		0, 0, 10, 10, 10, 10, // Top-left corner (0)
		10, 0, 10, 10, 0, 10, // Top-right corner (1)
		10, 10, 10, 10, 0, 0, // Bottom-right corner (2)
		0, 10, 10, 10, 10, 0, // Bottom-left corner (3)
		
		0, 20, 20, 10, 0, 10, // Top edge (4)
		0, 30, 20, 10, 0, 0, // Bottom edge (5)
		20, 0, 10, 20, 10, 0, // Left edge (6)
		30, 0, 10, 20, 0, 0, // Right edge (7)
	};
}

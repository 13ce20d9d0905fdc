/*
 * Wraps text to a box's width and paints it clipped to the box; when the lines are at least as
 * tall as the box, each paint moves them up one pixel and restarts them from below once they pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into a box. Text taller than the box moves up and starts again once it has passed.
 */
public final class ScrollText {
	public boolean hasText;
	public String[] lines;
	public int lineCount;
	public int textHeight;
	public int boxWidth, boxHeight;
	public boolean scrollable;
	public int offset;//第一行相对方框顶部的位置

	public ScrollText(String text, int width, int height) {
		if (text == null) {
			hasText = false;
			return;
		}
		hasText = true;
		lines = Draw.wrapText(text, width);
		lineCount = lines.length;
		textHeight = lineCount * UiMetrics.lineHeight;
		boxWidth = width;
		boxHeight = height;
		if (textHeight < boxHeight) {
			scrollable = false;
			offset = 0;
		} else {
			scrollable = true;
			// Text exactly as tall as the box also scrolls.
			offset = boxHeight >> 1;
		}
	}

	public void paint(Graphics g, int x, int y, int color) {
		if (!hasText)
			return;
		g.setClip(x, y, boxWidth, boxHeight);
		g.setColor(color);
		for (int i = 0; i < lineCount; i++)
			g.drawString(lines[i], x, y + offset + i * UiMetrics.lineHeight, 20);
		if (scrollable) {
			offset--;
			// With box 40 and text 60, offset runs 20, 19 … -61, then resets to 40.
			if (offset < -textHeight)
				offset = boxHeight;
		}
		// Resets to the full screen, not to the caller's clip.
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
	}
}

package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {
	public static int scrollPos = 0;//滚动文字已移动的像素

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("无法读取图片：").append(path).toString());
			return null;
		}
	}

	/**
	 * Draws the w × h part of img at sx, sy to x, y. Like GameMenu.drawItem it clips to the part
	 * and then sets the clip back to the full screen.
	 */
	public static void drawImageRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y) {
		g.setClip(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, 20);
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
	}

	/**
	 * digits holds the glyphs 0..9 side by side. Characters other than digits leave a gap.
	 */
	public static void drawNumber(Graphics g, Image digits, String number, int x, int y) {
		int w = digits.getWidth() / 10;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(i) - '0';
			if (d >= 0 && d <= 9)
				drawImageRegion(g, digits, d * w, 0, w, digits.getHeight(), x + i * w, y);
		}
	}

	/**
	 * Breaks text into lines no wider than width, and at every \n.
	 */
	public static String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				lineWidth = 0;
				continue;
			}
			int w = UiMetrics.font.charWidth(c);
			if (lineWidth + w > width && i > start) {
				lines.addElement(text.substring(start, i));
				start = i;
				lineWidth = 0;
			}
			lineWidth += w;
		}
		if (start < text.length())
			lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws one line clipped to width. A wider line slides left by scrollPos, one pixel a call,
	 * and comes back in from the right once it has passed. The caller's clip is set back.
	 */
	public static void drawScrollingText(Graphics g, String text, int x, int y, int width) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.setClip(x, y, width, UiMetrics.lineHeight);
		int textWidth = UiMetrics.font.stringWidth(text);
		if (textWidth > width) {
			x -= scrollPos;
			scrollPos++;
			if (scrollPos > textWidth)
				scrollPos = -width;
		}
		g.drawString(text, x, y, 20);
		g.setClip(clipX, clipY, clipW, clipH);
	}
}

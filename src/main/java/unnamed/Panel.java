package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Panel {
	/**
	 * A filled box in color with a light frame.
	 */
	public void drawPanel(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(0xDED2B2);
		g.drawRect(x, y, w - 1, h - 1);
	}
}

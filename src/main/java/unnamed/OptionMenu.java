package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list in a panel at the centre of the screen. Whoever shows it moves index.
 */
public final class OptionMenu {
	public byte index = 0;
	public String[] items;
	public boolean visible = false;

	public OptionMenu(String[] items) {
		this.items = items;
	}

	public boolean isOpen() {
		return visible;
	}

	public void paint(Graphics g) {
		int rowHeight = UiMetrics.lineHeight + 6;
		int top = GameData.screenHeight - items.length * rowHeight >> 1;
		Ui.panelBackground.drawPanel(g, 60, top - 8, 120, items.length * rowHeight + 16, 0x474435);
		for (int i = 0; i < items.length; i++) {
			g.setColor(0x00FFFFFF);
			g.drawString(items[i], GameData.screenWidth >> 1, top + i * rowHeight + 3, 17);
			if (i == index) {
				g.setColor(0xF8FFCF);
				g.drawRect(68, top + i * rowHeight, 103, rowHeight - 1);
			}
		}
	}
}

/*
 * Holds one message at a time: show wraps it to 160 pixels and opens it, handleKey closes it, and
 * paint centres a panel sized to the wrapped lines with the yes label at left and any no label at
 * right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message over the screen. 5, 6 and 7 close it; whoever opened a question reads the key for
 * the answer (5 and 6 yes, 7 no).
 */
public final class Dialog {
	public String message;
	private String[] lines;//换行后的消息
	private String yes, no;
	private boolean open = false;

	public void show(String message) {
		show(message, "确定", null);
	}

	public void show(String message, String yes, String no) {
		this.message = message;
		lines = Draw.wrapText(message, 160);
		this.yes = yes;
		this.no = no;
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	public void handleKey(int key) {
		if (key == 5 || key == 6 || key == 7)
			open = false;
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		// The extra line height is the yes/no row, and 30 pixels pad the panel.
		int h = (lines.length + 1) * UiMetrics.lineHeight + 30;
		// Shift binds looser than minus, so this halves the free height; it centres the panel.
		int top = GameData.screenHeight - h >> 1;
		Ui.panelBackground.drawPanel(g, 30, top, 180, h, 0x474435);
		g.setColor(0x00FFFFFF);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 40, top + 10 + i * UiMetrics.lineHeight, 20);
		// 左软键确认，右软键取消
		g.setColor(0x00FFEB64);
		int y = top + h - 10 - UiMetrics.lineHeight;
		g.drawString(yes, 40, y, 20);
		if (no != null)
			g.drawString(no, 200, y, 24);
	}
}

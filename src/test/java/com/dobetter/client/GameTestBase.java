package com.dobetter.client;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.app.Headless;

import unnamed.GameMenu;
import unnamed.Ui;

/**
 * Starts the MIDlet once in MicroEmulator's headless host and presses keys on its canvas as a
 * player does. Every key is followed by a paint, so a screen that cannot paint fails the test.
 */
public abstract class GameTestBase {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static final int PARTY = 0, EQUIP = 1, FORGE = 2, ITEMS = 3, QUESTS = 4, SYSTEM = 5;//主菜单的页签
	static MainCanvas game;

	@Before
	public void newGame() throws Exception {
		if (CondorHeroMidlet.instance == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240",
					"320", "com.dobetter.client.CondorHeroMidlet"});
			for (int i = 0; i < 500 && CondorHeroMidlet.instance == null; i++)
				Thread.sleep(20);
		}
		game = CondorHeroMidlet.instance;
		Ui.dialog.handleKey(7);
		Ui.optionMenu.visible = false;
		game.menu = new GameMenu();
		game.changeState(MainCanvas.TITLE);
		press(FIRE);
	}

	static Image press(int... keys) {
		Image screen = Image.createImage(240, 320);
		game.paint(screen.getGraphics());
		for (int i = 0; i < keys.length; i++) {
			game.keyPressed(keys[i]);
			game.paint(screen.getGraphics());
		}
		return screen;
	}

	static void repeat(int times, int key) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	/**
	 * From the field: opens the menu and enters a tab.
	 */
	static void openTab(int tab) {
		press(FIRE);
		repeat(tab, DOWN);
		press(FIRE);
	}

	/**
	 * From the field: opens the system list with the cursor on an entry.
	 */
	static void openSystem(int entry) {
		openTab(SYSTEM);
		repeat(entry, DOWN);
	}

	static int pixel(Image screen, int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static String dialog() {
		return Ui.dialog.isOpen() ? Ui.dialog.message : null;
	}

	static String join(String[] lines) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
			text.append(lines[i]);
		return text.toString();
	}

	/**
	 * A private field of the open GameMenu, for what the screen shows but nothing public holds.
	 */
	static Object menuField(String name) throws Exception {
		Field f = GameMenu.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game.menu);
	}
}

package com.dobetter.client;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameData;
import unnamed.GameMenu;
import unnamed.GameSession;
import unnamed.OptionMenu;

/**
 * Stand-in for the battle: the fights are not in this project. It shows GameSession.current, the
 * list 物品 / 撤退: 物品 opens the menu's item grid with what can be used in battle, 撤退 goes
 * back to the field.
 */
final class Battle {
	static void paint(Graphics g) {
		g.setColor(0x6E3C3C);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("战斗（替身）", GameData.screenWidth >> 1, 60, 17);
		GameSession.current.paint(g);
	}

	static void handleKey(MainCanvas canvas, int key) {
		OptionMenu list = GameSession.current;
		if (key == 1 || key == Canvas.KEY_NUM2) {
			list.index = (byte) ((list.index + list.items.length - 1) % list.items.length);
		} else if (key == 2 || key == Canvas.KEY_NUM8) {
			list.index = (byte) ((list.index + 1) % list.items.length);
		} else if (key == 5 || key == 6 || key == Canvas.KEY_NUM5) {
			if (list.index == 0) {
				GameData.choice = -1;
				canvas.menu.setActive(true);
				GameMenu.screenState = 3;
				GameMenu.itemCursor = 0;
			} else {
				canvas.scene = MainCanvas.FIELD;
			}
		}
	}
}

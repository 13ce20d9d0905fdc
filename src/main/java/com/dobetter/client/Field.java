package com.dobetter.client;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameData;
import unnamed.GameSession;
import unnamed.UiMetrics;

/**
 * Stand-in for the field: the game's map is not in this project. A plain screen where fire or
 * the left soft key opens the menu and the right soft key starts a battle.
 */
final class Field {
	static void paint(Graphics g) {
		g.setColor(0x3C6E3C);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0x00FFFFFF);
		g.drawString("地图（替身）", GameData.screenWidth >> 1, 100, 17);
		g.drawString("确定键/左软键：菜单", GameData.screenWidth >> 1, 100 + 2 * UiMetrics.lineHeight, 17);
		g.drawString("右软键：战斗", GameData.screenWidth >> 1, 100 + 3 * UiMetrics.lineHeight, 17);
	}

	static void handleKey(MainCanvas canvas, int key) {
		if (key == 5 || key == 6 || key == Canvas.KEY_NUM5) {
			GameData.choice = 0;
			canvas.menu.setActive(true);
		} else if (key == 7) {
			GameData.battleMenu.index = 0;
			GameSession.current = GameData.battleMenu;
			canvas.scene = MainCanvas.BATTLE;
		}
	}
}

package com.dobetter.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameData;
import unnamed.GameMenu;
import unnamed.Hero;
import unnamed.ItemTable;
import unnamed.RecordStorage;
import unnamed.Ui;
import unnamed.UiMetrics;

/**
 * The game's full-screen canvas: it shows the scene, with the menu over it while the menu is open.
 */
public final class MainCanvas extends Canvas implements Runnable {
	public static final int TITLE = 0, BATTLE = 15, FIELD = 18;//场景
	GameMenu menu = new GameMenu();
	int scene = TITLE;

	MainCanvas() {
		setFullScreenMode(true);
		new Thread(this).start();
	}

	/**
	 * Repaints ten times a second so that the scrolling texts move.
	 */
	public void run() {
		while (true) {
			repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected synchronized void paint(Graphics g) {
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		if (scene == FIELD) {
			Field.paint(g);
		} else if (scene == BATTLE) {
			Battle.paint(g);
		} else {
			g.setColor(0x474435);
			g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			g.setColor(0x00FFEB64);
			g.drawString("开始游戏", GameData.screenWidth >> 1, GameData.screenHeight >> 1, 17);
			g.setColor(0xDED2B2);
			g.drawString("按确定键开始新游戏", GameData.screenWidth >> 1, GameData.screenHeight - 2 * UiMetrics.lineHeight, 17);
		}
		if (menu.isActive())
			menu.paint(g);
	}

	/**
	 * MicroEmulator's -1..-7 become the menu codes 1..7; digit keys go on as they are. Keys and
	 * painting take turns, as the timer's repaint may paint from another thread.
	 */
	protected synchronized void keyPressed(int keyCode) {
		int key = keyCode < 0 ? -keyCode : keyCode;
		if (menu.isActive()) {
			menu.handleKey(key);
			if (!menu.isActive() && (GameData.nextScene == FIELD || GameData.nextScene == BATTLE))
				scene = GameData.nextScene;
		} else if (scene == FIELD) {
			Field.handleKey(this, key);
		} else if (scene == BATTLE) {
			Battle.handleKey(this, key);
		} else if (key == 5 || key == 6 || key == KEY_NUM5) {
			GameData.newGame();
			menu = new GameMenu();
			scene = FIELD;
		}
		repaint();
	}

	public void changeState(int state) {
		scene = state;
	}

	/**
	 * Uses the item under the menu's cursor on the hero chosen in Ui.optionMenu.
	 */
	public void useItem() {
		int item = GameMenu.itemList[GameMenu.itemCursor];
		Hero hero = (Hero) GameData.activeUnits.elementAt(Ui.optionMenu.index);
		if (hero.dead) {
			Ui.dialog.show("角色死亡，无法使用物品！");
		} else {
			ItemTable table = GameData.itemTable;
			GameData.itemCounts[item]--;
			GameData.currentHp[hero.id] = Math.min(GameData.currentHp[hero.id] + table.hp[item], GameData.maxHp[hero.id]);
			GameData.currentMp[hero.id] = Math.min(GameData.currentMp[hero.id] + table.mp[item], GameData.maxMp[hero.id]);
		}
		menu.loadItemList();
	}

	/**
	 * The values each hero has by id, in the order a save holds them.
	 */
	private static int[][] heroValues() {
		return new int[][] {GameData.level, GameData.currentHp, GameData.maxHp, GameData.currentMp, GameData.maxMp,
				GameData.attack, GameData.defence, GameData.agility, GameData.exp, GameData.levelStartExp};
	}

	/**
	 * A save is the slot's label, then money, item counts, the party, every hero's values, worn
	 * items and skills, and the quests.
	 */
	public void saveGame(int slot) {
		Hero lead = (Hero) GameData.activeUnits.elementAt(0);
		GameData.currentLabel = new StringBuffer().append(lead.name).append(" 等级").append(GameData.level[lead.id])
				.append(" ").append(GameData.money).append("金").toString();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(GameData.currentLabel);
			out.writeInt(GameData.money);
			writeInts(out, GameData.itemCounts);
			out.writeByte(GameData.activeUnits.size());
			for (int i = 0; i < GameData.activeUnits.size(); i++) {
				Hero hero = (Hero) GameData.activeUnits.elementAt(i);
				out.writeByte(hero.id);
				out.writeUTF(hero.name);
				out.writeBoolean(hero.dead);
			}
			int[][] values = heroValues();
			for (int i = 0; i < values.length; i++)
				writeInts(out, values[i]);
			for (int h = 0; h < GameData.equipped.length; h++) {
				out.write(GameData.equipped[h]);
				out.writeByte(GameData.lastSkill[h]);
				out.writeByte(GameData.heroSkills[h].length);
				out.write(GameData.heroSkills[h]);
			}
			for (int i = 0; i < UiMetrics.questTexts.length; i++)
				out.writeUTF(UiMetrics.questTexts[i] == null ? "" : UiMetrics.questTexts[i]);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		RecordStorage.save(GameData.saveStore(slot), bytes.toByteArray());
	}

	/**
	 * Restores the game saved in the slot; an empty slot changes nothing. GameMenu passes true
	 * and closes itself afterwards.
	 */
	public void loadGame(boolean fromMenu, int slot) {
		byte[] data = RecordStorage.load(GameData.saveStore(slot), 1);
		if (data == null)
			return;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			GameData.currentLabel = in.readUTF();
			GameData.money = in.readInt();
			readInts(in, GameData.itemCounts);
			GameData.activeUnits.removeAllElements();
			for (int n = in.readByte(); n > 0; n--) {
				Hero hero = new Hero(in.readByte(), in.readUTF());
				hero.dead = in.readBoolean();
				GameData.activeUnits.addElement(hero);
			}
			int[][] values = heroValues();
			for (int i = 0; i < values.length; i++)
				readInts(in, values[i]);
			for (int h = 0; h < GameData.equipped.length; h++) {
				in.readFully(GameData.equipped[h]);
				GameData.lastSkill[h] = in.readByte();
				GameData.heroSkills[h] = new byte[in.readByte()];
				in.readFully(GameData.heroSkills[h]);
			}
			for (int i = 0; i < UiMetrics.questTexts.length; i++)
				UiMetrics.questTexts[i] = in.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		}
		GameData.recountItems();
	}

	/**
	 * Puts the slot's label, numbered from 1, into GameData.saveLabels.
	 */
	public void loadSaveLabel(int slot) {
		byte[] data = RecordStorage.load(GameData.saveStore(slot), 1);
		String label = "空";
		if (data != null) {
			try {
				label = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		GameData.saveLabels[slot] = new StringBuffer().append(slot + 1).append("、").append(label).toString();
	}

	private static void writeInts(DataOutputStream out, int[] values) throws IOException {
		for (int i = 0; i < values.length; i++)
			out.writeInt(values[i]);
	}

	private static void readInts(DataInputStream in, int[] values) throws IOException {
		for (int i = 0; i < values.length; i++)
			values[i] = in.readInt();
	}
}

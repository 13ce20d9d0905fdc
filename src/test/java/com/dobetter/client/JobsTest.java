/*
 * Drives the game by key presses, one player job per test, and checks GameData, GameMenu and the
 * dialog afterwards. Each test starts in the field with the party that newGame builds. The
 * asserted numbers follow from those starting values.
 */
package com.dobetter.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameData;
import unnamed.GameMenu;
import unnamed.RecordStorage;
import unnamed.ScrollText;
import unnamed.Ui;
import unnamed.UiMetrics;

/**
 * One test for each job of the player's, in the order of shared/JOBS.md.
 */
public class JobsTest extends GameTestBase {
	@Test
	public void titleStartsANewGameInTheField() {
		game.changeState(MainCanvas.TITLE);
		GameData.money = 0;
		// With no keys this only paints the title, so money stays 0 until FIRE runs newGame, which
		// sets 2000.
		press();
		assertEquals(240, game.getWidth());
		assertEquals(320, game.getHeight());
		press(FIRE);
		assertEquals(MainCanvas.FIELD, game.scene);
		assertEquals(3, GameData.activeUnits.size());
		assertEquals(2000, GameData.money);
	}

	@Test
	public void menuOpensWrapsEntersTabsAndCloses() {
		press(FIRE);
		assertTrue(game.menu.isActive());
		// UP from the first tab wraps to the last one, the system tab, which is state 5.
		press(UP, FIRE);
		assertEquals(5, GameMenu.screenState);
		press(SOFT2, DOWN, FIRE);
		assertEquals(1, GameMenu.screenState);
		press(SOFT2, SOFT2);
		assertFalse(game.menu.isActive());
		assertEquals(MainCanvas.FIELD, game.scene);
	}

	@Test
	public void characterScreenChangesHeroAndScrollsSkills() throws Exception {
		openTab(PARTY);
		assertEquals(0x7A5C44, pixel(press(), 10, 10));
		assertEquals(0x5C7A44, pixel(press(RIGHT), 10, 10));
		// LEFT twice from the second hero passes the first one and wraps to the third, whose
		// colour is different again.
		assertEquals(0x7A4466, pixel(press(LEFT, LEFT), 10, 10));
		// 段誉 has five skills in three rows: up from the first shows the last three
		press(RIGHT, RIGHT, UP);
		assertEquals(new Integer(4), menuField("menuCursor"));
		assertEquals(new Integer(2), menuField("scrollOffset"));
		assertEquals(GameData.skillDescs[6], join(((ScrollText) menuField("descPopup")).lines));
	}

	@Test
	public void healSkillRestoresHpAndChargesMp() {
		GameData.currentHp[0] = 200;
		openTab(PARTY);
		// RIGHT picks 段誉 and two DOWNs reach skill 4, 回春术; healAmount gives 60 + 10 × level 4 =
		// 100, so 200 → 300, and his MP drops by its cost of 20, 200 → 180.
		press(RIGHT, DOWN, DOWN, FIRE, FIRE);
		assertEquals(300, GameData.currentHp[0]);
		assertEquals(180, GameData.currentMp[1]);
		assertEquals("使用技能：回春术", dialog());
	}

	@Test
	public void wearingEquipmentChangesStatsAndBag() {
		openTab(EQUIP);
		// Item 1 replaces item 0 in slot 2, so item 0 goes back to the bag, 1 − 0 worn = 1, and
		// the only item 1 is now worn, 1 − 1 = 0.
		press(DOWN, DOWN, FIRE, FIRE);
		assertEquals(1, GameData.equipped[0][2]);
		assertEquals(70, GameData.attack[0]);
		assertEquals(1, GameData.bagCounts[0]);
		assertEquals(0, GameData.bagCounts[1]);
	}

	@Test
	public void forgingTurnsEquipmentIntoTheNextId() {
		openTab(FORGE);
		// Forging item 1 with a forge stone costs 500 of 2000 and uses one of the two stones in
		// item 63.
		press(FIRE, FIRE, RIGHT, FIRE, FIRE, RIGHT, FIRE);
		assertEquals("锻造将花费500金，是否继续进行锻造？", dialog());
		press(FIRE);
		assertEquals("锻造成功！", dialog());
		assertEquals(1500, GameData.money);
		assertEquals(0, GameData.itemCounts[1]);
		assertEquals(1, GameData.itemCounts[2]);
		assertEquals(1, GameData.itemCounts[63]);
	}

	@Test
	public void medicineRaisesTheChosenHeroesHp() {
		openTab(ITEMS);
		press(DOWN, RIGHT, RIGHT);
		assertEquals(42, GameMenu.itemList[GameMenu.itemCursor]);
		press(FIRE);
		assertArrayEquals(new String[] {"乔峰", "段誉", "阿朱"}, Ui.optionMenu.items);
		// DOWN picks 段誉, who starts at 150 HP; item 42 starts with a count of 1 + 42 % 3 = 1, so
		// one use leaves 0.
		press(DOWN, FIRE);
		assertEquals(200, GameData.currentHp[1]);
		assertEquals(0, GameData.itemCounts[42]);
	}

	@Test
	public void battleListsOnlyUsableItemsAndBackReturnsToIt() {
		// SOFT2 enters the battle and FIRE picks 物品. Every medicine 42..62 starts with a count of
		// at least 1, so all 21 are listed.
		press(SOFT2, FIRE);
		assertTrue(game.menu.isActive());
		assertEquals(3, GameMenu.screenState);
		assertEquals(21, GameMenu.itemList.length);
		for (int i = 0; i < GameMenu.itemList.length; i++)
			assertTrue(GameMenu.itemList[i] >= 42 && GameMenu.itemList[i] <= 62);
		press(SOFT2);
		assertFalse(game.menu.isActive());
		assertEquals(MainCanvas.BATTLE, game.scene);
	}

	@Test
	public void questsListMainAndNumberedSideQuestsAndScroll() throws Exception {
		// twenty more lines, so that the list is longer than the box whatever the font
		UiMetrics.questTexts[9] = "一\n二\n三\n四\n五\n六\n七\n八\n九\n十\n一\n二\n三\n四\n五\n六\n七\n八\n九\n十";
		openTab(QUESTS);
		String[] lines = (String[]) menuField("listEntries");
		assertEquals("主线任务：", lines[0]);
		assertTrue(join(lines).indexOf("支线任务：1、替药铺") > 0);
		press(DOWN);
		assertEquals(new Integer(1), menuField("listScroll"));
	}

	@Test
	public void savingShowsTheSlotsNewLabel() {
		openSystem(1);
		press(FIRE);
		assertEquals(51, GameMenu.screenState);
		press(FIRE);
		// The label is the lead hero's name and level 5 and then the money, 2000.
		assertEquals("存档成功：乔峰 等级5 2000金", dialog());
		assertEquals("1、乔峰 等级5 2000金", GameData.saveLabels[0]);
	}

	@Test
	public void loadingRestoresTheSavedGameAndClosesTheMenu() {
		openSystem(1);
		// This saves to slot 0, closes the dialog, goes back to the system list and opens 读取进度;
		// the FIRE after the money change loads slot 0.
		press(FIRE, FIRE, FIRE, SOFT2, DOWN, FIRE);
		GameData.money = 5;
		press(FIRE);
		assertEquals(2000, GameData.money);
		assertFalse(game.menu.isActive());
		assertEquals(MainCanvas.FIELD, game.scene);
	}

	@Test
	public void volumeIsStoredOnConfirm() {
		Ui.volume.setVolume(50);
		openSystem(3);
		// UP takes the volume from 50 to 75, and FIRE stores it in the record store.
		press(FIRE, UP, FIRE);
		assertEquals(75, Ui.volume.options[0]);
		assertEquals(75, RecordStorage.load("tianlong_music", 1)[0]);
		assertEquals(5, GameMenu.screenState);
	}

	@Test
	public void helpShowsOnAFullScreenPanel() {
		openSystem(4);
		Image screen = press(FIRE);
		assertEquals(53, GameMenu.screenState);
		assertEquals(0, pixel(screen, 10, 10));
		press(SOFT2);
		assertEquals(5, GameMenu.screenState);
	}

	@Test
	public void returnToTitleAsksFirst() {
		openSystem(5);
		press(FIRE);
		assertEquals("确定要返回主菜单？", dialog());
		// SOFT2 answers no, so the menu stays; the two FIREs below ask again and answer yes.
		press(SOFT2);
		assertTrue(game.menu.isActive());
		press(FIRE, FIRE);
		assertFalse(game.menu.isActive());
		assertEquals(MainCanvas.TITLE, game.scene);
	}

	@Test
	public void returnToGameShowsTheField() {
		openSystem(0);
		press(FIRE);
		assertFalse(game.menu.isActive());
		assertEquals(MainCanvas.FIELD, game.scene);
	}
}

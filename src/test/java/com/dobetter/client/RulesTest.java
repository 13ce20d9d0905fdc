/*
 * Drives the game's menus with simulated key presses and checks each screen's refusal messages and
 * the state left behind: skills, equipment, forging, items, volume and loading. Each test opens a
 * tab or system entry through the base-class helpers, presses keys, then reads the dialog text and
 * fields of GameData, GameMenu and Ui. hero reads a party member out of GameData.activeUnits, and
 * forge replays the key path through the forge screen for one cell and gem.
 */
package com.dobetter.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

import unnamed.GameData;
import unnamed.GameMenu;
import unnamed.Hero;
import unnamed.RecordStorage;
import unnamed.Ui;
import unnamed.UiMetrics;

/**
 * The rules that the jobs rest on, with their refusals.
 */
public class RulesTest extends GameTestBase {
	private static Hero hero(int slot) {
		return (Hero) GameData.activeUnits.elementAt(slot);
	}

	@Test
	public void skillRefusalsReviveAndPartyHeal() {
		openTab(PARTY);
		press(LEFT, FIRE);
		assertEquals("角色死亡，无法使用技能！", dialog());
		press(FIRE, RIGHT, FIRE);
		assertEquals("该技能只能在战斗场景中使用!", dialog());
		press(FIRE, DOWN, FIRE);
		assertEquals("魔法不足！", dialog());
		// 段誉: up from the first skill wraps to 起死回生, and only 阿朱 can be revived
		press(FIRE, RIGHT, UP, FIRE, FIRE);
		assertFalse(hero(2).dead);
		// Revival restores 15 percent of maximum HP, so 230 * 15 / 100 truncates to 34.
		assertEquals(230 * 15 / 100, GameData.currentHp[2]);
		assertEquals(150, GameData.currentMp[1]);
		press(FIRE, FIRE);
		assertEquals("当前无需使用复活技能", dialog());
		// 春风化雨 heals every living hero by 40 + 8 × 段誉's level 4
		press(FIRE, UP, FIRE, FIRE);
		assertEquals(372, GameData.currentHp[0]);
		assertEquals(222, GameData.currentHp[1]);
		// Hero 2 had 34 HP after revival, and the heal adds 40 + 8 × 4 = 72, giving 106.
		assertEquals(34 + 72, GameData.currentHp[2]);
		// MP falls from 150 to 110, so this heal costs 40 MP.
		assertEquals(110, GameData.currentMp[1]);
	}

	@Test
	public void equipmentLevelRefusalAndEmptyCellUnequips() {
		openTab(EQUIP);
		// armour 26 needs level 6 and 乔峰 has 5
		press(DOWN, FIRE, FIRE);
		assertEquals("等级不足无法装备", dialog());
		// The refusal leaves slot 1 holding armour 24.
		assertEquals(24, GameData.equipped[0][1]);
		press(FIRE, FIRE, RIGHT, FIRE);
		// Choosing the empty cell unequips slot 1: it becomes -1, item 24 goes back into the bag,
		// and max HP and defence are recomputed.
		assertEquals(-1, GameData.equipped[0][1]);
		assertEquals(380, GameData.maxHp[0]);
		assertEquals(30, GameData.defence[0]);
		assertEquals(1, GameData.bagCounts[24]);
	}

	/**
	 * Picks the forge list's cell and gem (0 forging, 1 separating), then answers yes.
	 */
	private static void forge(int cell, int gem) {
		// Closes any leftover dialog first so that the next FIRE reaches the list.
		if (Ui.dialog.isOpen())
			press(FIRE);
		press(FIRE);
		repeat(8, LEFT);
		repeat(cell, RIGHT);
		press(FIRE, RIGHT, FIRE, UP);
		repeat(gem, DOWN);
		press(FIRE, RIGHT, FIRE, FIRE);
	}

	@Test
	public void forgeAndSeparateEdgesAndMoney() throws Exception {
		// the forge list: 1 7 13 19 26 30 36 41
		openTab(FORGE);
		press(RIGHT, RIGHT, FIRE, FIRE);
		assertEquals("请先选择要锻造的装备和宝石！", dialog());
		forge(7, 0);
		assertEquals("该装备不能进行锻造！", dialog());
		forge(5, 1);
		assertEquals("该装备不能进行分离！", dialog());
		assertEquals(2000, GameData.money);
		forge(1, 1);
		assertEquals("分离成功！", dialog());
		// Separating costs 500 (2000 to 1500) and turns item 7 into 6 and gem 64 into 63.
		assertEquals(1500, GameData.money);
		assertEquals(0, GameData.itemCounts[7]);
		assertEquals(2, GameData.itemCounts[6]);
		assertEquals(0, GameData.itemCounts[64]);
		assertEquals(3, GameData.itemCounts[63]);
		// This is one below the 500 that separating cost, and the refusal must leave the item and
		// gem counts untouched.
		GameData.money = 499;
		forge(0, 0);
		assertEquals("很遗憾，钱不够。", dialog());
		assertEquals(1, GameData.itemCounts[1]);
		assertEquals(3, GameData.itemCounts[63]);
		// separating the last cell into an id already in the bag shortens the list under the cursor
		GameData.money = 2000;
		GameData.itemCounts[40] = 1;
		GameData.itemCounts[64] = 1;
		press(FIRE, SOFT2, FIRE);
		forge(8, 1);
		press(FIRE, FIRE);
		assertEquals(2, GameData.itemCounts[40]);
		// Separating the last cell into id 40, which is already in the bag, merges the two (count
		// 1 to 2). The list loses an entry, so the cursor moves back from 8 to 7.
		assertEquals(new Integer(7), menuField("forgeCursor"));
	}

	@Test
	public void itemRefusalsDeadHeroAndPaging() {
		openTab(ITEMS);
		press(FIRE);
		assertEquals("武器装备无法在此使用！", dialog());
		press(FIRE, DOWN, RIGHT, RIGHT, FIRE, DOWN, DOWN, FIRE);
		assertEquals("角色死亡，无法使用物品！", dialog());
		assertEquals(1, GameData.itemCounts[42]);
		// the sixth row pages the grid: 8 pieces of equipment, 21 medicines, 2 gems, 1 quest item
		press(FIRE, UP, LEFT, DOWN, DOWN, DOWN, DOWN, DOWN);
		// Five DOWN presses from the first row reach the sixth row, which pages the grid, and the
		// cursor lands on quest item 65.
		assertEquals(65, GameMenu.itemList[GameMenu.itemCursor]);
		press(FIRE);
		assertEquals("任务物品无法使用！", dialog());
		press(FIRE, LEFT, FIRE);
		assertNull(dialog());
		assertFalse(Ui.optionMenu.visible);
	}

	@Test
	public void volumeWrapsAndBackRestoresTheStoredValue() throws Exception {
		try {
			// Deleting the store makes the test start with no saved volume, and the exception for
			// a missing store is ignored.
			RecordStore.deleteRecordStore("tianlong_music");
		} catch (RecordStoreException e) {
			// nothing stored yet
		}
		Ui.volume.setVolume(100);
		openSystem(3);
		press(FIRE, UP);
		// UP from 100 wraps round to 0, and DOWN wraps back to 100.
		assertEquals(0, Ui.volume.options[0]);
		press(DOWN);
		assertEquals(100, Ui.volume.options[0]);
		press(SOFT2);
		assertEquals(0, Ui.volume.options[0]);
		press(FIRE, RIGHT, FIRE, FIRE, RIGHT, SOFT2);
		assertEquals(25, Ui.volume.options[0]);
		// The confirmed 25 is written to record 1 of the store.
		assertEquals(25, RecordStorage.load("tianlong_music", 1)[0]);
	}

	@Test
	public void loadRestoresPartyBagEquipmentAndQuestsAndSkipsEmptySlots() {
		openSystem(1);
		press(FIRE, DOWN, FIRE, FIRE, SOFT2, DOWN, FIRE);
		// The state is changed after saving, so the later load has to overwrite each of these
		// fields.
		GameData.itemCounts[42] = 9;
		GameData.equipped[1][2] = -1;
		GameData.attack[1] = 1;
		hero(2).dead = false;
		UiMetrics.questTexts[0] = "";
		press(UP, FIRE);
		// The first choice does not load, so the menu stays open at screen state 51.
		assertEquals(51, GameMenu.screenState);
		assertTrue(game.menu.isActive());
		press(DOWN, DOWN, FIRE);
		assertFalse(game.menu.isActive());
		assertEquals(1, GameData.itemCounts[42]);
		assertEquals(6, GameData.equipped[1][2]);
		// Attack is recomputed from the restored equipment.
		assertEquals(38, GameData.attack[1]);
		assertTrue(hero(2).dead);
		assertEquals("阿朱", hero(2).name);
		assertTrue(UiMetrics.questTexts[0].startsWith("带着密信"));
	}
}

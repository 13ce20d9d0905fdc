/*
 * Runs the in-game pause menu: a six-entry main list that opens screens for hero stats and skills,
 * equipment, forging, items, quests and system options (save/load, volume, help). paint draws
 * whatever the static screenState selects. handleKey turns number keys into codes 1 to 5 (up,
 * down, left, right, confirm) and passes them first to an open dialog or option menu, otherwise to
 * a per-screen handler that moves cursors and changes GameData. setActive(true) must run before
 * any painting, because it loads every image and works out the item-cell size the grids use;
 * setActive(false) drops the images and sets GameData.nextScene. Skill targeting on the character
 * screen relies on useSkill having set realId before applySkill runs.
 */
package unnamed;

import com.dobetter.client.CondorHeroMidlet;
import com.dobetter.client.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * screenState, itemList and itemCursor are public statics, so every instance and any outside
 * reader share one copy, and each new instance resets screenState for all of them.
 */
public final class GameMenu {
	private boolean active = false;//游戏菜单是否出现
	public static int screenState;//当前界面 0主页面 1人物界面 2装备界面 3物品界面 4任务界面 5系统界面 6锻造界面 51存读档 52音量 53帮助
	private int heroIndex = 0;//当前人物在上场人物表中的位置
	private int menuCursor = 0, scrollOffset = 0;//menuCursor:当前列表光标的位置---scrollOffset:列表第一个显示项的下标
	private int listCursor = 0, subCursor = 0;//listCursor:存读档列表的光标---subCursor:技能目标选择菜单的光标
	private String[] options = null;//技能目标选择菜单的选项
	/**
	 * Operator precedence makes this (screenHeight - 5 * (lineHeight + 5)) >>> 1, which centres
	 * five save rows vertically; with a 320-pixel screen and lineHeight 16 that is (320 - 105) / 2
	 * = 107.
	 */
	private final int saveListTop = GameData.screenHeight - 5 * (UiMetrics.lineHeight + 5) >>> 1;//存读档列表开始绘制的y轴
	/**
	 * Same centering as saveListTop, with one row per systemMenuNames entry.
	 */
	private final int systemListTop = GameData.screenHeight - GameData.systemMenuNames.length * (UiMetrics.lineHeight + 5) >>> 1;//系统菜单开始绘制的y轴
	private Image menuBar, menuBack, menuSelect;//主菜单的底图、文字、选中文字
	private boolean subMenuOpen = false;//技能目标选择菜单是否打开
	/**
	 * Rows used by the character screen in paint: 0 level, 1 HP pair, 2 MP pair, 3 attack, 4
	 * defence, 5 agility, 6 experience pair.
	 */
	private final int[][] slotPositions = {{80, 134}, {51, 161}, {51, 187}, {68, 217}, 
			{68, 234}, {68, 251}, {54, 275}};//人物界面各项数值的绘制坐标
	private final int[][] barPositions = {{10, 176}, {10, 200}};//血条、蓝条的显示位置
	private int panelX = 124, panelY = 95, panelWidth = 110, panelHeight = 211;//技能面板的位置和大小
	/**
	 * Recomputed on every character-screen paint from the panel fields: with the defaults innerX
	 * is 135 and innerWidth is 88, and the description box starts 25 pixels below the skill-name
	 * box.
	 */
	private int innerX, innerY, innerWidth, innerHeight;//技能描述区域
	/**
	 * Tall enough for the three skill-name rows the character screen shows at once, plus 20 pixels
	 * of padding.
	 */
	private int skillNameHeight = 3 * UiMetrics.lineHeight + 20;//技能名称区域的高度
	private Image armImage, cursorImage;//装备图片   光标图片
	private int armWidth, armHeight;//装备图片整张的宽高
	/**
	 * Set in setActive to one eighth of the width and one tenth of the height of arm.png, which
	 * drawItem treats as an 8-column, 10-row sheet of item icons.
	 */
	private int cellWidth, cellHeight;//单个装备格子的宽高
	private static String[] targetNames;//使用物品时可选择的人物名字
	private Image[] heroHeads = new Image[3];//人物头像
	private final int[] slotX = new int[5];
	public static byte[] itemList;//物品界面显示的物品列表
	/**
	 * Rounded-up row count from loadItemList; handleItemKey compares the cursor against it to keep
	 * it inside the filled rows.
	 */
	private int rowTotal;//物品列表的总行数
	public static int itemCursor = 0;//光标的位置
	private boolean choosingArm = false;//装备界面中是否正在选择要换上的装备
	private Image frameImage;//装备格子的框
	private Image selectIcon;//选中物品的格子
	/**
	 * Changed only by handleItemKey, one row at a time, so the five visible rows run from topRow
	 * to topRow + 4.
	 */
	private int topRow;//物品列表第一个显示的行
	//用于格子的计算的绘制
	private int itemsPerRow = 6;//每行6个
	private int rowCount = 5;//一页5行
	/**
	 * colStep and rowStep are the cell size plus a 6-pixel gap, set in setActive and used by
	 * paintItems to place each cell.
	 */
	private int colStep;
	private int rowStep;
	private int gridX = 40;
	private int gridY = 89;
	/**
	 * handleForgeKey also stores -1 here after a rejected forge, so neither the stage-1 nor the
	 * stage-2 branch runs while the error dialog is open.
	 */
	private int forgeStage;//锻造确认对话框的阶段  1等待确认  2已完成
	private int forgeSub;//0选择页签  1在页签内选择
	private int textY = 46;//Y轴的坐标  指向最顶部的一张图片
	private int tabY = 105;//Y轴的坐标  指向中间的图片
	private int bottomY = 205;//Y轴的坐标  指向最底部的一张图片
	/**
	 * Indices 0 and 1 are the equipment and gem slots and 2 and 3 the result slots, matching
	 * forgeSlots; paintForge also highlights buttonPositions[forgeTab] for tabs 0 and 1.
	 */
	private int[][] buttonPositions = {{15, 122},{55, 144},{193, 123},{154, 145}};
	private Image updateIcon;
	private Image selectBar;//底下选中图标的栏目
	private Image updateSelect;//选择的图
	private int forgeTab;
	/**
	 * -1 marks an empty slot; handleForgeTabKey on back and the close of a result dialog reset all
	 * four to it.
	 */
	private int[] forgeSlots = {-1, -1, -1, -1};//0是装备  1是宝石  2是锻造或分离后的装备  3是分离出的宝石
	/**
	 * Grid rows are five cells wide, so moving up or down changes it by 5.
	 */
	private int forgeCursor;//光标的坐标  把所有装备作为一个数组，左上角为0
	private byte[] forgeList;//锻造界面显示的装备列表
	/**
	 * Always a multiple of 5, moved a whole row at a time, so the ten visible cells stay aligned
	 * to the five-column grid.
	 */
	private int forgeScroll;//第一个显示的格子下标
	private Image updateImage;
	/**
	 * Refreshed on each paintForge, so handleForgeKey sees the counts as of the last frame.
	 */
	private int[] gemCounts = new int[2];//2个宝石的数量   63，64
	private int gemCursor;//宝石的光标
	private final String[] forgeHints = {"请选择您要锻造的装备", 
			"请选择宝石", "点击确定进行锻造"};
	//装备格子的位置
	private int gridStartX = 18;
	/**
	 * Field initialisers run in source order, so bottomY is already 205 here and this comes to
	 * 211.
	 */
	private int gridStartY = bottomY + 6;
	private int gridStepX = 29;
	private int gridStepY = 22;
	private Image reelHead, reelBack;
	/**
	 * Written by useSkill and read by applySkill, so a skill target can only be applied after
	 * useSkill has opened the target menu.
	 */
	private int realId = -1;//当前人物的真实id
	private int rowY = 64;//人物头像背景的Y坐标
	private int textX = 105;//人物名字图片的X坐标
	private int nameCellWidth;
	private int nameCellHeight;
	private Image nameSelect;
	private Image nameImage;
	private StringBuffer messageBuffer;
	/**
	 * 212 is the height of the quest text area clipped in paintQuests; with lineHeight 16 this
	 * gives 13 rows.
	 */
	private int visibleRows = 212 / UiMetrics.lineHeight;
	private int listScroll = 0;//用于列表滚动的下标，也是从第一个开始
	private String[] listEntries = null;//任务列表的内容
	private Image scrollBlock;//那个list右边的滚动块
	private int posX, posY;
	//物品界面的格子区域和描述文字区域
	private int boxX, boxY, boxWidth, boxHeight, barX, barY, barWidth, barHeight;
	/**
	 * Description box for the item and forge screens; key handlers set it to null so the next
	 * paint builds one for whatever is now under the cursor.
	 */
	private ScrollText popup;
	/**
	 * Holds the equipment description from updateDescription and, on the help screen, the help
	 * text; each screen overwrites the other's value.
	 */
	private ScrollText infoPopup;
	private Image headBack;
	private Image bodyBack;
	private Image argeBack;
	private int bodyX = 116;
	private int bodyY = 61;
	private int[][] bodyArmPositions = {{169, 74}, {171, 110}, {136, 131}, {176, 149}, {168, 185}};//武器头盔都在人物身上显示出来的的绘制坐标
	private int argeX = 8;
	private int argeY = 132;
	private int[][] statPositions = {{61, 134}, {61, 153}, {61, 172}, {61, 191}, {61, 210}};//数值的绘制坐标
	private Image armCanUsed;
	private Image armText;
	private Image bodyArm;
	private int[] statValues = new int[5];//生命最大值 魔法最大值 攻击 防御 身法
	private byte[] armList;//当前部位可以换上的装备
	private int armCursor = 0;//可换装备栏的光标
	private int slotCursor = 0;//人物身上装备部位的光标
	private Image skillBack;
	private Image hpStrip;
	private Image mpStrip;
	private Image moneyImage = null;
	private String[] skillNames = null;
	/**
	 * Created on the first character-screen paint, then refilled in place whenever needRefresh is
	 * set.
	 */
	private ScrollText descPopup = null;
	/**
	 * Set by character-screen navigation keys and cleared once the skill description has been
	 * rewrapped.
	 */
	private boolean needRefresh = false;
	private Image topBar;
	private Image systemText;
	//主菜单清单
	private final String[] tabNames = {"人物", "装备", "锻造", "物品", "任务", "系统"};
	/**
	 * Also the number of strips that menuBack, menuSelect and systemText are sliced into, one
	 * label per strip.
	 */
	private final int tabCount = tabNames.length;
	private int tabCursor;//主菜单光标
	private boolean loadMode = false;//true读档  false存档
	
	public GameMenu() {
		screenState = 0;
	}

	/**
	 * Releases the menu's image references when the menu closes, including GameData.hudIcons slots
	 * 0 to 5, so the images can be garbage-collected; setActive(true) loads them again.
	 */
	private void clearImages() {
		this.armImage = null;
		this.cursorImage = null;
		for (int i = 0; i < this.heroHeads.length; i++)
			this.heroHeads[i] = null;
		this.frameImage = null;
		this.menuBar = null;
		this.menuBack = null;
		this.menuSelect = null;
		GameData.hudIcons[0] = null;
		GameData.hudIcons[1] = null;
		GameData.hudIcons[2] = null;
		GameData.hudIcons[3] = null;
		GameData.hudIcons[4] = null;
		GameData.hudIcons[5] = null;
		this.moneyImage = null;
		this.topBar = null;
		this.systemText = null;
		this.headBack = null;
		this.bodyBack = null;
		this.argeBack = null;
		this.armCanUsed = null;
		this.armText = null;
		this.bodyArm = null;
		this.updateIcon = null;
		this.selectBar = null;
		this.skillBack = null;
		this.mpStrip = null;
		this.hpStrip = null;
		this.nameSelect = null;
		this.nameImage = null;
		this.updateSelect = null;
		this.updateImage = null;
		this.reelHead = null;
	}

	/**
	 * Rebuilds the static itemList from the bag. With choice 0 the whole bag is shown; otherwise
	 * only ids 42 to 62 are kept, in two passes that first count the matches and then copy them
	 * into an array of exactly that size.
	 */
	public final void loadItemList() {
		byte[] items;
		if (GameData.choice == 0)
			items = GameData.getBagIndices();
		else {
			byte[] raw = GameData.getBagIndices();
			byte count = 0;
			if (raw != null) {
				for (int i = 0; i < raw.length; i++)
					if (raw[i] > 41 && raw[i] < 63)
						count++;

				byte[] filtered = new byte[count];
				byte fill = 0;
				for (int i = 0; i < raw.length; i++)
					if (raw[i] > 41 && raw[i] < 63) {
						filtered[fill] = raw[i];
						fill++;
					}

				items = filtered;
			} else {
				items = new byte[0];
			}
		}
		// If getBagIndices gave null the list stays null and rowTotal keeps its old value;
		// paintItems and handleItemKey test for null.
		itemList = items;
		if (items == null)
			return;
		int length = itemList.length;
		// rowTotal is the number of rows, rounded up. For example, 13 items at 6 per row gives 3.
		rowTotal = length % this.itemsPerRow == 0 ? length / this.itemsPerRow : length / this.itemsPerRow + 1;
	}

	/**
	 * Keeps bag ids 41 and below, the range handleItemKey rejects as equipment, for the forge
	 * grid; a null bag yields an empty array so callers can read its length.
	 */
	private static byte[] readLowItems() {
		byte[] bag = GameData.getBagIndices();
		byte count = 0;
		if (bag == null)
			return new byte[0];
		for (int i = 0; i < bag.length; i++)
			if (bag[i] <= 41)
				count++;

		byte[] result = new byte[count];
		byte fill = 0;
		for (int i = 0; i < bag.length; i++)
			if (bag[i] <= 41) {
				result[fill] = bag[i];
				fill++;
			}

		return result;
	}

	/**
	 * Every screen except the main list first fills the whole 240×320 area with the menu
	 * background colour; the main list is drawn over whatever is already there.
	 */
	public final void paint(Graphics graphics) {
		if (GameMenu.screenState != 0) {
			graphics.setColor(0xE9E8DB);
			graphics.fillRect(0, 0, 240, 320);
		}
		switch (GameMenu.screenState) {
			case 0: {
				// Centres the stacked bars: with a 200-pixel bar, x = (240 - 200) / 2 = 20. Each
				// bar sits 3 pixels closer than its height, so neighbouring bars overlap.
				int x = 240 - menuBar.getWidth() >> 1;
				int y = 320 - menuBar.getHeight() * tabCount >> 1;
				for (int i = 0; i < tabCount; i++) {
					graphics.drawImage(menuBar, x, y + i * (menuBar.getHeight() - 3), 20);
					if (i == tabCursor) {
						// Takes strip i of the label sheet, one tabCount-th of its height, and
						// anchors it with 3 (HCENTER | VCENTER) on the centre of bar i; the
						// selected tab uses the highlight sheet.
						graphics.drawRegion(menuSelect, 0, i * menuSelect.getHeight() / tabCount, menuSelect.getWidth(),
								menuSelect.getHeight() / tabCount, 0, x + menuBar.getWidth() / 2,
								y + i * (menuBar.getHeight() - 3) + menuBar.getHeight() / 2, 3);
					} else {
						graphics.drawRegion(menuBack, 0, i * menuBack.getHeight() / tabCount, menuBack.getWidth(),
								menuBack.getHeight() / tabCount, 0, x + menuBar.getWidth() / 2,
								y + i * (menuBar.getHeight() - 3) + menuBar.getHeight() / 2, 3);
					}
				}
				break;
			}
			case 1: {
				paintTopBar(graphics);
				paintHeroHeader(graphics);
				// w is the hero id of the shown slot; the GameData arrays below are indexed by
				// that id, not by heroIndex.
				int w = ((Hero) GameData.activeUnits.elementAt(this.heroIndex)).id;
				graphics.drawImage(moneyImage,
						128,
						58,
						20);
				Draw.drawNumber(graphics, GameData.hudIcons[0],
						Integer.toString(GameData.money),
						128 + moneyImage.getWidth() + 2,
						66);
				graphics.drawImage(skillBack,
						4,
						134,
						0);
				Draw.drawNumber(graphics, GameData.hudIcons[0],
						Integer.toString(GameData.level[w]),
						slotPositions[0][0],
						slotPositions[0][1]);
				drawValuePair(graphics,
						slotPositions[1][0],
						slotPositions[1][1],
						GameData.currentHp[w],
						GameData.maxHp[w],
						GameData.hudIcons[0],
						2);
				// drawBar clips the strip to the current/max share: a 100-pixel strip at 30 of 120
				// HP shows 25 pixels.
				drawBar(graphics,
						barPositions[0][0],
						barPositions[0][1],
						hpStrip.getWidth(),
						hpStrip.getHeight(),
						GameData.currentHp[w],
						GameData.maxHp[w],
						hpStrip);
				drawValuePair(graphics,
						slotPositions[2][0],
						slotPositions[2][1],
						GameData.currentMp[w],
						GameData.maxMp[w],
						GameData.hudIcons[0],
						2);
				drawBar(graphics,
						barPositions[1][0],
						barPositions[1][1],
						mpStrip.getWidth(),
						mpStrip.getHeight(),
						GameData.currentMp[w],
						GameData.maxMp[w],
						mpStrip);
				Draw.drawNumber(graphics,
						GameData.hudIcons[0],
						Integer.toString(GameData.attack[w]),
						slotPositions[3][0],
						slotPositions[3][1]);
				Draw.drawNumber(graphics,
						GameData.hudIcons[0],
						Integer.toString(GameData.defence[w]),
						slotPositions[4][0],
						slotPositions[4][1]);
				Draw.drawNumber(graphics,
						GameData.hudIcons[0],
						Integer.toString(GameData.agility[w]),
						slotPositions[5][0],
						slotPositions[5][1]);
				// Experience is shown as progress inside the current level: points gained since
				// levelStartExp over levelExp(w).
				drawValuePair(graphics,
						slotPositions[6][0],
						slotPositions[6][1],
						GameData.exp[w] - GameData.levelStartExp[w],
						GameData.levelExp(w),
						GameData.hudIcons[0],
						2);
				// Names are fetched again on every frame, so the length checks in handleKey match
				// the hero now shown.
				skillNames = GameMenu.getSkillNames(this.heroIndex);
				this.innerX = this.panelX + 11;
				this.innerWidth = this.panelWidth - 22;
				this.innerY = this.panelY + 13 + this.skillNameHeight + 25;
				this.innerHeight = this.panelHeight - 26 - this.skillNameHeight - 25;
				drawReel(graphics,
						this.panelX,
						this.panelY,
						this.panelWidth,
						this.panelHeight);
				graphics.setColor(0xDED2B2);
				graphics.fillRect(this.innerX,
						this.panelY + 13,
						this.innerWidth,
						this.skillNameHeight);
				graphics.fillRect(this.innerX,
						this.innerY,
						this.panelWidth - 22,
						this.innerHeight);
				if (skillNames != null) {
					// Shows three rows starting at scrollOffset; the row equal to menuCursor gets
					// scrolling text and an outline box, and rows past the end of the list are
					// skipped.
					for (int i = 0; i < 3; i++) {
						if (i < skillNames.length) {
							if (i + scrollOffset == menuCursor) {
								graphics.setColor(0x000000);
								Draw.drawScrollingText(graphics,
										skillNames[i + scrollOffset], this.innerX + 12, 120 + i * UiMetrics.lineHeight, this.innerWidth - 24);
								graphics.setColor(0xF8FFCF);
								graphics.drawRect(this.innerX + 8, 120 + i * UiMetrics.lineHeight, this.innerWidth - 17, UiMetrics.lineHeight);
							} else {
								graphics.setColor(0x000000);
								graphics.drawString(skillNames[i + scrollOffset], this.innerX + 12, 120 + i * UiMetrics.lineHeight, 20);
							}
						}
					}
					graphics.setColor(0);
					// The first paint builds the ScrollText; later paints rewrap it only when
					// needRefresh is set, assigning its fields directly. Text shorter than the box
					// is fixed at offset 0, and taller text scrolls starting at half the box
					// height, so 5 lines of 16 pixels in a 60-pixel box give offset 30.
					if (this.descPopup == null)
						this.descPopup = new ScrollText(GameData.skillDescs[GameData.heroSkills[w][menuCursor]], this.innerWidth - 18, this.innerHeight - 4);
					else if (this.needRefresh) {
						// 重新设置技能描述文字
						String desc = GameData.skillDescs[GameData.heroSkills[w][menuCursor]];
						int textWidth = this.innerWidth - 18;
						int textHeight = this.innerHeight - 6;
						if (desc == null) {
							this.descPopup.hasText = false;
						} else {
							this.descPopup.hasText = true;
							this.descPopup.lines = Draw.wrapText(desc, textWidth);
							this.descPopup.lineCount = this.descPopup.lines.length;
							this.descPopup.textHeight = this.descPopup.lineCount * UiMetrics.lineHeight;
							this.descPopup.boxWidth = textWidth;
							this.descPopup.boxHeight = textHeight;
							if (this.descPopup.textHeight < this.descPopup.boxHeight) {
								this.descPopup.scrollable = false;
								this.descPopup.offset = 0;
							} else {
								this.descPopup.scrollable = true;
								this.descPopup.offset = this.descPopup.boxHeight >> 1;
							}
						}
						this.needRefresh = false;
					}
					this.descPopup.paint(graphics, this.innerX + 10, this.innerY + 3, 0);
				}
				// Drops the clip left by drawBar and the description, so the target menu below is
				// drawn unclipped.
				graphics.setClip(0, 0, 320, 320);
				// Drawn last so the target list covers the skill panel.
				if (subMenuOpen)
					paintTargetMenu(graphics);
				break;
			}
			// The equipment screen is drawn in layers: header, body with equipped pieces, stats
			// (with before/after changes while choosingArm), the seven candidate cells, then the
			// description of the selected piece.
			case 2:
				paintTopBar(graphics);
				paintHeroHeader(graphics);
				paintBody(graphics);
				paintStats(graphics);
				paintArmList(graphics, choosingArm);
				graphics.drawImage(armText,
						120,
						320,
						33);
				infoPopup.paint(graphics, 26, 274, 0);
				break;
			case 3:
				// With choice -1 the top bar is forced to the items label, since paintTopBar picks
				// its strip from tabCursor.
				if (GameData.choice == -1)
					this.tabCursor = 3;
				paintItems(graphics);
				break;
			case 4:
				paintQuests(graphics);
				break;
			case 5:
				paintSystem(graphics);
				break;
			case 6:
				paintForge(graphics);
				break;
			case 51:
				paintSaveLoad(graphics);
				break;
			case 52:
				paintTopBar(graphics);
				// A reel box set a quarter of the screen width in from the left, half the screen
				// wide and two lines tall, centred on the middle of the screen.
				drawReel(graphics,
						GameData.screenWidth >>> 2,
						(GameData.screenHeight >>> 1) - UiMetrics.lineHeight,
						GameData.screenWidth >>> 1,
						2 * UiMetrics.lineHeight);
				graphics.setColor(0);
				String s = new StringBuffer().append("音量：").append(Ui.volume.options[0]).toString();
				graphics.drawString(s,
						GameData.screenWidth >> 1,
						GameData.screenHeight - UiMetrics.lineHeight >> 1,
						17);
				break;
			case 53:
				// Help screen: a full-screen panel with the help ScrollText and a close label kept
				// 16 pixels from the bottom-right corner.
				Ui.panelBackground.drawPanel(graphics, 0, 0, 240, 320, 0);
				infoPopup.paint(graphics, 20, 20, 0x00FFFFFF);
				graphics.setColor(0x00FFEB64);
				String closeLabel = "返回";
				graphics.drawString(closeLabel,
						240 - UiMetrics.font.stringWidth(closeLabel) - 16,
						320 - UiMetrics.lineHeight - 16,
						20);
				break;
			default:
				break;
		}
		// The dialog and the option menu are painted over every screen, the option menu last.
		if (Ui.dialog.isOpen())
			Ui.dialog.paint(graphics);
		if (Ui.optionMenu.visible)
			Ui.optionMenu.paint(graphics);
	}

	/**
	 * Maps number keys 2, 8, 4, 6 and 5 to codes 1 up, 2 down, 3 left, 4 right and 5 confirm;
	 * other values, such as 6 and 7, pass through unchanged. Throughout, 6 is treated like 5, and
	 * 7 leaves the current screen or menu.
	 */
	public final void handleKey(int key) {
		switch (key) {
			case Canvas.KEY_NUM2:
				key = 1;
				break;
			case Canvas.KEY_NUM4:
				key = 3;
				break;
			case Canvas.KEY_NUM5:
				key = 5;
				break;
			case Canvas.KEY_NUM6:
				key = 4;
				break;
			case Canvas.KEY_NUM8:
				key = 2;
				break;
			default:
				break;
		}
		// An open dialog takes the key, except on the system and forge screens, whose handlers
		// forward it themselves so they can act on the answer.
		if (Ui.dialog.isOpen() && GameMenu.screenState != 5 && GameMenu.screenState != 6) {
			Ui.dialog.handleKey(key);
			return;
		}
		// The option menu is the item-target list opened by handleItemKey; up and down wrap, and
		// confirming on the item screen calls useItem before hiding the menu.
		if (Ui.optionMenu.isOpen()) {
			OptionMenu om = Ui.optionMenu;
			switch (key) {
				case 1:
				case Canvas.KEY_NUM2:
					om.index--;
					if (om.index < 0)
						om.index = (byte) (om.items.length - 1);
					break;
				case 2:
				case Canvas.KEY_NUM8:
					om.index++;
					if (om.index > om.items.length - 1)
						om.index = 0;
					break;
				case 5:
				case 6:
				case Canvas.KEY_NUM5:
					if (GameMenu.screenState == 3)
						CondorHeroMidlet.instance.useItem();
					om.visible = false;
					break;
				case 7:
					om.visible = false;
					break;
				default:
					break;
			}
			// The item description is dropped after a confirm so that it is rebuilt with the new
			// counts.
			if (key == 5 || key == 6)
				popup = null;
			return;
		}
		switch (GameMenu.screenState) {
			case 0:
				switch (key) {
					case 1:
						tabCursor--;
						if (tabCursor < 0)
							tabCursor = tabCount - 1;
						break;
					case 2:
						tabCursor++;
						if (tabCursor > tabCount - 1)
							tabCursor = 0;
						break;
					case 5:
					case 6:
						switch (tabCursor) {
							case 0:
								GameMenu.screenState = 1;
								// Each screen opened from the main list starts on the first active
								// hero.
								heroIndex = 0;
								break;
							case 1:
								GameMenu.screenState = 2;
								choosingArm = false;
								heroIndex = 0;
								slotCursor = 0;
								armCursor = 0;
								// Builds the candidate list for slot 0 and takes the stats
								// snapshot before the first paint, which reads armList and
								// statValues.
								buildArmList(slotCursor, heroIndex);
								updateStats();
								updateDescription();
								break;
							case 2:
								// Only the list and the cursor are reset here; forgeTab, forgeSub
								// and forgeScroll keep their values from the last visit.
								forgeList = readLowItems();
								forgeCursor = 0;
								GameMenu.screenState = 6;
								break;
							case 3:
								GameMenu.screenState = 3;
								itemCursor = 0;
								loadItemList();
								break;
							case 4: {
								// Builds a single text: the main quest from questTexts[0], then
								// side quests 1 to 99, numbered only among the non-empty ones (if
								// just 3 and 7 are set they become 1 and 2), wrapped to 171 pixels
								// for paintQuests.
								GameMenu.screenState = 4;
								listScroll = 0;
								messageBuffer = new StringBuffer();
								int number = 0;
								messageBuffer.append("主线任务：\n");
								if (UiMetrics.questTexts[0] != null && !UiMetrics.questTexts[0].equals("")) {
									messageBuffer.append(UiMetrics.questTexts[0]);
									messageBuffer.append("\n");
								}
								messageBuffer.append("支线任务：\n");
								for (int i = 1; i < 100; i++) {
									if (UiMetrics.questTexts[i] != null && !UiMetrics.questTexts[i].equals("")) {
										messageBuffer.append(++number).append("、");
										messageBuffer.append(UiMetrics.questTexts[i]);
										messageBuffer.append("\n");
									}
								}
								listEntries = Draw.wrapText(messageBuffer.toString(), 171);
								break;
							}
							case 5:
								GameMenu.screenState = 5;
								break;
							default:
								break;
						}
						break;
					case 7:
						// Back closes the menu; setActive(false) releases the images and chooses
						// the next scene.
						tabCursor = 0;
						setActive(false);
						break;
					default:
						break;
				}
				return;
			case 1:
				// While the target menu is open, up and down wrap through the options, confirm
				// applies the skill, and back closes the menu without spending MP.
				if (subMenuOpen) {
					switch (key) {
						case 1:
							subCursor--;
							if (subCursor < 0) {
								subCursor = options.length - 1;
							}
							break;
						case 2:
							subCursor++;
							if (subCursor >= options.length) {
								subCursor = 0;
							}
							break;
						case 5:
						case 6:
							applySkill();
							break;
						case 7:
							subMenuOpen = false;
							subCursor = 0;
							options = null;
							break;
						default:
							break;
					}
				} else {
					// Moving through the skills wraps, and the three-row window follows. With 5
					// skills, up from 0 gives cursor 4 and scrollOffset 4 - 3 + 1 = 2, showing
					// skills 2 to 4; down from 4 wraps to 0 and resets scrollOffset.
					switch (key) {
						case 1:
							menuCursor--;
							if (menuCursor < 0) {
								menuCursor = skillNames.length - 1;
							}

							// With three skills or fewer everything fits, so scrollOffset stays 0.
							if (skillNames.length > 3) {
								if (menuCursor < scrollOffset) {
									scrollOffset--;
								}

								if (menuCursor == skillNames.length - 1) {
									scrollOffset = menuCursor - 3 + 1;
								}
							}
							break;
						case 2:
							menuCursor++;
							if (menuCursor >= skillNames.length) {
								menuCursor = 0;
							}

							if (skillNames.length > 3) {
								if (menuCursor - scrollOffset > 2) {
									scrollOffset++;
								}

								if (menuCursor == 0) {
									scrollOffset = 0;
								}
							}
							break;
						case 3:
							// Switching heroes needs more than one active unit; the cursor and
							// window reset because each hero has its own skill list.
							if (GameData.activeUnits.size() > 1) {
								heroIndex--;
								if (heroIndex < 0) {
									heroIndex = GameData.activeUnits.size() - 1;
								}
								menuCursor = 0;
								scrollOffset = 0;
								skillNames = getSkillNames(heroIndex);
							}
							break;
						case 4:
							if (GameData.activeUnits.size() > 1) {
								heroIndex = heroIndex + 1;
								if (heroIndex >= GameData.activeUnits.size()) {
									heroIndex = 0;
								}
								menuCursor = 0;
								scrollOffset = 0;
								skillNames = getSkillNames(heroIndex);
							}
							break;
						case 5:
						case 6:
							useSkill();
							break;
						case 7:
							heroIndex = 0;
							menuCursor = 0;
							scrollOffset = 0;
							GameMenu.screenState = 0;
							break;
						default:
							break;
					}
					// Navigation restarts the scrolling text and asks paint to rewrap the
					// description for the new skill or hero.
					if (key == 1 || key == 2 || key == 3 || key == 4 || key == 7) {
						Draw.scrollPos = 0;
						needRefresh = true;
					}
					repaint();
				}
				return;
			case 2:
				// choosingArm here means a replacement for slot slotCursor is being chosen from
				// armList.
				if (choosingArm) {
					// armCursor wraps over cells 0 to 6, matching the seven entries buildArmList
					// always produces.
					switch (key) {
						case 3:
							armCursor--;
							if (armCursor < 0) {
								armCursor = 6;
							}
							break;
						case 4:
							armCursor++;
							if (armCursor > 6) {
								armCursor = 0;
							}
							break;
						case 5:
						case 6:
						case Canvas.KEY_NUM5: {
							// w is the hero id. Choosing an empty cell unequips; otherwise the
							// hero's level must reach the piece's levelRequired. applyEquipment
							// gets -1 for the piece leaving the slot and 1 for the piece entering
							// it, and the call for the outgoing piece comes first.
							int w = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
							byte oldItem = GameData.equipped[w][slotCursor];
							byte newItem = armList[armCursor];
							if (newItem == -1) {
								GameData.applyEquipment(w, oldItem, -1);
								GameData.equipped[w][slotCursor] = newItem;
							} else {
								short level = GameData.itemTable.levelRequired[newItem];
								// level[w] is compared with the item's required level. If it is
								// too low, nothing is changed.
								if (GameData.level[w] < level) {
									Ui.dialog.show("等级不足无法装备");
								} else {
									GameData.applyEquipment(w, oldItem, -1);
									GameData.equipped[w][slotCursor] = newItem;
									GameData.applyEquipment(w, newItem, 1);
									GameData.getBagIndices();
								}
							}
							// Counts may have changed, so the list is rebuilt; the screen goes
							// back to slot selection even when the level check failed.
							buildArmList(slotCursor, w);
							choosingArm = !choosingArm;
							break;
						}
						case 7:
							choosingArm = !choosingArm;
							armCursor = 0;
							break;
						default:
							break;
					}
					// Stats and description are refreshed after any key here, so paintStats and
					// the info box follow armCursor and the new equipment.
					updateStats();
					updateDescription();
				} else {
					handleEquipKey(key);
					updateDescription();
				}
				return;
			case 3:
				handleItemKey(key);
				return;
			case 4:
				switch (key) {
					case 1:
						// Scrolling happens only when the list fills the view, and the offset
						// stays within 0 to length - visibleRows; for example, 20 lines with 13
						// visible gives 0 to 7.
						if (listEntries.length >= visibleRows) {
							listScroll--;
						}
						if (listScroll <= 0) {
							listScroll = 0;
						}
						break;
					case 2:
						if (listEntries.length >= visibleRows) {
							listScroll++;
							if (listScroll >= listEntries.length - visibleRows) {
								listScroll = listEntries.length - visibleRows;
							}
						}
						break;
					case 7:
						GameMenu.screenState = 0;
						break;
					default:
						break;
				}
				repaint();
				return;
			case 5:
				handleSystemKey(key);
				return;
			case 6:
				handleForgeKey(key);
				break;
			case 51:
				handleSaveLoadKey(key);
				return;
			case 52:
				handleVolumeKey(key);
				return;
			case 53:
				switch (key) {
					case 7:
						GameMenu.screenState = 5;
						break;
					default:
						break;
				}
				repaint();
				return;
			default:
				break;
		}
	}

	/**
	 * While a dialog is open, keys go to it and forgeStage says which dialog it is. Stage 1 is the
	 * cost confirmation: a 5 or 6 runs the checks and, if they pass, forges with gem 63 or
	 * separates with gem 64. Stage 2 is a result dialog, and the next key there clears the slots.
	 * With no dialog open, forgeSub chooses between the tab row and the inner grid or gem list.
	 */
	private void handleForgeKey(int key) {
		if (Ui.dialog.isOpen()) {
			Ui.dialog.handleKey(key);
			if (forgeStage == 1) {
				if (key == 6 || key == 5) {
					forgeTab = 0;
					if (forgeSlots[0] == -1 || forgeSlots[1] == -1) {
						Ui.dialog.show("请先选择要锻造的装备和宝石！");
						forgeStage = -1;
					} else if (forgeSlots[1] == 63 && forgeSlots[0] % 6 == 5) {
						Ui.dialog.show("该装备不能进行锻造！");
						forgeStage = -1;
					} else if (forgeSlots[1] == 64 && forgeSlots[0] % 6 == 0) {
						Ui.dialog.show("该装备不能进行分离！");
						forgeStage = -1;
					} else if (forgeSlots[1] == 63) {
						// Forging costs 500: item 12 with gem 63 takes one 12 and one 63, adds one
						// 13, and forgeSlots[2] shows 13 as the result.
						if (GameData.money - 500 < 0) {
							Ui.dialog.show("很遗憾，钱不够。");
							forgeStage = 2;
						} else {
							GameData.addMoney(-500);
							GameData.itemCounts[forgeSlots[0]]--;
							GameData.itemCounts[forgeSlots[1]]--;
							GameData.itemCounts[forgeSlots[0] + 1]++;
							forgeList = readLowItems();
							System.out.println(new StringBuffer().append("len = ").append(forgeList.length).toString());
							Ui.dialog.show("锻造成功！");
							forgeSlots[2] = forgeSlots[0] + 1;
							forgeSlots[0] = -1;
							forgeSlots[1] = -1;
							forgeStage = 2;
						}
					} else if (forgeSlots[1] == 64) {
						// Separation also costs 500: item 13 with gem 64 takes one 13 and one 64,
						// returns one 12 and one 63 (64 - 1), and both are shown as results.
						if (GameData.money - 500 < 0) {
							Ui.dialog.show("很遗憾，钱不够。");
							forgeStage = 2;
							return;
						}
						GameData.addMoney(-500);
						GameData.itemCounts[forgeSlots[0]]--;
						GameData.itemCounts[forgeSlots[1]]--;
						GameData.itemCounts[forgeSlots[0] - 1]++;
						GameData.itemCounts[forgeSlots[1] - 1]++;
						forgeList = readLowItems();
						Ui.dialog.show("分离成功！");
						forgeSlots[2] = forgeSlots[0] - 1;
						forgeSlots[3] = 63;
						forgeSlots[0] = -1;
						forgeSlots[1] = -1;
						forgeStage = 2;
					}
				}
			} else if (forgeStage == 2) {
				// Closing the result dialog empties all four slots.
				for (int i = 0; i < forgeSlots.length; i++) {
					forgeSlots[i] = -1;
				}
				// The list may have lost a kind, so the cursor is kept on it.
				if (forgeCursor > forgeList.length - 1) {
					forgeCursor = forgeList.length - 1;
				}
				return;
			}
			return;
		}
		switch (forgeSub) {
			case 0:
				handleForgeTabKey(key);
				return;
			case 1:
				// Equipment grid: five per row, ten cells visible from forgeScroll. Up and down
				// move by five only when that cell exists, and the window moves a row when the
				// cursor leaves it; for example, from cursor 8 with forgeScroll 0, down gives 13 >
				// 9, so forgeScroll becomes 5.
				if (forgeTab == 0) {
					switch (key) {
						case 1:
						case Canvas.KEY_NUM2:
							if (forgeCursor - 5 >= 0) {
								forgeCursor = forgeCursor - 5;
								popup = null;
							}
							if (forgeCursor < forgeScroll) {
								forgeScroll = forgeScroll - 5;
								if (forgeScroll <= 0) {
									forgeScroll = 0;
								}
							}
							return;
						case 2:
						case Canvas.KEY_NUM8:
							if (forgeCursor + 5 <= forgeList.length - 1) {
								forgeCursor = forgeCursor + 5;
								popup = null;
							}
							if (forgeCursor > forgeScroll + 9) {
								forgeScroll = forgeScroll + 5;
							}
							return;
						case 3:
						case Canvas.KEY_NUM4:
							forgeCursor--;
							if (forgeCursor < 0) {
								forgeCursor = 0;
							}
							popup = null;
							if (forgeCursor < forgeScroll) {
								forgeScroll = forgeScroll - 5;
								if (forgeScroll <= 0) {
									forgeScroll = 0;
								}
							}
							return;
						case 4:
						case Canvas.KEY_NUM6:
							forgeCursor++;
							popup = null;
							if (forgeCursor > forgeList.length - 1) {
								forgeCursor = forgeList.length - 1;
							}
							if (forgeCursor > forgeScroll + 9) {
								forgeScroll = forgeScroll + 5;
							}
							return;
						case 5:
						case 6:
						case Canvas.KEY_NUM5:
							// Confirm copies the item id into the equipment slot and drops through
							// to return focus to the tab row; with an empty list nothing happens
							// and the grid keeps focus.
							if (forgeList != null && forgeList.length > 0) {
								forgeSlots[0] = forgeList[forgeCursor];
								break;
							}
							return;
						case 7:
							break;
						default:
							return;
					}
					forgeSub = 0;
					popup = null;
					return;
				}
				// Gem list: two rows, for gems 63 and 64. Confirm fills the gem slot only if one
				// is owned, and both confirm and back return focus to the tab row.
				if (forgeTab == 1) {
					switch (key) {
						case 1:
							if (gemCursor == 1) {
								gemCursor = 0;
								popup = null;
								return;
							}
							break;
						case 2:
							if (gemCursor == 0) {
								gemCursor = 1;
								popup = null;
								return;
							}
							break;
						case 5:
						case 6:
						case Canvas.KEY_NUM5:
							if (gemCounts[gemCursor] > 0) {
								forgeSlots[1] = gemCursor + 63;
								popup = null;
							}
							forgeSub = 0;
							return;
						case 7:
							popup = null;
							forgeSub = 0;
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The three tabs wrap: 0 equipment, 1 gem, 2 forge. Confirm on tab 0 or 1 enters it; on tab 2
	 * it opens the cost dialog and sets forgeStage 1, so handleForgeKey knows how to read the
	 * answer. Back empties the slots and returns to the main list.
	 */
	private void handleForgeTabKey(int key) {
		switch (key) {
			case 3:
			case Canvas.KEY_NUM4:
				forgeTab--;
				if (forgeTab < 0) {
					forgeTab = 2;
					return;
				}
				break;
			case 4:
			case Canvas.KEY_NUM6:
				forgeTab++;
				if (forgeTab > 2) {
					forgeTab = 0;
					return;
				}
				break;
			case 5:
			case 6:
			case Canvas.KEY_NUM5:
				if (forgeTab < 2) {
					forgeSub = 1;
					return;
				}
				if (forgeTab == 2) {
					forgeStage = 1;
					Ui.dialog.show("锻造将花费500金，是否继续进行锻造？", "是", "否");
					return;
				}
				break;
			case 7:
				for (int i = 0; i < forgeSlots.length; i++) {
					forgeSlots[i] = -1;
				}
				GameMenu.screenState = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the headers and the hint for the current tab, the highlight on the current tab button,
	 * each filled slot, the ten-cell equipment window, the two gem cells, and the description box
	 * for whatever the cursor is on.
	 */
	private void paintForge(Graphics graphics) {
		paintTopBar(graphics);
		graphics.drawImage(armText, 120, textY, 17);
		graphics.drawImage(updateIcon,
				0,
				tabY,
				20);
		graphics.drawImage(selectBar,
				0,
				bottomY,
				20);
		graphics.drawImage(armText, 120,
				320,
				33);
		graphics.setColor(0);
		if (forgeTab >= 0 && forgeTab <= 2)
			graphics.drawString(forgeHints[forgeTab],
					120,
					textY + (armText.getHeight() - UiMetrics.lineHeight >> 1),
					17);
		if (forgeTab < 2) {
			graphics.drawImage(updateSelect,
					buttonPositions[forgeTab][0],
					buttonPositions[forgeTab][1],
					20);
		} else if (forgeTab == 2) {
			graphics.drawImage(updateImage, 104, buttonPositions[1][1] - 5, 20);
		}
		// Slot i is drawn inside buttonPositions[i], 5 pixels in from its corner.
		for (int i = 0; i < forgeSlots.length; i++) {
			if (forgeSlots[i] != -1) {
				drawItem(graphics, buttonPositions[i][0] + 5, buttonPositions[i][1] + 5, forgeSlots[i]);
			}
		}
		int i = 0;
		// Cell i of the window holds forgeList[forgeScroll + i] at column i % 5 and row i / 5; the
		// cursor goes on the cell where i equals forgeCursor - forgeScroll.
		for (int k = forgeScroll; k < forgeList.length && i < 10; k++, i++) {
			int col = i % 5;
			int row = i / 5;
			drawItem(graphics,
					gridStartX + col * gridStepX,
					gridStartY + row * gridStepY,
					forgeList[k]);
			if (forgeTab == 0 && forgeSub == 1 && i == forgeCursor - forgeScroll) {
				graphics.drawImage(cursorImage,
						gridStartX + col * gridStepX - 3,
						gridStartY + row * gridStepY - 3,
						20);
			}
		}
		// With no equipment the cursor is still shown on the first cell while the grid has focus.
		if (forgeList.length == 0 && forgeTab == 0 && forgeSub == 1) {
			graphics.drawImage(cursorImage,
					gridStartX - 3,
					gridStartY - 3,
					20);
		}
		gemCounts[0] = GameData.itemCounts[63];
		gemCounts[1] = GameData.itemCounts[64];
		for (int k = 0; k < gemCounts.length; k++) {
			if (forgeTab == 1 && forgeSub == 1 && k == gemCursor) {
				graphics.drawImage(cursorImage, 190, bottomY + 8 + k * gridStepY - 3, 20);
			}
			if (gemCounts[k] > 0) {
				drawItem(graphics, 193, bottomY + 8 + k * gridStepY, k + 63);
			}
		}
		// The description is built lazily and reused until a key handler sets popup to null.
		if (forgeSub == 1) {
			if (forgeTab == 0) {
				if (popup == null && forgeList.length > 0) {
					popup = new ScrollText(GameMenu.describeItem(forgeList[forgeCursor]), 160, 40);
				}
			} else if (forgeTab == 1 && popup == null && gemCounts[gemCursor] > 0) {
				popup = new ScrollText(GameMenu.describeItem(63 + gemCursor), 160, 40);
			}
			if (popup != null) {
				popup.paint(graphics, 24, 272, 0);
			}
		}
	}

	/**
	 * Draws one icon from the 8-column arm sheet: the sheet is offset so the wanted cell lands at
	 * (x0, y0), and a clip hides the rest. Item 12 is column 4, row 1; -1 uses the fixed empty
	 * cell at column 1, row 9. The equipment screen draws no frame and clips 2 pixels inward,
	 * while other screens draw frameImage under the icon. The clip is reset to the full screen
	 * afterwards.
	 */
	private void drawItem(Graphics graphics, int x0, int y0, int itemId) {
		int col = itemId % 8;
		int row = itemId / 8;
		// 空格子使用图片中的固定格
		if (itemId == -1) {
			col = 1;
			row = 9;
		}
		if (screenState == 2) {
			graphics.setClip(x0 + 2, y0 + 2, cellWidth - 4, cellHeight - 4);
			graphics.drawImage(armImage,
					x0 - cellWidth * col,
					y0 - cellHeight * row,
					20);
			graphics.setClip(0, 0, 240, 320);
		} else {
			Draw.drawImageRegion(graphics, frameImage,
					0,
					0,
					cellWidth,
					cellHeight,
					x0,
					y0);
			graphics.setClip(x0, y0, cellWidth, cellHeight);
			graphics.drawImage(armImage,
					x0 - cellWidth * col,
					y0 - cellHeight * row,
					20);
			graphics.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * If the return-to-title dialog is open (cursor on entry 5), confirming closes the menu and
	 * switches the midlet to the title state, and any other key goes only to the dialog. With the
	 * cursor on any other entry, the key also falls through to the list handling below.
	 */
	private void handleSystemKey(int key) {
		if (Ui.dialog.isOpen()) {
			Ui.dialog.handleKey(key);
			if (menuCursor == 5) {
				if (key == 6 || key == 5) {
					menuCursor = 0;
					this.tabCursor = 0;
					GameMenu.screenState = 0;
					setActive(false);
					GameData.nextScene = 110;
					CondorHeroMidlet.instance.changeState(MainCanvas.TITLE);
				}
				return;
			}
		}
		switch (key) {
			case 1:
				menuCursor--;
				if (menuCursor < 0) {
					menuCursor = GameData.systemMenuNames.length - 1;
				}
				break;
			case 2:
				menuCursor++;
				if (menuCursor > GameData.systemMenuNames.length - 1) {
					menuCursor = 0;
				}
				break;
			case 5:
			case 6:
				switch (menuCursor) {
					// Resume: setActive(false) picks a scene from choice, then nextScene is
					// overwritten with FIELD, so the order of these two steps matters.
					case 0:
						setActive(false);
						GameMenu.screenState = 0;
						GameData.nextScene = MainCanvas.FIELD;
						menuCursor = 0;
						this.tabCursor = 0;
						break;
					case 1:
					case 2:
						// Entries 1 and 2 share the save/load screen, and loadMode decides what
						// confirm does there. Labels for all ten slots are refreshed before that
						// screen is painted.
						if (menuCursor == 1) {
							loadMode = false;
						} else if (menuCursor == 2) {
							loadMode = true;
						}
						// Loaded only once and then kept in GameData.
						if (GameData.adImage == null)
							GameData.adImage = Draw.loadImage("/fa.png");
						listCursor = 0;
						GameMenu.screenState = 51;
						refreshSaveLabels();
						break;
					case 3:
						GameMenu.screenState = 52;
						break;
					case 4:
						this.infoPopup = new ScrollText(UiMetrics.helpTexts[0], 180, 260);
						GameMenu.screenState = 53;
						break;
					case 5:
						Ui.dialog.show("确定要返回主菜单？", "确定", "返回");
						break;
					default:
						break;
				}
				break;
			case 7:
				menuCursor = 0;
				GameMenu.screenState = 0;
				break;
			default:
				break;
		}
		repaint();
	}

	private void handleSaveLoadKey(int key) {
		switch (key) {
			// Up wraps and keeps a five-row window: with 10 labels, up from 0 gives cursor 9 and
			// scrollOffset 9 - 5 + 1 = 5.
			case 1:
				listCursor--;
				if (listCursor < 0) {
					listCursor = GameData.saveLabels.length - 1;
				}
				if (GameData.saveLabels.length > 5) {
					if (listCursor < scrollOffset) {
						scrollOffset--;
					}
					if (listCursor == GameData.saveLabels.length - 1) {
						scrollOffset = listCursor - 5 + 1;
					}
				}
				break;
			case 2:
				listCursor++;
				if (listCursor >= GameData.saveLabels.length) {
					listCursor = 0;
				}
				if (GameData.saveLabels.length > 3) {
					if (listCursor - scrollOffset > 4) {
						scrollOffset++;
					}
					if (listCursor == 0) {
						scrollOffset = 0;
					}
				}
				break;
			case 5:
			case 6:
				// A confirm while a dialog is open only closes the dialog.
				if (Ui.dialog.isOpen()) {
					Ui.dialog.handleKey(5);
					break;
				}
				// Loading needs an existing save in the slot; on success the menu closes and its
				// cursors reset. Saving writes the slot and reports its label. The labels are read
				// again in both cases.
				if (loadMode) {
					if (GameData.hasSaveFile(listCursor)) {
						CondorHeroMidlet.instance.loadGame(true, listCursor);
						setActive(false);
						GameMenu.screenState = 0;
						listCursor = 0;
						scrollOffset = 0;
						menuCursor = 0;
						this.tabCursor = 0;
					}
				} else {
					CondorHeroMidlet.instance.saveGame(listCursor);
					Ui.dialog.show(new StringBuffer().append("存档成功：").append(GameData.currentLabel).toString());
				}
				refreshSaveLabels();
				break;
			case 7:
				GameMenu.screenState = 5;
				listCursor = 0;
				scrollOffset = 0;
				break;
			default:
				break;
		}
		// Keys that move or act restart the scrolling label text.
		if (key == 1 || key == 2 || key == 6 || key == 5 || key == 7) {
			Draw.scrollPos = 0;
		}
		repaint();
	}

	private static void repaint() {
		CondorHeroMidlet.instance.repaint();
	}

	/**
	 * Volume moves in steps of 25 and wraps: up or right from 75 gives 100 and from 100 gives 0,
	 * while down or left from 0 gives 100. Confirm applies the volume and returns to the system
	 * screen. Back restores the stored setting, or saves 0 if none is stored. The slider is
	 * released and reloaded after every key.
	 */
	private void handleVolumeKey(int key) {
		byte level = Ui.volume.options[0];
		switch (key) {
			case 1:
			case 4:
				Ui.volume.setVolume(level + 25 > 100 ? 0 : level + 25);
				break;
			case 2:
			case 3:
				Ui.volume.setVolume(level - 25 < 0 ? 100 : level - 25);
				break;
			case 5:
			case 6:
				Ui.volume.apply();
				GameMenu.screenState = 5;
				break;
			case 7: {
				// 取消时恢复保存的音量
				byte[] saved;
				if ((saved = RecordStorage.load("tianlong_music", 1)) != null) {
					Ui.volume.options = saved;
					GameMenu.screenState = 5;
					break;
				}
				Ui.volume.options[0] = 0;
				RecordStorage.save("tianlong_music", Ui.volume.options);
				GameMenu.screenState = 5;
				break;
			}
			default:
				break;
		}
		if (Ui.volume.slider != null) {
			Ui.volume.slider.release();
			Ui.volume.slider.reload();
		}
		repaint();
	}

	/**
	 * Draws a scroll-style frame of size w×h at (x0, y0) from two lazily loaded tiles. For each
	 * inner row it tiles the right half of reelBack across the middle in half-tile steps, clipped
	 * between the edges, then draws a full tile at the left and a mirrored one (transform 2,
	 * TRANS_MIRROR) anchored TOP|RIGHT at x0 + w. The top and bottom edges tile reelHead the same
	 * way, the bottom one rotated 180° (transform 3), and the four corners use transforms 0 to 3.
	 * For example, w = 180 with a 20-pixel tile runs col from 1 to 17, placing strips 10 pixels
	 * apart.
	 */
	private void drawReel(Graphics graphics, int x0, int y0, int w, int h) {
		if (reelHead == null) {
			reelHead = Draw.loadImage("/menu/reelHead.png");
		}
		if (reelBack == null) {
			reelBack = Draw.loadImage("/menu/reelBack.png");
		}
		for (int row = 1; row < h / reelBack.getHeight(); row++) {
			graphics.setClip(x0 + reelBack.getWidth() / 2,
					y0,
					w - reelBack.getWidth(),
					h);
			for (int col = 1; col < w * 2 / reelBack.getWidth(); col++) {
				graphics.drawRegion(reelBack,
						reelBack.getWidth() / 2,
						0,
						reelBack.getWidth() / 2,
						reelBack.getHeight(),
						0,
						x0 + col * reelBack.getWidth() / 2,
						y0 + row * reelBack.getHeight(),
						20);
			}
			graphics.setClip(x0,
					y0,
					w,
					h);
			graphics.drawRegion(reelBack,
					0,
					0,
					reelBack.getWidth(),
					reelBack.getHeight(),
					0,
					x0,
					y0 + row * reelBack.getHeight(),
					20);
			graphics.drawRegion(reelBack,
					0,
					0,
					reelBack.getWidth(),
					reelBack.getHeight(),
					2,
					x0 + w,
					y0 + row * reelBack.getHeight(),
					24);
		}
		graphics.setClip(x0 + reelHead.getWidth() / 2,
				y0,
				w - reelHead.getWidth(),
				h);
		for (int col = 1; col < w * 2 / reelHead.getWidth(); col++) {
			graphics.drawRegion(reelHead,
					reelHead.getWidth() / 2,
					0,
					reelHead.getWidth() / 2,
					reelHead.getHeight(),
					0,
					x0 + col * reelHead.getWidth() / 2,
					y0,
					20);
			graphics.drawRegion(reelHead,
					reelHead.getWidth() / 2,
					0,
					reelHead.getWidth() / 2,
					reelHead.getHeight(),
					3,
					x0 + col * reelHead.getWidth() / 2,
					y0 + h,
					36);
		}
		graphics.setClip(x0,
				y0,
				w,
				h);
		graphics.drawRegion(reelHead,
				0,
				0,
				reelHead.getWidth(),
				reelHead.getHeight(),
				0,
				x0,
				y0,
				20);
		graphics.drawRegion(reelHead,
				0,
				0,
				reelHead.getWidth(),
				reelHead.getHeight(),
				1,
				x0,
				y0 + h,
				36);
		graphics.drawRegion(reelHead,
				0,
				0,
				reelHead.getWidth(),
				reelHead.getHeight(),
				2,
				x0 + w,
				y0,
				24);
		graphics.drawRegion(reelHead,
				0,
				0,
				reelHead.getWidth(),
				reelHead.getHeight(),
				3,
				x0 + w,
				y0 + h,
				40);
		graphics.setClip(0,
				0,
				240,
				320);
	}

	/**
	 * Handles the item grid: six items per row, five rows visible, and topRow is the first
	 * visible row.
	 */
	private void handleItemKey(int key) {
		// An open dialog, such as the can't-use messages below, takes the key.
		if (Ui.dialog.isOpen()) {
			Ui.dialog.handleKey(key);
			return;
		}
		switch (key) {
			case 1:
				// Up moves one row inside the window; on the top visible row it scrolls if topRow
				// > 0. With topRow 1, cursor 8 is on the top visible row (8 < 12), so the cursor
				// becomes 2 and topRow 0. On row 0 of the list nothing moves.
				if (itemCursor >= (topRow + 1) * itemsPerRow) {
					itemCursor = itemCursor - itemsPerRow;
				} else if (topRow > 0) {
					itemCursor = itemCursor - itemsPerRow;
					topRow--;
				}
				break;
			case 2:
				// Down is refused only when the cursor is beyond both the fourth visible row and
				// the second-to-last filled row. With rowTotal 8, cursor 42 is refused (42 > 23
				// and 42 > 41), while cursor 36 can still move down to 42.
				if (itemCursor > rowCount * itemsPerRow - 1 - itemsPerRow
						&& itemCursor > rowTotal * itemsPerRow - 1 - itemsPerRow) {
					return;
				}
				itemCursor = itemCursor + itemsPerRow;
				// Passing the bottom of the five-row window scrolls it down one row.
				if (itemCursor >= (topRow + rowCount) * itemsPerRow) {
					topRow++;
				}
				break;
			// Left steps back one cell, wrapping to the end of the previous row and scrolling up
			// when that row is above the window.
			case 3:
				if (itemCursor > 0) {
					itemCursor--;
					if (itemCursor < topRow * itemsPerRow) {
						topRow--;
					}
				}
				break;
			case 4:
				// Right uses the same two-part bound one cell later, so once the cursor is also
				// past cell 28 it can reach the last cell of the last filled row but go no
				// further.
				if (itemCursor > rowCount * itemsPerRow - 2
						&& itemCursor > rowTotal * itemsPerRow - 2) {
					return;
				}
				itemCursor++;
				if (itemCursor >= (topRow + rowCount) * itemsPerRow) {
					topRow++;
				}
				break;
			case 5:
			case 6:
				// Confirm on an empty cell is ignored. Ids 41 and below are equipment and only
				// show a message, gems 63 and 64 do nothing here, and higher ids are quest items.
				// Ids 42 to 62 open a menu of active heroes, and the item is used when the
				// option-menu branch of handleKey confirms.
				if (itemList == null || itemCursor > itemList.length - 1)
					return;
				if (itemList[itemCursor] <= 41) {
					Ui.dialog.show("武器装备无法在此使用！");
					break;
				}
				if (itemList[itemCursor] == 63 || itemList[itemCursor] == 64)
					break;
				if (itemList[itemCursor] >= 63) {
					Ui.dialog.show("任务物品无法使用！");
					break;
				}
				GameMenu.targetNames = new String[GameData.activeUnits.size()];
				for (int i = 0; i < GameData.activeUnits.size(); i++) {
					Hero hero = (Hero) GameData.activeUnits.elementAt(i);
					targetNames[i] = hero.name;
				}
				// 打开选择使用对象的菜单
				Ui.optionMenu.visible = true;
				Ui.optionMenu.index = 0;
				Ui.optionMenu.items = targetNames;
				break;
			case 7:
				// From the normal menu, back returns to the main list; when the menu was opened
				// with another choice, back hands control to the battle menu and closes this one.
				if (GameData.choice == 0) {
					GameMenu.screenState = 0;
				} else {
					GameData.nextScene = MainCanvas.BATTLE;
					GameSession.current = GameData.battleMenu;
					setActive(false);
					GameMenu.screenState = 0;
				}
				break;
			default:
				break;
		}
		// The description is dropped after every handled key so it follows the cursor.
		popup = null;
	}

	/**
	 * Up and down pick one of five body slots and rebuild the candidates; left and right switch
	 * hero, wrapping even when there is only one hero, and refresh the stats; confirm enters
	 * choosingArm on the first candidate.
	 */
	private void handleEquipKey(int key) {
		int w = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
		switch (key) {
			case 1:
				slotCursor--;
				if (slotCursor < 0)
					slotCursor = 4;
				buildArmList(slotCursor, w);
				return;
			case 2:
				slotCursor++;
				if (slotCursor > 4)
					slotCursor = 0;
				buildArmList(slotCursor, w);
				return;
			case 3:
				heroIndex = heroIndex - 1;
				if (heroIndex < 0)
					heroIndex = GameData.activeUnits.size() - 1;
				w = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
				buildArmList(slotCursor, w);
				updateStats();
				return;
			case 4:
				heroIndex = heroIndex + 1;
				if (heroIndex > GameData.activeUnits.size() - 1)
					heroIndex = 0;
				w = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
				buildArmList(slotCursor, w);
				updateStats();
				return;
			case 5:
			case 6:
			case Canvas.KEY_NUM5:
				choosingArm = !choosingArm;
				armCursor = 0;
				break;
			case 7:
				GameMenu.screenState = 0;
				return;
			default:
				break;
		}
	}

	/**
	 * Describes the candidate under armCursor while choosing, otherwise the piece in the selected
	 * slot; an empty cell gives a blank box.
	 */
	private void updateDescription() {
		String s;
		if (choosingArm) {
			if (armCursor > armList.length - 1) {
				return;
			}
			s = GameMenu.describeItem(armList[armCursor]);
		} else {
			int w = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
			s = GameMenu.describeItem(GameData.equipped[w][slotCursor]);
		}
		if (s == null) {
			return;
		}
		infoPopup = new ScrollText(s, 189, 34);
	}

	/**
	 * Checks the skill under menuCursor for the shown hero. Column 1 of skillData picks the
	 * effect: 0 is refused here, 1 heals and 2 revives (see applySkill); column 2 is the MP cost.
	 * A column 4 value of 2 makes a heal reach every living hero, so only one entry is offered.
	 * Otherwise the target menu lists living heroes for a heal and dead ones for a revive.
	 */
	private void useSkill() {
		realId = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
		System.out.println(new StringBuffer().append("realId 的值：").append(realId).toString());
		if (((Hero) GameData.activeUnits.elementAt(heroIndex)).dead) {
			Ui.dialog.show("角色死亡，无法使用技能！");
			return;
		}
		if (GameData.skillData[GameData.heroSkills[realId][menuCursor]][1] == 0) {
			Ui.dialog.show("该技能只能在战斗场景中使用!");
		} else {
			// If MP is below the cost, a message is shown before any target menu opens.
			if (GameData.currentMp[realId] < GameData.skillData[GameData.heroSkills[realId][menuCursor]][2]) {
				Ui.dialog.show("魔法不足！");
				return;
			}
			// A heal also needs the caster's HP to be non-zero; if it is zero, nothing happens and
			// no message is shown.
			if (GameData.skillData[GameData.heroSkills[realId][menuCursor]][1] == 1 && GameData.currentHp[realId] != 0) {
				System.out.println("段誉挂了,使用治疗魔法");
				if (GameData.skillData[GameData.heroSkills[realId][menuCursor]][4] == 2) {
					options = new String[1];
					options[0] = "使用";
				} else {
					Vector names = new Vector();
					for (int i = 0; i < GameData.activeUnits.size(); i++) {
						if (((Hero) GameData.activeUnits.elementAt(i)).dead == false) {
							names.addElement(((Hero) GameData.activeUnits.elementAt(i)).name);
						}
					}
					options = new String[names.size()];
					for (int i = 0; i < names.size(); i++) {
						options[i] = (String) names.elementAt(i);
					}
				}
				subMenuOpen = true;
			} else if (GameData.skillData[GameData.heroSkills[realId][menuCursor]][1] == 2) {
				Vector names = new Vector();
				for (int i = 0; i < GameData.activeUnits.size(); i++) {
					if (((Hero) GameData.activeUnits.elementAt(i)).dead) {
						names.addElement(((Hero) GameData.activeUnits.elementAt(i)).name);
					}
				}
				// With no dead hero there is nothing to revive, so no menu opens.
				if (names.size() <= 0) {
					Ui.dialog.show("当前无需使用复活技能");
					return;
				}
				options = new String[names.size()];
				for (int i = 0; i < names.size(); i++) {
					options[i] = (String) names.elementAt(i);
				}
				subMenuOpen = true;
			}
		}
	}

	/**
	 * heroHeads is indexed by hero id, so ids must be 0..2. nameSelect holds three names side by
	 * side, and the clip picks the one at w.
	 */
	private void paintHeroHeader(Graphics graphics) {
		int w = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
		graphics.drawImage(headBack,
				0,
				rowY,
				0);
		graphics.drawImage(heroHeads[w],
				0,
				0,
				0);
		graphics.drawImage(nameImage, textX, 0, 20);
		graphics.setClip(textX + w * nameCellWidth,
				0,
				nameCellWidth,
				nameCellHeight);
		graphics.drawImage(nameSelect, textX, 0, 20);
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Applies the skill chosen in useSkill to options[subCursor], matching heroes by name, so the
	 * first hero with that name is picked. A revive sets HP to 15% of max (for example 60 of 400)
	 * and clears dead. A heal adds healAmount(skill, caster) to each living target, capped at max
	 * HP. MP is then deducted for every kind, the menu closes and a dialog names the skill.
	 */
	private void applySkill() {
		if (GameData.skillData[GameData.heroSkills[realId][menuCursor]][1] == 2) {
			for (int i = 0; i < GameData.activeUnits.size(); i++) {
				if (options[subCursor].equals(((Hero) GameData.activeUnits.elementAt(i)).name)) {
					int id = ((Hero) GameData.activeUnits.elementAt(i)).id;
					GameData.currentHp[id] = GameData.maxHp[id] * 15 / 100;
					((Hero) GameData.activeUnits.elementAt(i)).dead = false;
					break;
				}
			}
		} else if (GameData.skillData[GameData.heroSkills[realId][menuCursor]][1] == 1) {
			if (GameData.skillData[GameData.heroSkills[realId][menuCursor]][4] == 2) {
				for (int i = 0; i < GameData.activeUnits.size(); i++) {
					int id = ((Hero) GameData.activeUnits.elementAt(i)).id;
					if (((Hero) GameData.activeUnits.elementAt(i)).dead == false) {
						GameData.currentHp[id] = GameData.currentHp[id] + GameData.healAmount(GameData.heroSkills[realId][menuCursor], realId);
						if (GameData.currentHp[id] > GameData.maxHp[id]) {
							GameData.currentHp[id] = GameData.maxHp[id];
						}
					}
				}
			} else {
				for (int i = 0; i < GameData.activeUnits.size(); i++) {
					if (options[subCursor].equals(((Hero) GameData.activeUnits.elementAt(i)).name)) {
						int id = ((Hero) GameData.activeUnits.elementAt(i)).id;
						if (((Hero) GameData.activeUnits.elementAt(i)).dead == false) {
							GameData.currentHp[id] = GameData.currentHp[id] + GameData.healAmount(GameData.heroSkills[realId][menuCursor], realId);
							if (GameData.currentHp[id] > GameData.maxHp[id]) {
								GameData.currentHp[id] = GameData.maxHp[id];
							}
						}
						break;
					}
				}
			}
		}
		GameData.currentMp[realId] = GameData.currentMp[realId] - GameData.skillData[GameData.heroSkills[realId][menuCursor]][2];
		subMenuOpen = false;
		subCursor = 0;
		options = null;
		Ui.dialog.show(new StringBuffer().append("使用技能：").append(GameData.skillNames[GameData.heroSkills[realId][menuCursor]]).toString());
	}

	/**
	 * Draws the system list inside a reel box; entries are centred, and the selected one is
	 * outlined across the middle half of the screen.
	 */
	private void paintSystem(Graphics graphics) {
		paintTopBar(graphics);
		drawReel(graphics,
				30,
				61,
				180,
				220);
		graphics.setClip(40,
				71,
				160,
				200);
		graphics.setColor(0xDED2B2);
		graphics.fillRect(40,
				71,
				160,
				200);
		for (int i = 0; i < GameData.systemMenuNames.length; i++) {
			graphics.setColor(0);
			graphics.drawString(GameData.systemMenuNames[i],
					GameData.screenWidth >> 1,
					systemListTop + i * (5 + UiMetrics.lineHeight),
					17);
			if (i == menuCursor) {
				graphics.setColor(0xF8FFCF);
				graphics.drawRect(GameData.screenWidth >> 2,
						systemListTop + i * (5 + UiMetrics.lineHeight) - 2,
						GameData.screenWidth >> 1,
						UiMetrics.lineHeight + 4);
			}
		}
	}

	private void paintQuests(Graphics graphics) {
		paintTopBar(graphics);
		drawReel(graphics,
				16,
				65,
				208,
				240);
		graphics.setColor(0xDED2B2);
		graphics.fillRect(30,
				79,
				180,
				212);
		graphics.setColor(0);
		graphics.setClip(30,
				79,
				180,
				212);
		// The scroll bar appears only when the lines plus a 14-pixel margin exceed 240.
		if (14 + listEntries.length * UiMetrics.lineHeight > 240) {
			drawScrollBar(graphics,
					210,
					79,
					212,
					visibleRows,
					listScroll,
					listEntries == null ? 0 : listEntries.length);
		}
		if (listEntries != null) {
			for (int i = 0; i < visibleRows; i++) {
				if (listScroll + i < listEntries.length) {
					graphics.drawString(listEntries[listScroll + i],
							30,
							79 + i * UiMetrics.lineHeight,
							20);
				}
			}
			return;
		}
	}

	/**
	 * scrollBlock is split into three equal parts: top cap, thumb and bottom cap. Both caps are
	 * always drawn at the ends. The thumb sits below the top cap when everything fits, just above
	 * the bottom cap at the last position, and otherwise at y0 + third + pos × (h - image height)
	 * / (total - visible), clamped above the bottom cap. Example: h 124, a 30-pixel image, total
	 * 20, visible 5 and pos 5 give y0 + 10 + 470 / 15 = y0 + 41.
	 */
	private void drawScrollBar(Graphics graphics, int x0, int y0, int h, int visible, int pos, int total) {
		if (scrollBlock == null) {
			scrollBlock = Draw.loadImage("/menu/scrollBlock.png");
		}
		int width = scrollBlock.getWidth();
		int third = scrollBlock.getHeight() / 3;
		Draw.drawImageRegion(graphics, scrollBlock,
				0,
				0,
				width,
				third,
				x0 - width,
				y0);
		Draw.drawImageRegion(graphics, scrollBlock,
				0,
				third * 2,
				width,
				third,
				x0 - width,
				y0 + h - third);
		if (total <= visible) {
			Draw.drawImageRegion(graphics, scrollBlock,
					0,
					third,
					width,
					third,
					x0 - width,
					y0 + third);
			return;
		}
		// At the last position the thumb sits right above the bottom cap. Content that fits took
		// the branch above, so the division below never sees zero.
		if (pos == total - visible) {
			Draw.drawImageRegion(graphics, scrollBlock,
					0,
					third,
					width,
					third,
					x0 - width,
					y0 + h - third * 2);
			return;
		}
		int thumbY;
		if ((thumbY = y0 + scrollBlock.getHeight() / 3
				+ pos * (h - scrollBlock.getHeight()) / (total - visible)) > y0
				+ h - 2 * scrollBlock.getHeight() / 3) {
			thumbY = y0 + h - 2 * scrollBlock.getHeight() / 3;
		}
		Draw.drawImageRegion(graphics, scrollBlock,
				0,
				third,
				width,
				third,
				x0 - width,
				thumbY);
	}

	/**
	 * Asks the midlet to reload the labels for save slots 0 to 9.
	 */
	private static void refreshSaveLabels() {
		for (int i = 0; i < 10; i++) {
			CondorHeroMidlet.instance.loadSaveLabel(i);
		}
	}

	/**
	 * Draws five save labels from scrollOffset inside a reel box. The selected row uses scrolling
	 * text and an outline; the other rows are clipped to their line, half the screen wide, so long
	 * labels are cut off.
	 */
	private void paintSaveLoad(Graphics graphics) {
		paintTopBar(graphics);
		drawReel(graphics,
				30,
				61,
				180,
				220);
		graphics.setClip(40,
				71,
				160,
				200);
		graphics.setColor(0xDED2B2);
		graphics.fillRect(40,
				71,
				160,
				200);
		graphics.setClip(0,
				0,
				240,
				320);
		// Always draws five rows from scrollOffset, so saveLabels needs at least scrollOffset
		// + 5 entries. Unselected rows are clipped to half the screen width.
		for (int i = 0; i < 5; i++) {
			if (i + scrollOffset == listCursor) {
				graphics.setColor(0);
				Draw.drawScrollingText(graphics,
						GameData.saveLabels[i + scrollOffset], GameData.screenWidth / 4, saveListTop + i * (5 + UiMetrics.lineHeight), GameData.screenWidth / 2);
				graphics.setClip(0,
						0,
						240,
						320);
				graphics.setColor(0xF8FFCF);
				graphics.drawRect(40,
						saveListTop + i * (5 + UiMetrics.lineHeight) - 2,
						158,
						UiMetrics.lineHeight + 4);
			} else {
				graphics.setColor(0);
				graphics.setClip(GameData.screenWidth / 4, saveListTop + i * (5 + UiMetrics.lineHeight), GameData.screenWidth / 2, UiMetrics.lineHeight);
				graphics.drawString(GameData.saveLabels[i + scrollOffset],
						GameData.screenWidth / 4,
						saveListTop + i * (5 + UiMetrics.lineHeight),
						20);
				graphics.setClip(40,
						71,
						159,
						200);
			}
		}
	}

	/**
	 * describeItem returns " " for -1 so ScrollText always gets text. bagCounts holds the owned
	 * count: zero shows "name:", otherwise "name×count" followed by a line break.
	 */
	private static String describeItem(int itemId) {
		if (itemId == -1) {
			return " ";
		}
		StringBuffer buffer = new StringBuffer();
		int count;
		if ((count = GameData.bagCounts[itemId]) == 0) {
			buffer.append(GameData.itemTable.names[itemId]).append("：");
		} else {
			buffer.append(GameData.itemTable.names[itemId]).append("×").append(count).append("\n");
		}
		// With 3 owned, the result is the name with ×3 on the first line, then the description,
		// then the level requirement.
		buffer.append(GameData.itemTable.descriptions[itemId]).append("\n");
		buffer.append("等级需求：").append(GameData.itemTable.levelRequired[itemId]);
		return buffer.toString();
	}

	/**
	 * Lays out the item screen: grid box above, description box below, then rowCount × itemsPerRow
	 * cells from topRow, with empty cells drawn as -1. The cursor cell is redrawn on selectIcon
	 * with the cursor frame over it, and the description is built lazily.
	 */
	private void paintItems(Graphics graphics) {
		posX = gridX;
		posY = gridY;
		boxX = gridX - 8;
		boxY = gridY - 9;
		boxWidth = 178;
		boxHeight = 145;
		barX = boxX;
		barY = 235;
		barWidth = 178;
		barHeight = 320 - barY - 30;
		paintTopBar(graphics);
		drawReel(graphics,
				16,
				65,
				208,
				240);
		graphics.setColor(0xDED2B2);
		graphics.fillRect(boxX,
				boxY,
				boxWidth,
				boxHeight);
		graphics.fillRect(barX,
				barY,
				barWidth,
				barHeight);
		int i = 0;
		while (i < rowCount) {
			int k = 0;
			while (k < itemsPerRow) {
				posX = gridX + k * colStep;
				posY = gridY + i * rowStep;
				// The list index is (i + topRow) × 6 + k; with topRow 1, cell (0, 2) shows
				// itemList[8].
				if (itemList == null
						|| (i + topRow) * itemsPerRow + k >= itemList.length) {
					drawItem(graphics, posX, posY, -1);
				} else {
					drawItem(graphics, posX, posY, itemList[(i + topRow) * itemsPerRow + k]);
				}
				k++;
			}
			i++;
		}
		// row is counted from topRow, so the cursor is drawn at its position within the window.
		int row = itemCursor / itemsPerRow - topRow;
		int col = itemCursor % itemsPerRow;
		if (itemList != null && itemCursor < itemList.length) {
			// 用选中底图重绘光标所在的格子
			int x0 = gridX + col * colStep;
			int y0 = gridY + row * rowStep;
			byte item = itemList[itemCursor];
			int cellCol = item % 8;
			int cellRow = item / 8;
			if (item == -1) {
				cellCol = 1;
				cellRow = 9;
			}
			Draw.drawImageRegion(graphics, selectIcon,
					0,
					0,
					cellWidth,
					cellHeight,
					x0,
					y0);
			graphics.setClip(x0, y0, cellWidth, cellHeight);
			graphics.drawImage(armImage,
					x0 - cellCol * cellWidth,
					y0 - cellRow * cellHeight,
					20);
			graphics.setClip(0, 0, 240, 320);
		}
		graphics.drawImage(cursorImage,
				gridX + col * colStep - 3,
				gridY + row * rowStep - 3,
				0);
		drawScrollBar(graphics,
				205,
				gridY,
				124,
				rowCount,
				row,
				itemList == null ? 0 : itemList.length / itemsPerRow);
		if (itemList != null && itemCursor < itemList.length
				&& itemList[itemCursor] != -1) {
			if (popup == null && itemCursor <= itemList.length - 1) {
				popup = new ScrollText(GameMenu.describeItem(itemList[itemCursor]),
						barWidth,
						barHeight);
			}
			if (popup == null) {
				return;
			}
			popup.paint(graphics,
					barX,
					barY,
					0);
		}
	}

	/**
	 * Seven candidate cells 28 pixels apart starting at x = 21; the cursor frame sits one pixel
	 * left and two up from each cell and is drawn only while choosing.
	 */
	private void paintArmList(Graphics graphics, boolean showCursor) {
		graphics.drawImage(armCanUsed,
				0,
				230,
				20);
		for (int i = 0; i < 7; i++) {
			if (armList != null && armList.length != 0 && i < armList.length)
				drawItem(graphics, 20 + i * 28 + 1,
						235,
						armList[i]);
			if (showCursor && i == armCursor)
				graphics.drawImage(cursorImage,
						20 + i * 28,
						233,
						0);
		}
	}

	/**
	 * Takes a snapshot of the shown hero's totals; paintStats reads only this copy, so it has to
	 * be called after any change of equipment or hero.
	 */
	private void updateStats() {
		int w = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
		statValues[0] = GameData.maxHp[w];
		statValues[1] = GameData.maxMp[w];
		statValues[2] = GameData.attack[w];
		statValues[3] = GameData.defence[w];
		statValues[4] = GameData.agility[w];
	}

	/**
	 * While choosing, each stat shows how it would change if the candidate replaced the current
	 * piece, with an empty side counted as 0. Example: attack 10 on the old piece and 14 on the
	 * new gives +4, drawn with style 0; a loss is drawn as its size with style 1; no change shows
	 * the plain value.
	 */
	private void paintStats(Graphics graphics) {
		graphics.drawImage(argeBack,
				argeX,
				argeY,
				20);
		if (choosingArm) {
			int w = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
			byte oldItem = GameData.equipped[w][slotCursor];
			byte newItem = armList[armCursor];
			// 换装后各项属性的变化量
			int[] diff = new int[5];
			if (oldItem == -1 && newItem == -1) {
				for (int i = 0; i < 5; i++) {
					diff[i] = 0;
				}
			} else if (oldItem == -1) {
				diff[0] = GameData.itemTable.hp[newItem];
				diff[1] = GameData.itemTable.mp[newItem];
				diff[2] = GameData.itemTable.attack[newItem];
				diff[3] = GameData.itemTable.defence[newItem];
				diff[4] = GameData.itemTable.agility[newItem];
			} else if (newItem == -1) {
				diff[0] = 0 - GameData.itemTable.hp[oldItem];
				diff[1] = 0 - GameData.itemTable.mp[oldItem];
				diff[2] = 0 - GameData.itemTable.attack[oldItem];
				diff[3] = 0 - GameData.itemTable.defence[oldItem];
				diff[4] = 0 - GameData.itemTable.agility[oldItem];
			} else {
				diff[0] = GameData.itemTable.hp[newItem] - GameData.itemTable.hp[oldItem];
				diff[1] = GameData.itemTable.mp[newItem] - GameData.itemTable.mp[oldItem];
				diff[2] = GameData.itemTable.attack[newItem] - GameData.itemTable.attack[oldItem];
				diff[3] = GameData.itemTable.defence[newItem] - GameData.itemTable.defence[oldItem];
				diff[4] = GameData.itemTable.agility[newItem] - GameData.itemTable.agility[oldItem];
			}
			for (int i = 0; i < 5; i++) {
				if (diff[i] > 0) {
					drawValuePair(graphics,
							statPositions[i][0],
							statPositions[i][1],
							statValues[i],
							diff[i],
							GameData.hudIcons[0],
							0);
				} else if (diff[i] < 0) {
					drawValuePair(graphics,
							statPositions[i][0],
							statPositions[i][1],
							statValues[i],
							-diff[i],
							GameData.hudIcons[0],
							1);
				} else {
					Draw.drawNumber(graphics,
							GameData.hudIcons[0],
							Integer.toString(statValues[i]),
							statPositions[i][0],
							statPositions[i][1]);
				}
			}
			return;
		}
		for (int i = 0; i < 5; i++) {
			Draw.drawNumber(graphics,
					GameData.hudIcons[0],
					Integer.toString(statValues[i]),
					statPositions[i][0],
					statPositions[i][1]);
		}
	}

	/**
	 * The bodyArm marker is drawn behind the selected slot, then all five equipped pieces 3 pixels
	 * in from their positions.
	 */
	private void paintBody(Graphics graphics) {
		graphics.drawImage(bodyBack,
				bodyX,
				bodyY,
				20);
		graphics.drawImage(bodyArm,
				bodyArmPositions[slotCursor][0], bodyArmPositions[slotCursor][1],
				20);
		for (int i = 0; i < 5; i++) {
			int w = ((Hero) GameData.activeUnits.elementAt(heroIndex)).id;
			drawItem(graphics,
					bodyArmPositions[i][0] + 3,
					bodyArmPositions[i][1] + 3,
					GameData.equipped[w][i]);
		}
	}

	/**
	 * Lists owned equipment (count > 0) for one body slot that fits this hero or any hero
	 * (slotType 9). tmp has room for seven matches, one for each candidate cell, so the rest are
	 * left out. Unused cells stay -1, so the list is always seven long.
	 */
	private void buildArmList(int slot, int heroId) {
		byte[] tmp = { -1, -1, -1, -1, -1,
				-1, -1 };
		int count = 0;
		// Counts are recomputed first so bagCounts reflects the current bag.
		GameData.recountItems();
		// Only ids 0 to 41 are scanned, and the scan stops at seven matches.
		for (int i = 0; i < 42 && count < 7; i++) {
			if (GameData.bagCounts[i] > 0
					&& GameData.itemTable.slot[i] == slot
					&& (GameData.itemTable.owner[i] == heroId || GameData.itemTable.owner[i] == 9)) {
				tmp[count] = (byte) i;
				count++;
			}
		}
		if (count < 7)
			count = 7;
		armList = new byte[count];
		for (int i = 0; i < count; i++)
			armList[i] = tmp[i];
	}

	/**
	 * The label strip comes from tabCursor, so the bar names the main-menu entry last chosen.
	 */
	private void paintTopBar(Graphics graphics) {
		graphics.drawImage(topBar,
				0,
				0,
				20);
		graphics.drawRegion(systemText,
				0,
				tabCursor * systemText.getHeight() / tabCount, systemText.getWidth(),
						systemText.getHeight() / tabCount, 0, 12, 10, 20);
	}

	/**
	 * Centres the options vertically: with 3 options and lineHeight 16 the rows take 63 pixels, so
	 * top = (320 - 63) / 2 = 128, and the panel spans y 118 to 201 with 40-pixel side margins.
	 */
	private void paintTargetMenu(Graphics graphics) {
		int top = 320 - options.length * (5 + UiMetrics.lineHeight) >> 1;
		int w = GameData.screenWidth - 80;
		int h = options.length * (5 + UiMetrics.lineHeight) + 20;
		int color = 0x474435;
		Ui.panelBackground.drawPanel(graphics, 40, top - 10, w, h, color);
		for (int i = 0; i < options.length; i++) {
			graphics.setColor(0x00FFFFFF);
			graphics.drawString(options[i], GameData.screenWidth >>> 1, top + i * (5 + UiMetrics.lineHeight), 17);
			if (subCursor == i) {
				graphics.setColor(0xF8FFCF);
				graphics.drawRect(50, top + i * (5 + UiMetrics.lineHeight) - 2, GameData.screenWidth - 102, UiMetrics.lineHeight + 2);
			}
		}
	}

	/**
	 * Shows only the filled part of the strip by clipping its width to width × cur / max, computed
	 * in long; the clip stays set for the caller to reset.
	 */
	private static void drawBar(Graphics graphics, int x0, int y0, int width, int height, long curL, long maxL, Image image) {
		graphics.setClip(x0, y0,
				(int) (width * curL / maxL),
				height);
		graphics.drawImage(image, x0, y0, 20);
	}

	/**
	 * Draws cur, a separator and max using the digit strip, where one digit is a tenth of the
	 * strip width and the separator is the style-th third (0, 1 or 2) of hudIcons[5]. Example: cur
	 * 150 with a 60-pixel strip puts the separator at x0 + 20 and max at x0 + 26.
	 */
	private static void drawValuePair(Graphics graphics, int x0, int y0, long cur, long max, Image image, int style) {
		int length = Long.toString(cur).length();
		Draw.drawNumber(graphics, image,
				Long.toString(cur),
				x0, y0);
		Draw.drawImageRegion(graphics,
				GameData.hudIcons[5],
				GameData.hudIcons[5].getWidth() / 3 * style,
				0,
				GameData.hudIcons[5].getWidth() / 3,
				GameData.hudIcons[5].getHeight(),
				x0 + length * image.getWidth() / 10 + 2,
				y0);
		Draw.drawNumber(graphics,
				image,
				Long.toString(max),
				x0 + (length + 1) * image.getWidth() / 10 + 2,
				y0);
	}

	/**
	 * lastSkill holds the index of the hero's last skill, so there are last + 1 names. A negative
	 * value gives null.
	 */
	private static String[] getSkillNames(int heroSlot) {
		int heroId = ((Hero) GameData.activeUnits.elementAt(heroSlot)).id;
		byte last = GameData.lastSkill[heroId];
		String[] names = null;
		if (last >= 0) {
			names = new String[last + 1];
			for (int i = 0; i < last + 1; i++) {
				names[i] = GameData.skillNames[GameData.heroSkills[heroId][i]];
			}
			return names;
		}
		return names;
	}

	/**
	 * Opening loads every menu image and works out the item-cell size (one eighth by one tenth of
	 * arm.png), the grid steps and the name-cell width (a third of nameSelect), all of which paint
	 * depends on. Closing releases the images and stores the current scene as previousScene before
	 * choosing FIELD for choice 0 or BATTLE otherwise.
	 */
	public final void setActive(boolean active) {
		this.active = active;
		if (this.active) {
			this.tabCursor = 0;
			this.loadItemList();
			this.popup = null;
			this.armImage = Draw.loadImage("/menu/arm.png");
			this.cursorImage = Draw.loadImage("/armf.png");
			this.armWidth = this.armImage.getWidth();
			this.armHeight = this.armImage.getHeight();
			this.cellWidth = this.armWidth / 8;
			this.cellHeight = this.armHeight / 10;
			for (int i = 0; i < this.slotX.length; i++) {
				this.slotX[i] = 83 + i * (this.cellWidth + 6);
			}
			this.colStep = this.cellWidth + 6;
			this.rowStep = this.cellHeight + 6;
			for (int i = 0; i < this.heroHeads.length; i++) {
				this.heroHeads[i] = Draw.loadImage(new StringBuffer().append("/menu/t").append(i).append(".png").toString());
			}
			this.frameImage = Draw.loadImage("/menu/armFrame.png");
			this.selectIcon = Draw.loadImage("/menu/armSelectIcon.png");
			this.menuBar = Draw.loadImage("/menu/gameMenuBar.png");
			this.menuBack = Draw.loadImage("/menu/gameMenu.png");
			this.menuSelect = Draw.loadImage("/menu/gameMenuSelect.png");
			GameData.hudIcons[0] = Draw.loadImage("/num1_1.png");
			GameData.hudIcons[1] = Draw.loadImage("/num2_1.png");
			GameData.hudIcons[2] = Draw.loadImage("/num2_2.png");
			GameData.hudIcons[3] = Draw.loadImage("/num2_3.png");
			GameData.hudIcons[5] = Draw.loadImage("/num1_2.png");
			Draw.loadImage("/menu/numRed.png");
			Draw.loadImage("/menu/numBlue.png");
			this.topBar = Draw.loadImage("/menu/topBar.png");
			this.systemText = Draw.loadImage("/menu/systemText.png");
			Draw.loadImage("/menu/arrow.png");
			this.moneyImage = Draw.loadImage("/menu/money.png");
			this.headBack = Draw.loadImage("/menu/headBack.png");
			this.bodyBack = Draw.loadImage("/menu/bodyBack.png");
			this.argeBack = Draw.loadImage("/menu/argeBack.png");
			this.armCanUsed = Draw.loadImage("/menu/armCanUsed.png");
			this.armText = Draw.loadImage("/menu/armText.png");
			this.bodyArm = Draw.loadImage("/menu/bodyarm.png");
			this.updateIcon = Draw.loadImage("/menu/armUpdate.png");
			this.selectBar = Draw.loadImage("/menu/armSelectBar.png");
			this.skillBack = Draw.loadImage("/menu/skillBack.png");
			this.hpStrip = Draw.loadImage("/menu/hpstrip.png");
			this.mpStrip = Draw.loadImage("/menu/mpstrip.png");
			this.nameSelect = Draw.loadImage("/menu/nameSelect.png");
			this.nameImage = Draw.loadImage("/menu/name.png");
			this.nameCellWidth = this.nameSelect.getWidth() / 3;
			this.nameCellHeight = this.nameSelect.getHeight();
			this.updateSelect = Draw.loadImage("/menu/armUpdateSelect.png");
			this.updateImage = Draw.loadImage("/menu/imgUpdate.png");
			return;
		}
		this.clearImages();
		// nextScene is saved into previousScene before being replaced: 18 for the normal menu, 15
		// when opened from battle.
		if (GameData.choice == 0) {
			GameData.previousScene = GameData.nextScene;
			GameData.nextScene = MainCanvas.FIELD;
			return;
		}
		GameData.previousScene = GameData.nextScene;
		GameData.nextScene = MainCanvas.BATTLE;
	}

	public final boolean isActive() {
		return this.active;
	}
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The state of the game. The per-hero arrays are indexed by hero id.
 */
public final class GameData {
	public static final int screenWidth = 240;
	public static final int screenHeight = 320;
	public static final Image[] hudIcons = new Image[6];//数字图片
	public static Image adImage;
	public static final String[] systemMenuNames = {"返回游戏", "保存进度", "读取进度", "音量设置", "游戏帮助", "返回主菜单"};
	public static int choice = 0;//0从地图打开菜单  -1从战斗打开物品界面
	public static int nextScene;//菜单关闭后显示的场景 18地图 15战斗
	public static int previousScene;//打开菜单前的场景
	public static int money;
	public static final Vector activeUnits = new Vector();//上场人物 Hero
	//人物数值，下标为人物id
	public static final int[] level = new int[3];//等级
	public static final int[] currentHp = new int[3];
	public static final int[] maxHp = new int[3];
	public static final int[] currentMp = new int[3];
	public static final int[] maxMp = new int[3];
	public static final int[] attack = new int[3];//攻击
	public static final int[] defence = new int[3];//防御
	public static final int[] agility = new int[3];//身法
	public static final int[] exp = new int[3];//经验
	public static final int[] levelStartExp = new int[3];//本级开始时的经验
	public static final byte[][] equipped = new byte[3][5];//各部位穿着的装备id，-1为无
	public static final byte[][] heroSkills = new byte[3][];//学会的技能id
	public static final byte[] lastSkill = new byte[3];//最后一个技能在heroSkills中的下标
	//技能
	public static final String[] skillNames = {"猛虎拳", "运气疗伤", "点穴指", "剑气纵横", "回春术", "春风化雨",
			"起死回生", "飞刀", "妙手回春", "还魂术"};
	public static final String[] skillDescs = {
			"刚猛的拳法，打击一个敌人。只能在战斗中使用。",
			"运气为一名同伴疗伤，恢复生命，等级越高恢复越多。",
			"以指力点中一个敌人的穴道。只能在战斗中使用。",
			"剑气纵横，打击所有敌人。只能在战斗中使用。",
			"为一名同伴恢复生命，等级越高恢复越多。",
			"为全体同伴恢复生命，等级越高恢复越多。",
			"救活一名倒下的同伴，恢复其生命上限的15%。",
			"掷出飞刀打击一个敌人。只能在战斗中使用。",
			"为全体同伴恢复生命，等级越高恢复越多。",
			"救活一名倒下的同伴，恢复其生命上限的15%。"};
	/**
	 * Columns: 0 base power, 1 type (0 battle only, 1 heals, 2 revives), 2 MP cost, 3 power added
	 * per level, 4 targets (1 one, 2 the whole party).
	 */
	public static final int[][] skillData = {
			{60, 0, 10, 10, 1}, {40, 1, 15, 5, 1}, {50, 0, 12, 8, 1}, {80, 0, 30, 12, 2}, {60, 1, 20, 10, 1},
			{40, 1, 40, 8, 2}, {0, 2, 50, 0, 1}, {40, 0, 8, 6, 1}, {30, 1, 30, 6, 2}, {0, 2, 60, 0, 1}};
	//物品：0~41装备 42~62药品 63锻造石 64分离石 65以后任务物品
	public static final ItemTable itemTable = new ItemTable("/items.txt");
	public static final int[] itemCounts = new int[itemTable.names.length];//拥有的数量，包括穿着的
	public static final int[] bagCounts = new int[itemTable.names.length];//背包里的数量：拥有的减去穿着的
	//存档
	public static final String[] saveLabels = new String[10];
	public static String currentLabel;
	public static final OptionMenu battleMenu = new OptionMenu(new String[] {"物品", "撤退"});

	public static void addMoney(int amount) {
		money += amount;
	}

	/**
	 * The experience that the hero's level needs.
	 */
	public static int levelExp(int hero) {
		return level[hero] * 100;
	}

	/**
	 * The HP that a heal skill restores when this hero uses it.
	 */
	public static int healAmount(int skill, int hero) {
		return skillData[skill][0] + skillData[skill][3] * level[hero];
	}

	public static void recountItems() {
		for (int i = 0; i < itemCounts.length; i++)
			bagCounts[i] = itemCounts[i];
		for (int h = 0; h < equipped.length; h++)
			for (int slot = 0; slot < 5; slot++)
				if (equipped[h][slot] != -1)
					bagCounts[equipped[h][slot]]--;
	}

	/**
	 * The ids in the bag in order, or null when the bag is empty.
	 */
	public static byte[] getBagIndices() {
		recountItems();
		int count = 0;
		for (int i = 0; i < bagCounts.length; i++)
			if (bagCounts[i] > 0)
				count++;
		if (count == 0)
			return null;
		byte[] ids = new byte[count];
		count = 0;
		for (int i = 0; i < bagCounts.length; i++)
			if (bagCounts[i] > 0)
				ids[count++] = (byte) i;
		return ids;
	}

	/**
	 * Adds sign times the item's stats to the hero. Item -1 is no item. HP and MP stay within the
	 * new maxima.
	 */
	public static void applyEquipment(int hero, int item, int sign) {
		if (item == -1)
			return;
		maxHp[hero] += sign * itemTable.hp[item];
		maxMp[hero] += sign * itemTable.mp[item];
		attack[hero] += sign * itemTable.attack[item];
		defence[hero] += sign * itemTable.defence[item];
		agility[hero] += sign * itemTable.agility[item];
		if (currentHp[hero] > maxHp[hero])
			currentHp[hero] = maxHp[hero];
		if (currentMp[hero] > maxMp[hero])
			currentMp[hero] = maxMp[hero];
	}

	public static String saveStore(int slot) {
		return new StringBuffer().append("tianlong_save").append(slot).toString();
	}

	public static boolean hasSaveFile(int slot) {
		return RecordStorage.load(saveStore(slot), 1) != null;
	}

	/**
	 * A party that lets every screen of the menu be tried: 阿朱 has fallen, 乔峰 is short of MP,
	 * the bag holds equipment for each hero and for anyone (armour 26 above everyone's level),
	 * every medicine, both gems and a quest item.
	 */
	public static void newGame() {
		String[] names = {"乔峰", "段誉", "阿朱"};
		int[][] values = {//等级 生命 生命上限 魔法 魔法上限 攻击 防御 身法 经验 本级开始经验
				{5, 300, 380, 10, 60, 50, 30, 20, 1250, 1000},
				{4, 150, 260, 200, 200, 30, 20, 35, 900, 700},
				{3, 0, 220, 60, 120, 25, 15, 40, 420, 300}};
		byte[][] worn = {{-1, 24, 0, -1, -1}, {-1, -1, 6, -1, -1}, {18, -1, 12, -1, -1}};
		byte[][] skills = {{0, 1}, {2, 3, 4, 5, 6}, {7, 8, 9}};
		activeUnits.removeAllElements();
		for (int h = 0; h < 3; h++) {
			activeUnits.addElement(new Hero(h, names[h]));
			int[] v = values[h];
			level[h] = v[0];
			maxHp[h] = v[2];
			maxMp[h] = v[4];
			attack[h] = v[5];
			defence[h] = v[6];
			agility[h] = v[7];
			exp[h] = v[8];
			levelStartExp[h] = v[9];
			for (int slot = 0; slot < 5; slot++) {
				equipped[h][slot] = worn[h][slot];
				applyEquipment(h, worn[h][slot], 1);
			}
			currentHp[h] = v[1];
			currentMp[h] = v[3];
			heroSkills[h] = skills[h];
			lastSkill[h] = (byte) (skills[h].length - 1);
		}
		((Hero) activeUnits.elementAt(2)).dead = true;
		int[] owned = {0, 1, 6, 7, 12, 13, 18, 19, 24, 26, 30, 30, 36, 41, 63, 63, 64, 65};
		for (int i = 0; i < itemCounts.length; i++)
			itemCounts[i] = i >= 42 && i <= 62 ? 1 + i % 3 : 0;
		for (int i = 0; i < owned.length; i++)
			itemCounts[owned[i]]++;
		recountItems();
		money = 2000;
		for (int i = 0; i < UiMetrics.questTexts.length; i++)
			UiMetrics.questTexts[i] = null;
		UiMetrics.questTexts[0] = "带着密信赶到城外的杏子林，交给帮中的长老，再查明江湖上那些流言是从哪里传出来的。";
		UiMetrics.questTexts[1] = "替药铺的老板到后山采三株灵芝。";
		UiMetrics.questTexts[2] = "找到玉佩的主人，问清它的来历。";
		UiMetrics.questTexts[3] = "把古画送到城南的书画铺，请掌柜看看是谁的手笔。";
		UiMetrics.questTexts[4] = "客栈的小二说后院夜里常有怪声，去看个究竟。";
		UiMetrics.questTexts[5] = "铁匠铺缺一块上好的玄铁，打听打听哪里能找到。";
		UiMetrics.questTexts[6] = "城东的王员外丢了一只花猫，帮他找回来，可得些赏钱。";
	}
}

/*
 * Holds the shared font metrics, the quest log and the help text; lineHeight is taken once from
 * the default font, and a quest slot holds null when it has no text.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class UiMetrics {
	public static final Font font = Font.getDefaultFont();
	public static final int lineHeight = font.getHeight();
	public static String[] questTexts = new String[100];//0主线任务 1~99支线任务
	public static final String[] helpTexts = {
			"按键：\n方向键或2、4、6、8移动光标，确定键、5或左软键确认，右软键返回。\n"
			+ "地图上确定键或左软键打开菜单，右软键进入战斗。\n\n"
			+ "人物：查看等级、生命、魔法、攻击、防御、身法、经验和技能，左右切换人物，确定在战斗外使用治疗或复活技能。\n\n"
			+ "装备：上下选择部位，确定后左右选择要换上的装备，再按确定换上；选空格子卸下装备。\n\n"
			+ "锻造：选择装备和宝石后点击锻造，每次花费500金。锻造石使装备升一级，分离石使装备降一级并返还一颗锻造石。\n\n"
			+ "物品：选择药品后选择使用的人物。\n\n"
			+ "任务：查看主线任务和支线任务。\n\n"
			+ "系统：保存进度、读取进度、音量设置、游戏帮助、返回主菜单。"};
}

package unnamed;

/**
 * The widgets every screen shares.
 */
public final class Ui {
	public static final Dialog dialog = new Dialog();
	public static final OptionMenu optionMenu = new OptionMenu(null);//使用物品时选择人物的菜单
	public static final Panel panelBackground = new Panel();
	public static final Volume volume = new Volume();
}

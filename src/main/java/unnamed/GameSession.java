/*
 * Holds the list that the battle screen paints and moves through.
 */
package unnamed;

public final class GameSession {
	public static OptionMenu current;//战斗中显示的列表
}

package unnamed;

/**
 * A member of the party. Every value of the hero lives in GameData, indexed by id.
 */
public final class Hero {
	public final int id;//人物id 0乔峰 1段誉 2阿朱
	public final String name;
	public boolean dead = false;

	public Hero(int id, String name) {
		this.id = id;
		this.name = name;
	}
}

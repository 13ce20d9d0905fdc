package unnamed;

/**
 * The sound setting, kept in the record store tianlong_music.
 */
public final class Volume {
	public byte[] options;//0音量 0~100
	public Slider slider;//画音量条的控件，菜单里没有

	public Volume() {
		options = RecordStorage.load("tianlong_music", 1);
		if (options == null)
			options = new byte[] {50};
	}

	public void setVolume(int level) {
		options[0] = (byte) level;
	}

	public void apply() {
		RecordStorage.save("tianlong_music", options);
	}

	/**
	 * A drawn volume bar: it frees its images and loads them again to show the new level.
	 */
	public interface Slider {
		void release();

		void reload();
	}
}

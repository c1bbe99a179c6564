package unnamed;

/**
 * Play, top-option and stop callbacks; stop is named onStop2.
 */
public interface PlayerControls {
	void onPlay();

	void onTopSelected();

	void onStop2();
}

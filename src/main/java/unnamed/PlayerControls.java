package unnamed;

/**
 * Play, pause and stop callbacks; stop is named onStop2.
 */
public interface PlayerControls {
	void onPlay();

	void onPause();

	void onStop2();
}

package unnamed;

/**
 * Callback delivering a changed float value together with a format string.
 */
public interface ValueListener {
	void onValueChanged(float value, String format);
}

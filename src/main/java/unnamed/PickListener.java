/*
 * Callback delivering a picked format string together with a day number.
 */
package unnamed;

public interface PickListener {
	void onPicked(String format, int day);
}

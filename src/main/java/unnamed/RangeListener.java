/*
 * Callback reporting a new range as a start index and an end index.
 */
package unnamed;

public interface RangeListener {
	void onRangeChanged(int startIndex, int endIndex);
}

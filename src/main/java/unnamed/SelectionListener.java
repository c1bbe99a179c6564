/*
 * Callback for choosing an item by index and for resetting the selection.
 */
package unnamed;

public interface SelectionListener {
	void onSelect(int index);
	void onReset();
}

/*
 * Callback for a show event and for selecting an item by index.
 */
package unnamed;

public interface VisibilityListener {
	public void onShow();

	public void onIndexSelected(int index);
}

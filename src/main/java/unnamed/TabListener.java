/*
 * Callback giving the position of a tab when it is selected.
 */
package unnamed;

public interface TabListener {
	public void onTabSelected(int positon);
}

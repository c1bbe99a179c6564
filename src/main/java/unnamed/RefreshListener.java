/*
 * Callback with a single no-argument method, onRefresh, returning nothing.
 */
package unnamed;

public interface RefreshListener {
	void onRefresh();
}

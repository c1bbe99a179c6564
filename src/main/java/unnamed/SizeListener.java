/*
 * Callback reporting new width and height values after a size change.
 */
package unnamed;

public interface SizeListener {
	public void onSizeChanged(int width, int height);
}

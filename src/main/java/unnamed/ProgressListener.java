/*
 * Callback reporting a single integer progress value as it changes.
 */
package unnamed;

public interface ProgressListener {
	void onProgress(int progress);
}

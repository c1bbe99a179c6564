/*
 * Callback for a load that reports start, optional progress, failure and finish; onProgress does
 * nothing by default.
 */
package unnamed;

public abstract class LoadCallback  {

    public abstract void onStart();

    public void onProgress(int progress, int total) {

    }

    public abstract void onError(int errorId, String errorMsg, Throwable throwable);

    public abstract void onFinish();

}

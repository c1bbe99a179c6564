/*
 * Extends the load callback with a final integer result and message.
 */
package unnamed;

public abstract class ResultCallback extends LoadCallback {
    public abstract void onResult(int result, String msg);
}

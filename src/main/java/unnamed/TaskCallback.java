/*
 * Task lifecycle callback covering start, integer progress, a text-reading hook and finish.
 */
package unnamed;

public interface TaskCallback {

    public void onStart();

    public void onProgress(final int current);

    public String readText(String src);

    public void onFinish();

}

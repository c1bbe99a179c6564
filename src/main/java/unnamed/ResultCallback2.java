/*
 * Start and result callback in which onResult takes the string first, then the code.
 */
package unnamed;

public interface ResultCallback2 {
    void onStart();
    void onResult(String result, int code);
}

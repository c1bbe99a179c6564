/*
 * Callback carrying a success flag and a message, plus a dismiss notice.
 */
package unnamed;

public interface DialogCallback {
    void onResult(boolean isSucces,String msg);
    void dismiss();
}

/*
 * One callback, onLogout, with no arguments and no result.
 */
package unnamed;

public interface LogOutListener {
    void onLogout();
}

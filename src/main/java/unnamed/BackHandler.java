/*
 * One callback method, onBackPressed, with no arguments and no result.
 */
package unnamed;

public interface BackHandler {
    void onBackPressed();
}

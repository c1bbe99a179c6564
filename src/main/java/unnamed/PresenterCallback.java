/*
 * One callback, onActiveChanged; BasePresenter.setActive forwards each call to it.
 */
package unnamed;

public interface PresenterCallback {
    void onActiveChanged(boolean active);
}

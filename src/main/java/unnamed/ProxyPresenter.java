/*
 * A presenter that also forwards each active-state change to its view, which must be a PlayerView
 * or the cast throws ClassCastException.
 */
package unnamed;

import android.content.Context;

public class ProxyPresenter extends BasePresenter {


    public ProxyPresenter(Context context, PresenterConfig presenterConfig, PresenterCallback mCallback) {
        super(context,presenterConfig,mCallback);

    }

    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
        ((PlayerView) getView()).setActive(isActive);
    }
}

package unnamed;

import android.content.Context;

/**
 * Holds a presenter's view and reports each change of whether it is active to the callback.
 */
public class BasePresenter {
    protected final Context context;
    private final PresenterConfig config;
    private final PresenterCallback callback;

    public BasePresenter(Context context, PresenterConfig config, PresenterCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public void setActive(boolean isActive) {
        if (callback != null) {
            callback.onActiveChanged(isActive);
        }
    }

    public Object getView() {
        return config.getView();
    }
}

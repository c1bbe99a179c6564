package unnamed;

import android.content.Context;

/**
 * Holds a presenter's view and whether it is active, and reports each change to the callback.
 */
public class BasePresenter {
    protected final Context context;
    private final PresenterConfig config;
    private final PresenterCallback callback;
    private boolean active;

    public BasePresenter(Context context, PresenterConfig config, PresenterCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public void setActive(boolean isActive) {
        active = isActive;
        if (callback != null) {
            callback.onActiveChanged(isActive);
        }
    }

    public boolean isActive() {
        return active;
    }

    public Object getView() {
        return config.getView();
    }
}

package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection to the app index for one screen; connect in onStart, disconnect in onStop.
 */
public class AppIndexClient {
    private final List<Object> apis;
    private boolean connected;
    AppAction currentAction;

    private AppIndexClient(List<Object> apis) {
        this.apis = apis;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
        currentAction = null;
    }

    public boolean isConnected() {
        return connected;
    }

    boolean hasApi(Object api) {
        return apis.contains(api);
    }

    public static class Builder {
        private final List<Object> apis = new ArrayList<>();

        public Builder(Activity activity) {
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        public AppIndexClient build() {
            return new AppIndexClient(apis);
        }
    }
}

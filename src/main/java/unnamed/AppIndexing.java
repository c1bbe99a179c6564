package unnamed;

/**
 * The app index: a connected client that was built with API records the action the user is in
 * between start and end. No index service is reachable here, so nothing leaves the app.
 */
public class AppIndexing {
    public static final Object API = new Object();
    public static final IndexApi indexApi = new IndexApi();

    public static class IndexApi {

        public boolean start(AppIndexClient client, AppAction action) {
            if (!client.isConnected() || !client.hasApi(API)) {
                return false;
            }
            client.currentAction = action;
            return true;
        }

        public boolean end(AppIndexClient client, AppAction action) {
            if (!client.isConnected() || client.currentAction == null) {
                return false;
            }
            client.currentAction = null;
            return true;
        }
    }
}

// Stand-in for the outside app-indexing SDK's entry point (no index service here): starting and ending an action send nothing.
package unnamed;

public class AppIndexing {
    public static final Object API = new Object();
    public static final IndexApi indexApi = new IndexApi();

    public static class IndexApi {

        public void start(AppIndexClient client, AppAction action) {
        }

        public void end(AppIndexClient client, AppAction action) {
        }
    }
}

// Stand-in for the outside app-indexing SDK's user action on a page (e.g. http://schema.org/ViewAction); nothing reads it here.
package unnamed;

public class AppAction {

    public static class Builder {

        public Builder(String type) {
        }

        public Builder setObject(AppThing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public AppAction build() {
            return new AppAction();
        }
    }
}

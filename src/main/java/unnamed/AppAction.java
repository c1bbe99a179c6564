package unnamed;

/**
 * A user action on a page (e.g. http://schema.org/ViewAction) for the app index.
 */
public class AppAction {
    private final String type;
    private final AppThing object;
    private final String actionStatus;

    private AppAction(String type, AppThing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    public String getType() {
        return type;
    }

    public AppThing getObject() {
        return object;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public static class Builder {
        private final String type;
        private AppThing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(AppThing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public AppAction build() {
            return new AppAction(type, object, actionStatus);
        }
    }
}

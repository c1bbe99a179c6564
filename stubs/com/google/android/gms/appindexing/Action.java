// Stand-in for the outside app-indexing SDK's user action on a page (e.g. http://schema.org/ViewAction); nothing reads it here.
package com.google.android.gms.appindexing;

public class Action {

    public static class Builder {

        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}

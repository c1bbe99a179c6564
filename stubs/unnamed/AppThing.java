// Stand-in for the outside app-indexing SDK's page description (a name and its url); nothing reads it here.
package unnamed;

import android.net.Uri;

public class AppThing {

    public static class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public AppThing build() {
            return new AppThing();
        }
    }
}

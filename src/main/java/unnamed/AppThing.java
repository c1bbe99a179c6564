package unnamed;

import android.net.Uri;

/**
 * The page an app-index action is about: a name and its url.
 */
public class AppThing {
    private final String name;
    private final Uri url;

    private AppThing(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public Uri getUrl() {
        return url;
    }

    public static class Builder {
        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public AppThing build() {
            return new AppThing(name, url);
        }
    }
}

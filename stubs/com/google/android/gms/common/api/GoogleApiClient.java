// Stand-in for the outside app-indexing SDK's client (no index service here): connecting and disconnecting do nothing.
package com.google.android.gms.common.api;

import android.app.Activity;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {

        public Builder(Activity activity) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}

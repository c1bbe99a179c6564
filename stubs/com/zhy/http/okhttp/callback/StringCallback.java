// Working replacement for okhttputils' StringCallback: hands the response body as text to onResponse(Call, String).
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback extends Callback {

    @Override
    public Object parseNetworkResponse(Response response) throws IOException {
        return response.body().string();
    }

    /** Callers override either this form or onResponse(Call, String); this one forwards to the other. */
    @Override
    public void onResponse(Call call, Object response) {
        onResponse(call, (String) response);
    }

    public void onResponse(Call call, String response) {
    }
}

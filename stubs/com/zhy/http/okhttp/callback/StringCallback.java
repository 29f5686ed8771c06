// Stand-in for okhttputils' StringCallback (com.zhy:okhttputils): the response body as a string.
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    /** A non-2xx response is an error. */
    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected HTTP code " + response.code());
        }
        return response.body().string();
    }
}

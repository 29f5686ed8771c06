// Stand-in for okhttputils' OkHttpUtils (com.zhy:okhttputils, not served by the registry): keeps the
// shared okhttp3 client and starts GET and POST request builders.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    /** Sets the client every later request uses. */
    public static synchronized void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The client from initClient, or a default client when initClient was never called. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}

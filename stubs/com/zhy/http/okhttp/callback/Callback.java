// Stand-in for okhttputils' Callback (com.zhy:okhttputils): turns a response into a result on
// okhttp's thread, then receives the result or the error on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on okhttp's thread for every response received, whatever its status code. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** The call failed or parseNetworkResponse threw. Main thread. */
    public abstract void onError(Call call, Exception e, int id);

    /** The value parseNetworkResponse returned. Main thread. */
    public abstract void onResponse(T response, int id);
}

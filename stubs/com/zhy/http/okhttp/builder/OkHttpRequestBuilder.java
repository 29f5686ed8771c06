// Stand-in for okhttputils' request builder base (com.zhy:okhttputils): the URL and the parameters
// shared by GET and POST builders.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    /** Kept in the order added; a repeated key replaces the earlier value. */
    protected final Map<String, String> params = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return self();
    }

    /** A null value is sent as an empty string. */
    public T addParams(String key, String val) {
        params.put(key, val == null ? "" : val);
        return self();
    }

    /** Throws IllegalArgumentException when the URL is not an http or https URL. */
    public abstract RequestCall build();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}

/*
 * Stand-in for the lock maker's SDK (not served by any registry): form posts over okhttp.
 */
package com.ttlock.bl.sdk.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRequest {
    private static final OkHttpClient client = new OkHttpClient();

    /** Posts the params as a form and returns the response body; empty when the post fails. */
    public static String sendPost(String url, Map<?, ?> params) {
        FormBody.Builder form = new FormBody.Builder();
        params.forEach((key, value) -> {
            if (value != null) {
                form.add(String.valueOf(key), String.valueOf(value));
            }
        });
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : "";
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}

/*
 * Replacement for the performance-monitoring wrapper of OkHttp, which the registry does not serve.
 * It measures nothing: it executes the call and returns its response.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}

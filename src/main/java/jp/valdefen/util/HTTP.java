package jp.valdefen.util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.valdefen.config.Config;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HTTP {
    /**
     * Name of the cookie that carries the game server's session id.
     */
    private static final String SESSION_COOKIE = "sid";
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The cookies that identify the player's session to the game server.
     */
    public static List<String> createCookies(Config config) {
        List<String> cookies = new ArrayList<>();
        cookies.add(SESSION_COOKIE + "=" + config.getSession().getSid());
        return cookies;
    }

    /**
     * Sends postData as a form POST with the cookies. Returns the body of a 2xx answer, and null
     * for any other answer or when the request fails.
     */
    public static String post(String url, Map<String, String> postData, List<String> cookies) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : postData.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder()
                .url(url)
                .header("Cookie", TextUtils.join("; ", cookies))
                .post(form.build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }
}

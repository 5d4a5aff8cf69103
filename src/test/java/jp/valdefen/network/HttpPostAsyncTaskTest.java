/*
 * Posts forms through HttpPostAsyncTask to a local DepositServer and turns each listener callback
 * into a string through a CompletableFuture. A success reads as "body " plus the response, and any
 * failure reads as "error". It also checks that the session cookie is built from the SESSION_ID
 * preference.
 */
package jp.valdefen.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import depositserver.DepositServer;
import jp.valdefen.config.Config;
import jp.valdefen.util.HTTP;

@RunWith(RobolectricTestRunner.class)
public class HttpPostAsyncTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A form whose signedData holds an order id, which the ack endpoint answers with a JSON code.
     */
    private final Map<String, String> deposit = Map.of("signedData", "{\"orderId\":\"GPA.7\"}");
    private DepositServer server;

    @Before
    public void startServer() throws Exception {
        server = new DepositServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bothConstructorsPostAndTheListenerGetsTheBody() throws Exception {
        String url = server.getBaseUrl() + "/deposit/ack";
        // The two constructors get different codes back: 100 without cookies and 101 with the
        // session cookie.
        assertEquals("body {\"code\":100}", answer(new HttpPostAsyncTask(context, url, deposit)));
        assertEquals("body {\"code\":101}", answer(new HttpPostAsyncTask(context, url, deposit, List.of("sid=s1"))));
    }

    @Test
    public void refusedOrUnreachablePostsReachOnReceiveError() throws Exception {
        String url = server.getBaseUrl() + "/deposit/ack";
        // A form without signedData is refused and goes to onReceiveError, and so does a post made
        // after the server has stopped.
        assertEquals("error", answer(new HttpPostAsyncTask(context, url, Map.of("uid", "1"))));
        server.stop();
        assertEquals("error", answer(new HttpPostAsyncTask(context, url, deposit)));
    }

    @Test
    public void cookiesCarryTheSessionId() {
        Config config = new Config(context);
        // With no saved session, the cookie is sid with an empty value.
        assertEquals(List.of("sid="), HTTP.createCookies(config));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SESSION_ID", "s1").commit();
        assertEquals(List.of("sid=s1"), HTTP.createCookies(config));
    }

    private static String answer(HttpPostAsyncTask task) throws Exception {
        // Completed by whichever callback fires first; a second complete would be ignored.
        CompletableFuture<String> answer = new CompletableFuture<>();
        task.setListener(new HttpRequestListener() {
            @Override
            public void onReceiveResponse(String response) {
                answer.complete("body " + response);
            }

            @Override
            public void onReceiveError(Exception e) {
                answer.complete("error");
            }
        });
        task.execute();
        // Waits at most ten seconds; if no callback comes, the test ends with a TimeoutException.
        return answer.get(10, TimeUnit.SECONDS);
    }
}

/*
 * Sends postData as a POST to url off the calling thread and passes the response body, or a
 * failure, to an HttpRequestListener. Cookies come from the caller or are built from Config by
 * HTTP.createCookies. The listener is read when the task runs, so set it before execute. Callbacks
 * arrive on the executor's thread.
 */
package jp.valdefen.network;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.valdefen.config.Config;
import jp.valdefen.util.HTTP;

public class HttpPostAsyncTask {

    private String url;
    private Map<String,String> postData;
    private List<String> cookies;
    private HttpRequestListener listener;
    private int tag;
    

    public HttpPostAsyncTask(Context context, String url, Map<String,String> postData) {
        this.url = url;
        this.postData = postData;
        Config config = new Config(context);
        this.cookies = HTTP.createCookies(config);
    }

    public HttpPostAsyncTask(Context context, String url, Map<String,String> postData, List<String> cookies) {
        this.url = url;
        this.postData = postData;
        this.cookies = cookies;
    }

    public void execute() {
        // Each call gets a new single-thread executor. The shutdown below lets the queued task
        // finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable(){
            @Override
            public void run() {
                String res = HTTP.post(url, postData, cookies);
                // A null result from HTTP.post is the only failure signal, and the exception
                // passed on carries no message.
                if (res == null){
                    if (listener != null) {
                        listener.onReceiveError(new Exception());
                    }
                } else {
                    if (listener != null) {
                        listener.onReceiveResponse(res);
                    }
                }
            }
        });
        executor.shutdown();
    }

    public int getTag() {
        return this.tag;
    }

    public void setListener(HttpRequestListener listener) {
        this.listener = listener;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}

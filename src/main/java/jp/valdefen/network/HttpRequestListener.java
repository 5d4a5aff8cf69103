/*
 * A callback for an HTTP request: its response text or its exception.
 */
package jp.valdefen.network;

public interface HttpRequestListener {
    void onReceiveResponse(String response);

    void onReceiveError(Exception e);
}

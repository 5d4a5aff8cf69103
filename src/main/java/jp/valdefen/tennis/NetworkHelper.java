package jp.valdefen.tennis;

/**
 * The game server's deposit URLs. The base address is the system property SERVER_URL_PROPERTY,
 * read on each call; its default names no real host.
 */
public class NetworkHelper {
    public static final String SERVER_URL_PROPERTY = "jp.valdefen.tennis.server";
    private static final String DEFAULT_SERVER_URL = "https://game-server.invalid";

    public static String getUrlForDepositWithAck() {
        return serverUrl() + "/deposit/ack";
    }

    public static String getUrlForPromotion() {
        return serverUrl() + "/deposit/promotion";
    }

    public static String getUrlForPoint() {
        return serverUrl() + "/deposit/point";
    }

    private static String serverUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }
}

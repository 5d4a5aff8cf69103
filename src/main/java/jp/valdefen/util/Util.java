package jp.valdefen.util;

import android.util.Log;

public class Util {
    private static final String TAG = "tennis";

    /**
     * Writes one debug log line. A null tag is logged under the app's own tag.
     */
    public static void dLog(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, msg);
    }
}

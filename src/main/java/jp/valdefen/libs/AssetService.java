/*
 * Android service that writes each entry of the asset folder named by the "asset" extra to the log
 * under its own tag, or one line when listing fails.
 */
package jp.valdefen.libs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

import jp.valdefen.util.Util;

/**
 * Lists the app's asset folder named by the "asset" extra into the log, then stops itself.
 */
public class AssetService extends Service {
    private static final String TAG = "AssetService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String asset = intent.getStringExtra("asset");
        try {
            for (String name : getAssets().list(asset)) {
                Util.dLog(TAG, asset + "/" + name);
            }
        } catch (IOException e) {
            Util.dLog(TAG, "cannot list " + asset + ": " + e.getMessage());
        }
        // The service stops itself only if no newer start has arrived. START_NOT_STICKY keeps the
        // system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Unity launcher activity. onCreate sets AppConsts.appContext and then initialises the static
 * helpers that Unity's scripts call, and onDestroy tears down billing. While the activity is in
 * front and screen-lock mode is off, it holds a bright-screen wake lock, taking it in onResume and
 * letting it go in onPause.
 */
package jp.valdefen.tennis;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import jp.valdefen.config.Config;
import jp.valdefen.libs.billing.BillingHelper;

/**
 * The launcher activity. It shows the Unity player and wires the static bridges that Unity's
 * scripts call.
 */
public class StartActivity extends UnityPlayerActivity {
    private static final String TAG = "StartActivity";
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConsts.appContext = getApplicationContext();
        AppHelper.init(this);
        AppHelper.setConfig(getConfig());
        KumaApiHelper.init(this);
        KumaInstallChecker.Init(this);
        CheatAppsChecker.init(this);
        // A billing failure is logged and swallowed, so the remaining startup and the Unity player
        // are unaffected.
        try {
            BillingHelper.Init(this);
        } catch (Exception e) {
            Log.e(TAG, "BillingHelper.Init failed", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen-lock mode off keeps the screen awake while the game is in front; onPause has
        // already let the lock go.
        if (!getConfig().getScreenLockMode()) {
            AcquireWakeLock();
        }
    }

    @Override
    protected void onPause() {
        ReleaseWakeLock();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BillingHelper.destroy();
        super.onDestroy();
    }

    public Config getConfig() {
        // The cast needs ValdefenApplication to be the app's Application class, or it throws
        // ClassCastException. The Config returned is the one built in its onCreate.
        return ((ValdefenApplication) getApplication()).getConfig();
    }

    public void AcquireWakeLock() {
        // The lock is created once and reused on every later resume.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tennis:screen");
            // Without reference counting, repeated acquires do not stack, and one release frees
            // the lock.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public void ReleaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
}

package jp.valdefen.tennis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.valdefen.config.Config;

/**
 * Saves the referrer that the store broadcasts with the install, for
 * AppHelper.GetInstallReferrerAtInstall.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new Config(context).setReferrerAtInstalled(intent.getStringExtra("referrer"));
    }
}

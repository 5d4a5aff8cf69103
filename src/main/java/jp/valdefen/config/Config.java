/*
 * Keeps the app's settings in the default SharedPreferences of the application context. These are
 * the screen-lock mode, whether the ad view is on, the install referrer and the game-server
 * session id, and each is read with its own default. It also reads the app's version code from the
 * package manager.
 */
package jp.valdefen.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class Config {
    private static final String KEY_SCREEN_LOCK_MODE = "SCREEN_LOCK_MODE";
    private static final String KEY_ENABLE_AD_VIEW = "ENABLE_AD_VIEW";
    private static final String KEY_REFERRER_AT_INSTALLED = "REFERRER_AT_INSTALLED";
    private static final String KEY_SESSION_ID = "SESSION_ID";

    private final Context context;
    private final SharedPreferences pref;

    public Config(Context context) {
        // Holding the application context means a Config built from an activity does not keep that
        // activity referenced.
        this.context = context.getApplicationContext();
        this.pref = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean getScreenLockMode() {
        return pref.getBoolean(KEY_SCREEN_LOCK_MODE, false);
    }

    public void setScreenLockMode(boolean mode) {
        // apply() writes to disk in the background, but the new value is seen at once by later
        // getters on the same preferences.
        pref.edit().putBoolean(KEY_SCREEN_LOCK_MODE, mode).apply();
    }

    public boolean getEnableAdView() {
        // The ad view counts as enabled when the key was never saved.
        return pref.getBoolean(KEY_ENABLE_AD_VIEW, true);
    }

    /**
     * The referrer that came with the install, or "" when none was saved.
     */
    public String getReferrerAtInstalled() {
        return pref.getString(KEY_REFERRER_AT_INSTALLED, "");
    }

    public void setReferrerAtInstalled(String referrer) {
        pref.edit().putString(KEY_REFERRER_AT_INSTALLED, referrer).apply();
    }

    public Session getSession() {
        // Config itself never writes SESSION_ID, so the Session carries "" until something else
        // stores it.
        return new Session(pref.getString(KEY_SESSION_ID, ""));
    }

    /**
     * The app's version code, or 0 when the package cannot be read.
     */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            // A package that cannot be found gives 0, not an exception.
            return 0;
        }
    }

    /**
     * The player's session on the game server.
     */
    public static class Session {
        private final String sid;

        Session(String sid) {
            this.sid = sid;
        }

        public String getSid() {
            return sid;
        }
    }
}

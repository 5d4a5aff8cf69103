/*
 * Application class that builds one Config in onCreate. getConfig returns null before that runs.
 */
package jp.valdefen.tennis;

import android.app.Application;

import jp.valdefen.config.Config;

public class ValdefenApplication extends Application {
    private Config config;

    @Override
    public void onCreate() {
        super.onCreate();
        config = new Config(this);
    }

    public Config getConfig() {
        return config;
    }
}

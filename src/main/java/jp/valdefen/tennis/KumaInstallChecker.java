/*
 * Detects whether a companion app, matched by one exact package name, is installed among
 * non-system apps, and opens that app's activity or its store page. All three methods need the
 * Context set by Init; with none they return false or do nothing.
 */
package jp.valdefen.tennis;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class KumaInstallChecker {
    private static final String ktbPackageName  = "jp.valdefen.ktbnews";
    private static final String ktbActivityName = "jp.valdefen.ktbnews.KtbNewsTabActivity";

    private static Context context = null;

    public static boolean checkInstallKumaHome() {
        boolean hasKtbHomeApp = false;
        if ( context != null ) {
            PackageManager pmg = context.getPackageManager();
            List<ApplicationInfo> list = pmg.getInstalledApplications(PackageManager.GET_META_DATA);
            for(ApplicationInfo info : list) {
                // System apps are skipped, so a copy preinstalled as a system app is not counted.
                if( (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) continue;
                if( ktbPackageName.equals(info.packageName) ) {
                    hasKtbHomeApp = true;
                    break;
                }
            }
        }
        Log.d("KumaInstallChecker","Has KtBHome App = " + hasKtbHomeApp);
        return hasKtbHomeApp;
    }

    public static void launchKumaHomeApp() {
        if ( context != null ) {
            Intent intent = new Intent();
            // The target is an explicit component, so check checkInstallKumaHome first; starting
            // it when the app is absent throws ActivityNotFoundException.
            intent.setClassName(ktbPackageName, ktbActivityName);
            context.startActivity(intent);
        }
    }

    public static void launchKumaHomeMarket() {
        if ( context != null ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ktbPackageName));
            context.startActivity(intent);
        }
    }

    public static void Init(Context c) {
        context = c;
    }
}

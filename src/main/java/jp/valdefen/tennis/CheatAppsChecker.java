/*
 * Scans the device for root access, memory or device-spoofing tools, and a BlueStacks emulator,
 * folding each finding into one int of bit flags. checkRooted runs the three probes, and each
 * probe that finds something records a short label through log, so a readable reason list builds
 * up beside the flags. The Context and the label list are static and shared: init must run first
 * for the installed-package checks to work, and it is also the only place the list is cleared.
 */
package jp.valdefen.tennis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class CheatAppsChecker {
    private static String TAG = "AppsChecker";
    private static Context context = null;

    /**
     * Low bits mark individual tools and the top bits mark device conditions, so one int can carry
     * several findings at once.
     */
    public static final int MASK_HAS_SUPERUSER  = 0x0001;
    public static final int MASK_HAS_DEVICEFAKER= 0x0002;
    public static final int MASK_HAS_MEMSPECTOR = 0x0004;
    public static final int MASK_HAS_GAMECIH    = 0x0008;

    public static final int MASK_ON_BLUESTACKS = 0x20000000;
    /**
     * This is the sign bit, so any result with it set is a negative int; test it with a mask, not
     * with a greater-than-zero check.
     */
    public static final int MASK_ROOTED        = 0x80000000;
    public static final int MASK_JAILBROKEN    = 0x40000000;

    private static boolean isDebuggable = false;
    private static String detectList = "";

    /**
     * Runs all three probes without stopping early, e.g. a rooted BlueStacks with GameCIH
     * installed gives 0x80000000 | 0x20000000 | 0x0008 = 0xA0000008.
     */
    public static int checkRooted() {
        int detect = 0;
        if(isDeviceRooted()) detect |= MASK_ROOTED;
        detect |= isInstalledTools();
        if(isRunningOnBlueStacks()) detect |= MASK_ON_BLUESTACKS;

        return detect;
    }

    /**
     * Tries build tags, then known su files, then user-installed superuser packages, and returns
     * on the first hit, so only that one label is recorded.
     */
    public static boolean isDeviceRooted() {
        // build
        String build = Build.TAGS;
        if (build != null && build.contains("test-keys")) {
            log("build-tag");
            return true;
        }
        // apk
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                log("Superuser.apk");
                return true;
            }
            file = new File("/system/app/SuperUser.apk");
            if (file.exists()) {
                log("SuperUser.apk");
                return true;
            }
            file = new File("/system/bin/su");
            if(file.exists()) {
                log("bin/su");
                return true;
            }
            file = new File("/system/xbin/su");
            if(file.exists()) {
                log("xbin/su");
                return true;
            }
        } catch (Exception e) {
        }
        // other apps
        if ( context != null ) {
            PackageManager pmg = context.getPackageManager();
            List<ApplicationInfo> list = pmg.getInstalledApplications(PackageManager.GET_META_DATA);
            for(ApplicationInfo info : list) {
                if( (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM){
                    continue;
                }
                if(info.packageName.startsWith("eu.chainfire.supersu")){
                    log("SuperSU");
                    return true;
                }
                if(info.packageName.startsWith("com.noshufou.android.su")){
                    log("Superuser");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike isDeviceRooted, it keeps scanning after a match, so one call can set several tool
     * bits and add several labels; with no Context it returns 0.
     */
    public static int isInstalledTools() {
        int detect = 0;
        if ( context == null )  return detect;
        PackageManager pmg = context.getPackageManager();
        List<ApplicationInfo> list = pmg.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo info : list) {

            if( (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM){
                continue;
            }
            if(info.packageName.startsWith("com.hexview.android.memspector")){
                log("Memspector");
                detect |= MASK_HAS_MEMSPECTOR;
            }
            if(info.packageName.startsWith("com.cih.game_cih")){
                log("GameCIH");
                detect |= MASK_HAS_GAMECIH;
            }
            if(info.packageName.startsWith("jp.kbc.ma34.devicefaker")){
                log("DeviceFaker");
                detect |= MASK_HAS_DEVICEFAKER;
            }
        }
        return detect;
    }

    public static boolean isRunningOnBlueStacks() {
        boolean ret = false;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/modules"));
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    int i = line.indexOf(' ');
                    // A /proc/modules line starts with the module name up to its first space;
                    // lines with no space are skipped, and any read error leaves the result false.
                    if ((i != -1) && (line.substring(0,i).startsWith("bst"))){
                        ret = true;
                        log("BlueStacks");
                        break;
                    }
                }
            } catch (Exception ex) {
            } finally {
                bufferedReader.close();
            }
        } catch (IOException e) {
        }
        return ret;
    }

    private static void log(String msg) {
        if ( isDebuggable ) Log.i(TAG, msg);
        // The label is recorded whether or not it is also written to the system log.
        addList(msg);
    }

    private static void addList(String msg) {
        // Each label ends with a comma, e.g. "bin/su,BlueStacks,"; repeated checks append again,
        // so labels repeat until init clears them.
        detectList += (msg + ",");
    }
    public static String getDetectedList() {
        return detectList;
    }

    public static void init(Context c) {
        context = c;
        detectList = "";
    }
}

/*
 * Bridges native Android features and the Unity game: it shows dialogs, sends messages to a fixed
 * Unity object, builds an encrypted per-device identifier, and opens store or web pages. Every
 * method except UnitySendMessage goes through the static activity, so init must be called first or
 * they fail with a NullPointerException.
 */
package jp.valdefen.tennis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import jp.valdefen.util.Crypto;

// API登録のための情報取得クラス
// タイトルごとのアプリID、
// ライトゲームフレーム内通知処理用のゲームオブジェクト名称など
public class KumaApiHelper {
    public static final String TAG = "KumaApiHelper";

    public final static String APP_ID = "5";
    // Unity側へメッセージを送るゲームオブジェクト名
    public final static String UNITY_GAME_OBJECT = "Menu_Friend";

    private static StartActivity activity;

    public static void init(StartActivity activity) {
        KumaApiHelper.activity = activity;
    }

    //---------------------------------------------------------------------------------------
    // AndroidとUnityのパイプライン系
    //---------------------------------------------------------------------------------------
    public static void ShowMessageDialog(final String Message, final String PositiveButtonCaption) {
        // Dialogs must be built and shown on the UI thread, so the work is posted there and the
        // method returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.invite_title);
                builder.setMessage(Message);
                // A null listener means the button only dismisses the dialog.
                builder.setPositiveButton(PositiveButtonCaption, null);
                builder.create().show();
            }
        });
    }

    //---------------------------------------------------------------------------------------
    // KumaApi用
    //---------------------------------------------------------------------------------------

    // unityへコールバック
    public static void UnitySendMessage(final String methodName, final String message) {
        // methodName must name a method on the Menu_Friend object in the running Unity scene for
        // the message to be received.
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, methodName, message);
    }

    public static String getUniqueId() {
        final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String id = "";
        if (tm == null) {
            return id;
        }
        // Only null moves on to the next source; an empty string returned by one of these calls is
        // used as is.
        String deviceId = tm.getDeviceId();
        if (deviceId == null) {
            // シムカードの識別コード
            deviceId = tm.getSimSerialNumber();
        }
        if (deviceId == null) {
            // 加入者の加入者識別コード
            deviceId = tm.getSubscriberId();
        }
        if (deviceId == null) {
            // 電話番号
            deviceId = tm.getLine1Number();
        }
        if (deviceId == null) {
            deviceId = getDeviceIdFromUUID();
        }
        try {
            // The id is Crypto.encrypt of "5:" followed by Crypto.encryptMD5 of the device id plus
            // a fixed suffix; if either throws, the stack trace is printed and an empty string is
            // returned.
            id = Crypto.encrypt(APP_ID + ":" + Crypto.encryptMD5(deviceId + ":YOUR_UNIQUE_ID_SALT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private static String getDeviceIdFromUUID() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // The generated id is saved in default shared preferences, so later calls return the same
        // value until app data is cleared; commit writes it before returning.
        String deviceId = pref.getString("KUMA_API_DEVICE_ID_UUID", "");
        if (deviceId.length() == 0) {
            String guestSeed = Crypto.getGuestSeed();
            deviceId = UUID.randomUUID().toString() + guestSeed;
            pref.edit().putString("KUMA_API_DEVICE_ID_UUID", deviceId).commit();
        }
        return deviceId;
    }

    // marketへ飛ばす
    public static void GoGooglePlayMyself() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())); // アプリID
        // If no installed app handles market: links, startActivity throws
        // ActivityNotFoundException to the caller.
        activity.startActivity(intent);
    }

    // URLを外部アプリで開く
    public static void OpenURL(String url) {
        // Parse and launch errors, including no app for the URL, are swallowed, so a bad URL
        // simply does nothing.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {}

    }
}

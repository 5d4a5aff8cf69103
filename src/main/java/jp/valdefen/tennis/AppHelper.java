/*
 * Static bridge that the game engine calls into for Android work: settings stored in Config, quit
 * and invitation dialogs, browser intents, an installed-package check, the clipboard,
 * keep-screen-on flags, the in-app review flow and removal of an old cache directory. All state is
 * static and shared. init stores the StartActivity and reads the version name, and setConfig
 * stores the Config; most methods dereference one of these, so both must run first. Dialog and
 * window work is posted with runOnUiThread, so it runs on the main thread whichever thread calls
 * in. Parsing the install referrer decides whether to open an affiliate page in the browser, at
 * most once.
 */
package jp.valdefen.tennis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import jp.valdefen.adid.AdidHelper;
import jp.valdefen.config.Config;
import jp.valdefen.libs.AssetService;
import jp.valdefen.util.Util;

public class AppHelper {
    /**
     * Set by init. Nearly every method reads it and throws NullPointerException while it is still
     * null.
     */
    public static StartActivity activity;
	
	private static String version;
	private static Config config;
	private static boolean shopMode;
	private static Handler handler;
	/**
	 * Guards against stacking dialogs. The flag is set before the dialog is posted, so a repeat
	 * call made before the dialog appears returns at once. Every way of closing the dialog clears
	 * the flag again.
	 */
	private static boolean isShowingDialog;
	public static boolean isQuitDialogOpened;
	/**
	 * SharedPreferences key that records that the affiliate browser was already opened, so
	 * BootAffiliateBrowser acts at most once.
	 */
	private static final String ALREADY_REFERRER_SENT = "ALREADY_REFERRER_SENT";
    public static int soundResume;
    
	public static void init(Activity context) {
	    // Throws ClassCastException if context is not a StartActivity.
	    activity = (StartActivity)context;
		
		// version stays empty if the package lookup below fails.
		version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
		}
		
		handler = new Handler(Looper.getMainLooper());
	}
	
	public static void setConfig(Config config){
		AppHelper.config = config;
	}

    public static String getScreenLockMode() {
    	// Returns the strings "true" and "false", the same form that setScreenLockMode parses.
    	return config.getScreenLockMode() ? "true" : "false";
    }
    
	public static String getApplicationBootTime() {
		return "";
	}
    
	public static int isAdsRemoved() {
		// Returns 1 when the ad view is disabled in config and 0 when it is enabled.
		return !config.getEnableAdView() ? 1 : 0;
	}
	
	public static void setScreenLockMode(String mode) {
		// Only the exact string "true" turns lock mode on. "TRUE" or any other value turns it off,
		// and null throws.
		boolean screenLockMode = mode.equals("true");
		
		config.setScreenLockMode(screenLockMode);
		
		// After the choice is saved to config, lock mode on releases the activity's wake lock and
		// lock mode off acquires it.
		if(screenLockMode){
			activity.ReleaseWakeLock();
		}else{
			activity.AcquireWakeLock();
		}
    }
	
	public static int getPurchaseType() {
		return 0;
	}

	public static void quit(){
		if(isQuitDialogOpened) {
			return;
		}else{
			isQuitDialogOpened = true;
		}
		// Captured so the dialog uses the activity that was current at call time, even if init
		// replaces it later.
		final StartActivity self = activity;

		self.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(self);
				dialog.setTitle(self.getString(R.string.dialog_title_quit_fullname));
				dialog.setMessage(self.getString(R.string.dialog_message_quit));
				dialog.setPositiveButton(self.getString(R.string.dialog_button_quit),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isQuitDialogOpened = false;
						// 終了処理
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				});

				dialog.setNegativeButton(self.getString(R.string.dialog_button_cancel),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.dLog(null, "Cancel");
						isQuitDialogOpened = false;
					}
				});

				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Util.dLog(null, "Back key Cancel");
						isQuitDialogOpened = false;
					}
				});
				// ダイアログを表示
				dialog.create().show();
			}
		});
	}
	
	public static void sendAdidWithUid(String uid, boolean isDebug) {
		// Maps isDebug onto AdidHelper's build mode and passes the Application rather than the
		// activity.
		AdidHelper.sendAdidWithUid(activity.getApplication(), uid, isDebug ? AdidHelper.BuildMode.DEBUG : AdidHelper.BuildMode.RELEASE);
	}
	
	/**
	 * This uses the same guard pattern as quit, with isShowingDialog. Each button handler and the
	 * back key clear the flag.
	 */
	public static void ShowInvitationCodeView(String Title, String Description, String ShowText) {
		if(isShowingDialog){
			return;
		} else {
			isShowingDialog = true;
		}
		final StartActivity self = activity;

		self.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditText editView = new EditText(self);
				editView.setText(ShowText);
				// A null key listener keeps the code selectable but not editable.
				editView.setKeyListener(null);
				AlertDialog.Builder dialog = new AlertDialog.Builder(self);
				dialog.setTitle(Title);
				dialog.setMessage(Description);
				dialog.setView(editView);
				dialog.setNegativeButton(
						R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isShowingDialog = false;
								return;
							}
						});
				dialog.setNeutralButton(
						R.string.dialog_button_copy,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ClipboardManager clipboard = (ClipboardManager) self
										.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText(
										"InvitationCode", ShowText);
								clipboard.setPrimaryClip(clip);
								isShowingDialog = false;
								Toast.makeText(
										self.getApplicationContext(),
										R.string.copy_to_clipboard,
										Toast.LENGTH_SHORT)
										.show();
							}
						});
				dialog.setPositiveButton(
						R.string.invite_mail_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_SEND);
								intent.setType("plain/text");
								intent.putExtra(Intent.EXTRA_SUBJECT,
										self.getString(R.string.invite_mail_title));
								intent.putExtra(
										Intent.EXTRA_TEXT,
										String.format(
												self.getString(R.string.invite_mail_body),
												ShowText));
								// Wrapped in a chooser so the user picks the sending app each
								// time.
								self.startActivity(Intent
										.createChooser(
												intent,
												"Mail"));
								isShowingDialog = false;
							}
						});
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isShowingDialog = false;
					}
				});
				final AlertDialog ad = dialog.create();
				// Touches outside the dialog no longer dismiss it. The back key still cancels it,
				// and onCancel clears the flag.
				ad.setCanceledOnTouchOutside(false);
				ad.show();
			}
		});
	}

	public static void PrepareKillProcess() {
		// Only notifies the PlayerStatus object in the engine. Nothing is closed here;
		// ProcessKillCommit does that.
		AppHelper.activity.mUnityPlayer.UnitySendMessage("PlayerStatus", "ApplicationTerminate", "");
	}
	
	public static void ProcessKillCommit() {
		// Finishes the activity and then kills the process, so code after this call does not run.
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static String getLocale() {
		// Returns the country part of the locale, such as "JP", not the language.
		String ret = activity.getResources().getConfiguration().locale.getCountry();
		Util.dLog("CLIENT LOCALE", ret);
		return ret;
	}
	
	public static boolean getShopMode() {
		return shopMode;
	}
	
	public static void setShopMode(boolean mode) {
		shopMode = mode;
	}
	
	public static int getSoundResume() {
		return soundResume;
	}
	
	public static String GetInstallReferrerAtInstall(){
		// Reads the referrer stored at install from the Application's Config, not from the Config
		// passed to setConfig.
		ValdefenApplication coplApp = (ValdefenApplication) activity.getApplicationContext();
		return coplApp.getConfig().getReferrerAtInstalled();
	}
	
	public static boolean CheckReferrerSendToAppBrowser() {
		String AppReferrerString = GetInstallReferrerAtInstall();
		Util.dLog("REFERRER - CHECKSTATE : ", AppReferrerString);
		// Parses the referrer as a query string of key=value pairs and URL-decodes both sides.
		// Only keys a, p and c are kept, a later duplicate overwrites an earlier one, and a pair
		// without '=' yields an empty value.
		String[] pairs = AppReferrerString.split("&");
		String media_id = "";
		String promo_id = "";
		String search_type = "";
		for (String pair : pairs) {
			String[] keyvalue = pair.split("=");
			try {
				String key = URLDecoder.decode(keyvalue[0], "UTF-8");
				String value = "";
				if(keyvalue.length > 1){
					value = URLDecoder.decode(keyvalue[1], "UTF-8");
					try {
						Integer.valueOf(value);			
					} catch (NumberFormatException e) {
					}
				}
				switch (key) {
				case "a": {
					media_id = value;
					break;
				}
				case "p": {
					promo_id = value;
					break;
				}
				case "c": {
					search_type = value;
					break;					
				}
				}
			} catch (UnsupportedEncodingException e) {
				;
			}
	    }
		String promotion_code  = media_id + ":" + promo_id + ":" + search_type;
		Util.dLog("UserManager", "SetPromotionCode " + promotion_code);
	 	
		// The c value picks the branch. "a=12&p=34&c=4100" gives 4100, which is in 4000..4999 and
		// opens the non-category page; c=6050 opens the category page. Any other number, a missing
		// c or a non-numeric c returns false without opening anything.
		try {
			int val = Integer.valueOf(search_type);			
			if(4000 <= val && val <= 4999){
			  return BootAffiliateBrowser(false);
			} else if(6000 <= val && val <= 6999){
			  return BootAffiliateBrowser(true);
			} else {
			  return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}
	public static boolean BootAffiliateBrowser(boolean Category)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// Once the flag is set, every later call returns false without opening a page.
		boolean isReferrerSent = pref.getBoolean(ALREADY_REFERRER_SENT, false);
		
		if(isReferrerSent) {
			return false;
		}
		
		String referrer = GetInstallReferrerAtInstall();
		String encodedReferrer = "";
		try {
			// Encoding keeps the referrer's '&' and '=' inside the single referrer parameter.
			encodedReferrer = URLEncoder.encode(referrer, "utf-8");
		} catch (UnsupportedEncodingException e) {
			;
		}
		String url = "";
		if(Category){
			url = "http://s.publisher.example/ad/" + "cnt2_tennis.php?referrer=" + encodedReferrer;
		}else{
			url = "http://s.publisher.example/ad/" + "cnt_tennis.php?referrer=" + encodedReferrer;
		}
		
		// The flag is written before the browser is launched, so a failed launch is not retried.
		// apply() saves it asynchronously.
		pref.edit().putBoolean(ALREADY_REFERRER_SENT, true).apply();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivityForResult(intent, 556677);
		return true;
	}
	
	/**
	 * Throws ActivityNotFoundException if no app handles the URL. BootBrowserIntent below does the
	 * same thing.
	 */
	public static void OpenURL(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW,
		Uri.parse(url));
		activity.startActivity(intent);
	}
	
	public static void BootBrowserIntent(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
	public static int checkInstallPackage(String appId){
		final int RET_OK = 0;
		final int RET_INSTALLED = 1;
		
		PackageManager pm = activity.getPackageManager();
		
		for(ApplicationInfo appInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
			// System apps are skipped, so a matching system package still yields 0.
			if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
				if(appId.equals(appInfo.packageName)) {
					return RET_INSTALLED;
				}
			}
		}
		
		return RET_OK;		
	}
	public static void SetKeepScreenOn() {
		// Window flags must be changed on the main thread, hence the post. ClearKeepScreenOn
		// clears the flag again.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				Log.d("AppHelper", "SetKeepScreenOn Add");
				AppHelper.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
			}	
		});
	}
	
	public static void ClearKeepScreenOn() {
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				Log.d("AppHelper", "SetKeepScreenOn Clear");
				AppHelper.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}	
		});
	}
	// assetを渡してAssetServiceを起動する
	public static int showList(final String asset) {
		// Uses AppConsts.appContext rather than activity, so appContext must be set. The asset
		// name travels as the "asset" extra, and the result is always 0.
		Intent serviceIntent = new Intent(AppConsts.appContext, AssetService.class);
		serviceIntent.putExtra("asset", asset);
		AppConsts.appContext.startService(serviceIntent);
		
		return 0;
	}
	
	public static void copyToClipboard(final String copyText) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("CopyText", copyText);
				clipboard.setPrimaryClip(clip);
			}
		});
	}
	
	public static void goReview() {
		ReviewManager reviewManager = ReviewManagerFactory.create(activity.getApplicationContext());
		// Works in two steps: requestReviewFlow yields a ReviewInfo, which launchReviewFlow needs.
		// The outcome of the launch is ignored, because the Play API does not report whether a
		// review was shown.
		reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				reviewManager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(task2 -> {
				});
			} else {
				Log.d("AppHelper", "[goReview] Failed ReviewManager add Listener.");
			}
		});
	}
	
	public static void deleteOldCacheDirectory() {
		try {
			
			// Targets the fixed directory assets47 under the app cache. getCanonicalPath may throw
			// IOException, which is logged.
			String del_dir_str = activity.getCacheDir().getCanonicalPath() + "/" + "assets47";
			
			File del_dir = new File(del_dir_str);
			
			deleteDirectory(del_dir);
			
		} catch (IOException e) {
			Log.e("tennis", e.getMessage());
		}
        
	}
	
	/**
	 * Works depth-first: a directory's files and subdirectories are removed before the directory
	 * itself, because deleting a non-empty directory fails. A missing path is left alone.
	 */
	private static void deleteDirectory(File path) {
        if(path.exists()) {
            if (path.isFile()){
            	path.delete();
            }
            if (path.isDirectory()){
                File[] files = path.listFiles();
              
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()){
                        deleteDirectory(files[i]);
                    } else if (files[i].isFile()){
                       files[i].delete();
                    }
                }
                path.delete();
            }
        }
	}
}

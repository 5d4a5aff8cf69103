package jp.valdefen.adid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A helper class for sending ADID information.
 */
public class AdidHelper {
	private static final String TAG = "AdidHelper";
	/**
	 * Shared by all calls; the last valid call decides the build mode.
	 */
	private static BuildMode mBuildMode = BuildMode.DEFAULT;
	private static TransState mTransState = TransState.INIT;

    private static final String SEND_URL = System.getProperty("jp.valdefen.adid.url", "https://ad-api-log.example/advt/newadid");
    private static final String USER_AGENT = "Android";
    private static final int READ_TIMEOUT = 10000;
    private static final int CONNECT_TIMEOUT = 10000;

    private static final int ADID_OPTOUT_ENABLE = 1;
    private static final int ADID_OPTOUT_DISABLE = 2;
    private static final String ADID_OS_TYPE = "Android";

	private static final String PREF_KEY_USER_ID = "VALDEFEN_ADID_USER_ID";
	private static final String PREF_KEY_BASE_HOUR = "VALDEFEN_ADID_BASE_HOUR";
	private static final String PREF_KEY_NEXT_SEND_TIME = "VALDEFEN_ADID_NEXT_SEND_TIME";

	/**
     * Internal use enumeration for processing state.
     * Enumeration: INIT/PREPARE/RUNNING/DONE/ERROR
     */
	private enum TransState {
		INIT,
        PREPARE,
        RUNNING,
        DONE,
        ERROR
	}

    /**
     * Enumeration: DEBUG/RELEASE/DEFAULT
     */
	public enum BuildMode {
		DEBUG,
		RELEASE,
		DEFAULT
	}

	/**
     * Always fails; the build mode has to be given.
     * @param context   Context which has Application instance.
     * @param uid       Game user id
     */
	public static void sendAdidWithUid(Application context, String uid) {
	    throw new IllegalArgumentException(
	        "sendAdidWithUid: Invalid parameter.\nPlease set 3rd parameter (DEBUG or RELEASE).");
	}

	/**
     * Execute an ADID information transmission.
     * If the next transmission time is not yet passed,
     * transmission will not be made.
     * @param context   Context which has Application instance.
     * @param uid       Game user id
     * @param buildMode Build mode (BuildMode.DEBUG or BuildMode.RELEASE)
     */
    public static void sendAdidWithUid(Application context, String uid, BuildMode buildMode) {
        // DEFAULT is rejected before any state is changed.
        if (buildMode == BuildMode.DEFAULT) {
            throw new IllegalArgumentException(
                "sendAdidWithUid: Invalid parameter.\nPlease set 3rd parameter (DEBUG or RELEASE).");
        }
        mBuildMode = buildMode;
        debugAdidLog("sendAdidWithUid: uid=" + uid);

        final Context con = context.getApplicationContext();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        if (canSendAdid(pref, uid)) {
            // Set on the calling thread before the task starts, so a call made before the worker
            // runs is already refused.
            mTransState = TransState.PREPARE;
            execAdidAsyncTask(con, uid, pref);
        }
    }

    /**
     * Determine if ADID information can be transmitted.
     * Returns False while a transmission is being prepared or running.
     * Otherwise returns True when the user ID is missing or was changed,
     * when no next transmission time is saved, or when that time has been reached.
     * @param pref  SharedPreferences instance.
     * @param uid   User ID to send.
     * @return Whether to send ADID information.
     */
    private static boolean canSendAdid(SharedPreferences pref, String uid) {
		debugAdidLog("canSendAdid");

		// A second call while a send is prepared or running is refused; DONE and ERROR both allow
		// a new attempt.
		if (mTransState == TransState.PREPARE || mTransState == TransState.RUNNING) {
			return false;
		}

		String savedId = pref.getString(PREF_KEY_USER_ID, "");
		// A changed user ID triggers a send at once, ignoring the saved schedule. A null uid never
		// equals the saved string, so it always counts as changed.
		if (savedId.equals("") || !savedId.equals(uid)) {
			debugAdidLog("Not found user id or be different.");
			return true;
		 }

		// -1 marks "never saved".
		long nextTime = pref.getLong(PREF_KEY_NEXT_SEND_TIME, -1);
		if (nextTime == -1) {
			debugAdidLog("Not found Next Send Time.");
			return true;
		}

		long now = System.currentTimeMillis();
		debugAdidLog("now=" + now + ", next=" + nextTime);
		// Reaching the saved time exactly counts as due.
		return (nextTime <= now);
    }

    /**
     * Execute transmission process with other Thread,
     * since retrieving Advertising ID information is a blocking call.
     * @param con       Context which has Application instance.
     * @param uid       Game user id
     * @param pref      SharedPreferences instance.
     */
    private static void execAdidAsyncTask(final Context con, final String uid, final SharedPreferences pref) {
    	// Runs off the caller's thread because getAdvertisingIdInfo blocks.
    	ExecutorService executor = Executors.newSingleThreadExecutor();
    	executor.execute(new Runnable() {
    		@Override
    		public void run(){
    			sendAdidToServer(con, uid, pref);
    		}
    	});
    	executor.shutdown();
    }

    /**
     * It performs retrieves ADID information and transmission process.
     * If successful, save the user ID transmitted and the next transmission time.
     * @param con       Context which has Application instance.
     * @param uid       Game user id
     * @param pref      SharedPreferences instance.
     */
    private static void sendAdidToServer(Context con, String uid, SharedPreferences pref) {
		mTransState = TransState.RUNNING;
    	boolean result = false;
		try {
			long now = System.currentTimeMillis();
			Map<String, String> postData = setPostData(con, uid, now);
			result = postToServer(SEND_URL, postData);
			debugAdidLog("Post result: " + result);

            if (result) {
                // The schedule is saved only after a successful post, so a failed send leaves the
                // old values and the next call retries.
                saveNextInfo(con, uid, now, pref);
                mTransState = TransState.DONE;
            } else {
                mTransState = TransState.ERROR;
            }
		} catch (Exception err) {
            mTransState = TransState.ERROR;
		}
    }

    /**
     * Set the information valid for ADID transmission.
     * @param con       Context which has Application instance.
     * @param uid       Game user id
     * @param now       UNIX time in millisecond
     * @return Map instance contains send parameters.
     * @throws Exception If the Advertising ID information cannot be retrieved.
     */
    private static Map<String, String> setPostData(Context con, String uid, long now) throws Exception {
    	AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(con);
        Map<String, String> postData = new HashMap<String, String>();
        // Seconds, not milliseconds: 1700000000123 becomes "1700000000".
        postData.put("ts", Long.toString(now / 1000));
        postData.put("bundleid", con.getPackageName());
        postData.put("uid", uid);
        postData.put("os", ADID_OS_TYPE);
        postData.put("adid", adInfo.getId());
        // Limited ad tracking sends "2"; otherwise "1".
        postData.put("optout", adInfo.isLimitAdTrackingEnabled()
            ? Integer.toString(ADID_OPTOUT_DISABLE)
            : Integer.toString(ADID_OPTOUT_ENABLE));
        // Only DEBUG builds add the debug flag and log every field, the ad ID included.
        if (mBuildMode == BuildMode.DEBUG) {
        	postData.put("debug", "1");
        	debugPostDataLog(postData);
        }
        return postData;
    }

    /**
     * Executed post process.
     * Posts the given values as a form to the URL.
     * @param urlStr    URL String.
     * @param postData  Map instance you create using setPostData.
     * @return Whether the response status is successful.
     */
    public static boolean postToServer(String urlStr, Map<String, String> postData) {
    	try {
            FormBody.Builder builder = new FormBody.Builder();

            // Field order follows HashMap iteration and is not fixed.
            for (String key : postData.keySet()) {
                builder.add(key, postData.get(key));
            }
            RequestBody formBody = builder.build();

            Request request = new Request.Builder()
                 .url(urlStr)
                 .header("User-Agent", USER_AGENT)
                 .post(formBody)
                 .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();

            Call call = client.newCall(request);
            Response response = FirebasePerfOkHttpClient.execute(call);
            // Closing returns the connection to the pool; the status code stays readable.
            response.close();

            // True only for a 2xx status.
            return response.isSuccessful();

    	} catch (IOException err) {
    		return false;
    	}
    }

    /**
     * Save the user ID transmitted and the next transmission time.
     * If today's base hour has already passed, the next transmission
     * time is moved to the next day.
     * @param con       Context which has Application instance.
     * @param uid       Game user id
     * @param now       UNIX time in millisecond
     * @param pref      SharedPreferences instance.
     */
    private static void saveNextInfo(Context con, String uid, long now, SharedPreferences pref) throws Exception {
		SharedPreferences.Editor editor = pref.edit();

		String savedId = pref.getString(PREF_KEY_USER_ID, "");
		// The user ID is rewritten only when it changed.
		if (savedId.equals("") || !savedId.equals(uid)) {
			editor.putString(PREF_KEY_USER_ID, uid);
		}

		// saved baseHour or generate new value
		int baseHour = pref.getInt(PREF_KEY_BASE_HOUR, -1);
		// The base hour is picked once, from 3, 9, 15 or 21, and then kept, so later sends stay on
		// the same hour.
		if (baseHour == -1) {
			debugAdidLog("Not found Base Hour.");
			int[] bases = { 3, 9, 15, 21 };
			Random rnd = new Random(now);
			baseHour = bases[rnd.nextInt(bases.length)];
			editor.putInt(PREF_KEY_BASE_HOUR, baseHour);
		}

		// saved next time or compute a new one
		long nextTime = pref.getLong(PREF_KEY_NEXT_SEND_TIME, -1);
		// A saved time still in the future is kept, e.g. after a send caused only by a user ID
		// change.
		if (nextTime == -1 || nextTime <= now) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			c.setTimeZone(TimeZone.getDefault());
			// With base hour 9 and a local time of 10:30, today's 9 o'clock has passed, so the
			// next send moves to 9 o'clock tomorrow.
			c.set(Calendar.HOUR_OF_DAY, baseHour);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			if (c.getTimeInMillis() <= now) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			nextTime = c.getTimeInMillis();
			editor.putLong(PREF_KEY_NEXT_SEND_TIME, nextTime);
		}
		// commit writes synchronously; this runs on the worker thread.
		editor.commit();
		debugAdidLog("saveNextInfo: uid=" + uid 
			+ ", hour=" + baseHour
			+ ", now=" + now
			+ ", next=" + nextTime
			+ ".");
    }

    /**
     * Output a log when it is DEBUG mode.
     * @param str Log message
     */
	private static void debugAdidLog(String str) {
		// Nothing is logged until a call has set DEBUG mode.
		if (mBuildMode == BuildMode.DEBUG) {
			Log.d(TAG, str);
		}
	}

    /**
     * Output a send parameters when it is DEBUG mode.
     * @param postData Map instance you create using setPostData.
     */
    private static void debugPostDataLog(Map<String, String> postData) {
		for (String key : postData.keySet()) {
			debugAdidLog("  " + key + " : " + postData.get(key));
		}
	}

}

package jp.valdefen.tennis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;
import java.util.List;

import adidserver.AdidServer;

import jp.valdefen.libs.AssetService;
import jp.valdefen.libs.billing.BillingHelper;

/**
 * The start: Robolectric (Android's host here) starts StartActivity, then this plays Unity's part,
 * calling bridge methods as the game's scripts would and printing each answer, each dialog shown
 * (then closed, as a player would) and each message that the Unity stand-in received. The advertising
 * id is sent to the ad server's stand-in, whose log of the posted form is printed with the next send time.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private int logsPrinted;

    @Test
    public void run() throws Exception {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        print("AppHelper.getLocale", AppHelper.getLocale());
        AppHelper.setScreenLockMode("true");
        print("AppHelper.getScreenLockMode", AppHelper.getScreenLockMode());
        print("AppHelper.isAdsRemoved", AppHelper.isAdsRemoved());
        print("CheatAppsChecker.checkRooted", CheatAppsChecker.checkRooted());
        print("AppConsts.getProductNameById(jewel25)", AppConsts.getProductNameById("jewel25", activity));
        print("KumaApiHelper.getUniqueId", KumaApiHelper.getUniqueId());

        step("AppHelper.showList(bundles)", () -> {
            AppHelper.showList("bundles");
            // Android's part: run the service that was started.
            Robolectric.buildService(AssetService.class,
                    shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        });
        AdidServer adidServer = new AdidServer();
        System.setProperty("jp.valdefen.adid.url", adidServer.getUrl());
        step("AppHelper.sendAdidWithUid(player-8, true)", () -> {
            AppHelper.sendAdidWithUid("player-8", true);
            try {
                // The worker is done once it has saved the next send time.
                TestSupport.waitFor(() -> preferences.contains("VALDEFEN_ADID_NEXT_SEND_TIME"));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        print("  next send time", new Date(preferences.getLong("VALDEFEN_ADID_NEXT_SEND_TIME", 0)));
        adidServer.stop();
        step("BillingHelper.CheckInventory", BillingHelper::CheckInventory);
        step("BillingHelper.AutoRestoreForStartApp", BillingHelper::AutoRestoreForStartApp);
        step("BillingHelper.CheckAndGivePromotionItems", BillingHelper::CheckAndGivePromotionItems);
        step("BillingHelper.StartBilling(jewel5)", () -> BillingHelper.StartBilling(AppConsts.ITEM_ID_JEWEL5, "payload"));
        step("BillingHelper.CheckPending", BillingHelper::CheckPending);
        step("BillingHelper.RestorePendingPurchases", BillingHelper::RestorePendingPurchases);
        step("BillingHelper.SetAppBusyForBilling(true), CheckInventory", () -> {
            BillingHelper.SetAppBusyForBilling(true);
            BillingHelper.CheckInventory();
        });
    }

    /** Makes one call, lets the main thread run, then prints and closes the dialog it showed. */
    private void step(String what, Runnable call) {
        System.out.println(what);
        call.run();
        Dialog dialog = TestSupport.shownDialog();
        if (dialog != null) {
            print("  dialog", TestSupport.shownDialogText());
            dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsPrinted, logs.size())) {
            if (item.tag.equals("Unity") || item.tag.equals("AssetService") || item.tag.equals("AdidServer")) {
                print("  " + item.tag, item.msg);
            }
        }
        logsPrinted = logs.size();
    }

    private static void print(String what, Object answer) {
        System.out.println(what + " -> " + answer);
    }
}

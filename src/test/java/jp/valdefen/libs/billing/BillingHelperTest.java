/*
 * Drives BillingHelper's static entry points with a StartActivity built under Robolectric and a
 * local DepositServer whose base URL is passed in through a system property. It then checks the
 * dialogs shown, the lines logged under the Unity tag and the purchases saved in the depohelper
 * preferences. Store calls end in an error dialog here, so purchases come in another way: the
 * controller's purchase callback is called through reflection, or saved entries are written
 * straight into the preferences. Each saved entry is keyed by order id and holds the signature
 * beside the original purchase JSON, and dialogs are read and closed one at a time from the top
 * down.
 */
package jp.valdefen.libs.billing;

import static jp.valdefen.tennis.TestSupport.purchaseJson;
import static jp.valdefen.tennis.TestSupport.shownDialog;
import static jp.valdefen.tennis.TestSupport.shownDialogText;
import static jp.valdefen.tennis.TestSupport.unityMessages;
import static jp.valdefen.tennis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import depositserver.DepositServer;
import jp.valdefen.tennis.AppConsts;
import jp.valdefen.tennis.NetworkHelper;
import jp.valdefen.tennis.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    /**
     * Title and message joined with ": " as shownDialogText joins them; the same api:3 text
     * follows the start, restore and pending-restore calls.
     */
    private static final String API_ERROR_DIALOG = "エラー: エラーが発生しました(api:3)";
    private static final String JEWEL5 = AppConsts.ITEM_ID_JEWEL5;
    private DepositServer server;
    private ActivityController<StartActivity> controller;
    private SharedPreferences depo;

    @Before
    public void start() throws Exception {
        server = new DepositServer();
        // The server starts and its URL is set before the activity is built, so any network call
        // made during setup already reaches this test's server.
        System.setProperty(NetworkHelper.SERVER_URL_PROPERTY, server.getBaseUrl());
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        // The same preferences file the helper keeps unconsumed purchases in, one entry per order
        // id.
        depo = controller.get().getSharedPreferences("depohelper", Context.MODE_PRIVATE);
    }

    @After
    public void stop() {
        server.stop();
        // Cleared so that a later test cannot pick up the URL of a server that has stopped.
        System.clearProperty(NetworkHelper.SERVER_URL_PROPERTY);
    }

    @Test
    public void purchaseWithoutTheStoreEndsUnpaid() {
        BillingHelper.StartBilling(JEWEL5, "payload");
        // The flow fails before any purchase, and Unity hears buyItem with an empty argument
        // because no item was bought.
        assertEquals(API_ERROR_DIALOG, closeDialog());
        assertEquals(List.of("ShopReceiver.buyItem()"), unityMessages());
        assertEquals("", BillingHelper.GetProductNameById(JEWEL5));
        // Runs the activity through pause, stop and destroy after the failed purchase; the test
        // passes as long as none of these throws.
        controller.pause().stop().destroy();
    }

    @Test
    public void boughtPurchaseIsDepositedShownAndReported() throws Exception {
        BillingHelper.StartBilling(JEWEL5, "payload");
        closeDialog();
        // billingController is private and static, so it is read through reflection with a null
        // target.
        Field field = BillingHelper.class.getDeclaredField("billingController");
        field.setAccessible(true);
        // As the library would answer the billing flow; there is no store here.
        ((BillingController) field.get(null)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                List.of(new Purchase(purchaseJson("GPA.1", JEWEL5, 0), "sig")));
        // The entry exists as soon as the callback returns, before any server answer has come
        // back.
        assertTrue(depo.contains("GPA.1"));

        // Three dialogs in all: the api error from the start plus the two raised from worker
        // answers; waitFor keeps running the main looper until they arrive.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
        // The consume fails without the store: the server error shows above the complete dialog.
        assertEquals("通信エラー: サーバーとの通信に失敗しました。しばらくしてからお試しください。", closeDialog());
        // The complete dialog lies under the error dialog, so it is read second.
        assertEquals("購入完了: 購入したアイテムを付与しました。", closeDialog());
        // Index 1, because index 0 is the empty buyItem from the failed start.
        assertEquals("ShopReceiver.buyItem(" + JEWEL5 + ")", unityMessages().get(1));
        // The entry is kept because the consume did not succeed.
        assertTrue(depo.contains("GPA.1"));
    }

    @Test
    public void restoreWithoutTheStoreEndsInTheErrorDialog() {
        BillingHelper.CheckInventory();
        assertEquals(API_ERROR_DIALOG, closeDialog());
        BillingHelper.AutoRestoreForStartApp();
        assertEquals(API_ERROR_DIALOG, closeDialog());
        // Each restore call reports an empty restore to Unity, once per call.
        assertEquals(List.of("ShopReceiver.OnRestoreGoogleItem()", "ShopReceiver.OnRestoreGoogleItem()"), unityMessages());
    }

    @Test
    public void promotionBeforeSetupAnswersAtOnce() {
        // Before billing setup has finished, the promotion check shows nothing and reports
        // completion at once.
        BillingHelper.CheckAndGivePromotionItems();
        assertNull(shownDialogText());
        assertEquals(List.of("ShopReceiver.OnCompleteGooglePromoAndPoint()"), unityMessages());
    }

    @Test
    public void savedPurchaseIsRecoveredThroughTheDepositServer() throws Exception {
        savePurchase("GPA.2");
        // An entry whose value is not JSON, saved beside the valid one.
        depo.edit().putString("GPA.broken", "not json").commit();
        BillingHelper.StartBilling(AppConsts.ITEM_ID_PACK1, "payload");
        // Starting any purchase reads the saved entries first: the unparsable one is removed at
        // once, while the valid one raises a recovery confirmation.
        assertFalse(depo.contains("GPA.broken"));
        confirmRecovery();

        // After the server acknowledges, Unity gets OnCompletePurchase with the product id and the
        // saved entry is removed.
        waitFor(() -> unityMessages().contains("NativeReceiver.OnCompletePurchase(" + JEWEL5 + ")"));
        assertFalse(depo.contains("GPA.2"));
        assertEquals("購入アイテムの確認: このアイテムは付与済みです。", closeDialog());
        // Index 1, after the completion message, comes the restore report for the same product.
        assertEquals("ShopReceiver.OnRestoreGoogleItem(" + JEWEL5 + ")", unityMessages().get(1));
    }

    @Test
    public void failedRecoveryKeepsThePurchase() throws Exception {
        savePurchase("GPA.3");
        // The server is stopped before the recovery, so the deposit post fails.
        server.stop();
        BillingHelper.CheckInventory();
        confirmRecovery();

        // A failed recovery reports OnCompletePurchase with no product, shows the communication
        // error and keeps the saved entry for a later try.
        waitFor(() -> unityMessages().contains("NativeReceiver.OnCompletePurchase()"));
        assertEquals("通信エラー: サーバーとの通信に失敗しました。しばらくしてからお試しください。", closeDialog());
        assertTrue(depo.contains("GPA.3"));
    }

    @Test
    public void pendingChecksAndTheBusyGuardAnswer() {
        BillingHelper.CheckPending();
        // With nothing pending, both flags are false.
        assertEquals(List.of("NativeReceiver.OnCheckedPending(false,false)"), unityMessages());
        BillingHelper.RestorePendingPurchases();
        assertEquals(API_ERROR_DIALOG, closeDialog());

        // While the app is marked busy, CheckInventory is refused with the api:0 error rather than
        // the api:3 one.
        BillingHelper.SetAppBusyForBilling(true);
        BillingHelper.CheckInventory();
        assertEquals("エラー: エラーが発生しました(api:0)", closeDialog());
    }

    private void savePurchase(String orderId) {
        // The helper's stored shape: the signature, then the purchase JSON, which JSONObject.quote
        // escapes into a string value.
        String json = "{\"signature\":\"sig\",\"orgjson\":" + JSONObject.quote(purchaseJson(orderId, JEWEL5, 0)) + "}";
        depo.edit().putString(orderId, json).commit();
    }

    private static void confirmRecovery() {
        // The confirmation is posted to the main looper, so the looper is run before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("購入アイテムの復旧", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Text of the showing dialog, which is then closed as the back key would. */
    private static String closeDialog() {
        // Read before cancel, because the lookup only searches dialogs that are still showing.
        String text = shownDialogText();
        shownDialog().cancel();
        // Runs whatever the cancel posted, such as the next dialog or a Unity message.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }
}

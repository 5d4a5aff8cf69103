/*
 * Robolectric tests of BillingController. They record each listener call as a short string and
 * compare the whole list with the expected order. The first test feeds purchase updates straight
 * into onPurchasesUpdated and checks what lands in "depohelper". The second runs the guarded calls
 * against a client that is not ready.
 */
package jp.valdefen.libs.billing;

import static jp.valdefen.tennis.TestSupport.purchaseJson;
import static jp.valdefen.tennis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.valdefen.tennis.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingControllerTest {
    /**
     * Each listener call is appended as one string in call order, such as "updated type
     * responseCode count".
     */
    private final List<String> reports = new ArrayList<>();
    private StartActivity activity;
    private BillingController controller;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(StartActivity.class);
        controller = new BillingController(activity, new BillingResultListener() {
            public void onSetupFinished() {
                reports.add("setup");
            }

            public void onProductDataReceived(List<ProductDetails> productDetails, int responseCode) {
                reports.add("products " + responseCode);
            }

            public void onInventoryChecked(List<Purchase> purchases, int type, int responseCode, boolean isPromoOrAll, String productId, String developerPayload) {
                reports.add("inventory " + type + " " + responseCode + " " + purchases.size());
            }

            public void onPurchasesUpdated(List<Purchase> purchases, int type, int responseCode) {
                reports.add("updated " + type + " " + responseCode + " " + purchases.size());
            }

            public void onConsumeFinished(String purchaseToken, String productId, int responseCode) {
                reports.add("consumed " + purchaseToken + " " + (responseCode == BillingResponseCode.OK));
            }

            public void onFinished() {
                reports.add("finished");
            }

            public void onCheckedPending(boolean IsPurchasePending, boolean IsRestorePending) {
                reports.add("pending " + IsPurchasePending + " " + IsRestorePending);
            }
        });
    }

    @Test
    public void purchaseUpdatesAreSavedAndSortedByOutcome() throws Exception {
        // The first purchase is purchased and the second pending, as the reports bear out. The
        // order id also appears in the token, as the "token-GPA.1" assertion shows.
        Purchase bought = new Purchase(purchaseJson("GPA.1", "jp.valdefen.tennis.jewel5", 0), "sig");
        Purchase pending = new Purchase(purchaseJson("GPA.2", "jp.valdefen.tennis.jewel25", 4), "sig");
        controller.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(bought, pending));
        controller.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(pending));
        controller.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        controller.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        // Traced: the mixed update hands on one purchase as type 1 with code 0. The pending-only
        // update gives "finished". The cancel gives type -1 with code 1. The error with a null
        // list gives type -3 with code 6.
        assertEquals(List.of("updated 1 0 1", "finished", "updated -1 1 0", "updated -3 6 0"), reports);

        SharedPreferences depo = activity.getSharedPreferences("depohelper", Context.MODE_PRIVATE);
        // Only the purchased order was saved; the pending purchase and the failed updates saved
        // nothing.
        assertEquals(1, depo.getAll().size());
        JSONObject saved = new JSONObject(depo.getString("GPA.1", null));
        assertEquals("sig", saved.getString("signature"));
        assertEquals(bought.getOriginalJson(), saved.getString("orgjson"));

        // Without the store the consume fails, and the purchase stays saved for recovery.
        controller.consumePurchase(bought.getPurchaseToken(), "jp.valdefen.tennis.jewel5");
        // The consume answers asynchronously, so the test waits for the fifth report.
        waitFor(() -> reports.size() == 5);
        assertEquals("consumed token-GPA.1 false", reports.get(4));
        assertTrue(depo.contains("GPA.1"));
    }

    @Test
    public void inventoryChecksAreGuardedAndAnswerTheConnectionCode() {
        // Setup here ends with code 3 and the client is not ready, as the later reports show. Each
        // query then answers 3 at once.
        controller.Init();
        controller.setAppBusyForBilling(true);
        controller.checkInventory(false, "", "", false, false);
        controller.setAppBusyForBilling(false);
        controller.checkInventory(false, "", "", false, false);
        controller.checkInventory(false, "", "", false, false);
        controller.resetRunning();
        controller.checkInventory(true, "", "", true, false);
        controller.startBilling("jp.valdefen.tennis.jewel5", "");
        controller.checkPending();
        controller.restorePendingPurchases();
        // Traced: busy gives -7. The first real check fails with -3 and code 3 and leaves
        // isRunning set, so the next gives -4. After the reset, the promotion check still fails
        // with -3. Billing before product data gives -2. Pending is false for both flags. Restore
        // fails with -3.
        assertEquals(List.of("inventory -7 0 0", "inventory -3 3 0", "inventory -4 0 0", "inventory -3 3 0",
                "updated -2 0 0", "pending false false", "updated -3 3 0"), reports);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}

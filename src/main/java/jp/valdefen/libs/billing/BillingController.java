/*
 * Wraps a Play Billing client for one-time in-app products and turns each library answer into a
 * BillingResultListener call, carrying one of BillingHelper's RESULT_TYPE codes and the library's
 * response code. Init connects, and queryProductDetails must get an OK answer before startBilling
 * goes further. checkInventory, checkPending and restorePendingPurchases all go through
 * queryPurchases, which answers with the saved connection code at once while the client is not
 * ready. Every purchased purchase handed to the listener is first written to the "depohelper"
 * preferences under its order id, and a successful consumePurchase removes it. The isRunning and
 * isAppBusy flags gate checkInventory only.
 */
package jp.valdefen.libs.billing;

import static jp.valdefen.libs.billing.BillingHelper.DEPO_PREF_NAME;
import static jp.valdefen.libs.billing.BillingHelper.PURCHASE_JSON_KEY_ORGJSON;
import static jp.valdefen.libs.billing.BillingHelper.PURCHASE_JSON_KEY_SIGNATURE;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_ALREADY_RUNNING;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_API_ERROR;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_CALL_QUERY_SKU_DETAILS;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_CAN_START_BILLING;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_ITEM_NOT_FOUND;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_NEW_PURCHASE;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_NO_PERMITTED;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_OK;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_RESTORE;
import static jp.valdefen.libs.billing.BillingHelper.RESULT_TYPE_USER_CANCELLED;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.valdefen.tennis.StartActivity;

/**
 * Drives the Play Billing library for in-app products and reports to a BillingResultListener.
 * Each purchase that it hands on is first saved in the "depohelper" preferences under its order
 * id, as BillingHelper reads them, and is removed from there once it is consumed.
 */
public class BillingController implements PurchasesUpdatedListener {
    private static final String TAG = "BillingController";

    private final StartActivity activity;
    private final BillingResultListener listener;
    private final BillingClient billingClient;
    /**
     * Filled by queryProductDetails on an OK answer. Entries are added or replaced, never removed.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /** Purchase token to the order id it is saved under in "depohelper". */
    private final Map<String, String> savedOrderIds = new HashMap<>();
    /** The library's code for the connection: answered by every call while it is not ready. */
    private int connectionResponseCode = BillingResponseCode.SERVICE_DISCONNECTED;
    /**
     * Set by the first OK product-details answer and never cleared. Until then startBilling
     * answers CALL_QUERY_SKU_DETAILS.
     */
    private boolean isProductDataReceived;
    /**
     * Set when checkInventory starts a query, so a second checkInventory meanwhile answers
     * ALREADY_RUNNING. Only consumePurchase's callback, resetRunning and a purchase update that is
     * still pending clear it.
     */
    private boolean isRunning;
    /**
     * While true, checkInventory answers NO_PERMITTED before any other check, even while a query
     * is running.
     */
    private boolean isAppBusy;

    public BillingController(StartActivity activity, BillingResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The controller is its own purchase listener, so billing-flow results arrive in
        // onPurchasesUpdated. Enabling pending one-time purchases lets a purchase come back in the
        // PENDING state.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    public void Init() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The code is stored whatever it is, so queries made while the client is not ready
                // answer with it. A disconnect resets it to SERVICE_DISCONNECTED.
                connectionResponseCode = result.getResponseCode();
                if (connectionResponseCode == BillingResponseCode.OK) {
                    listener.onSetupFinished();
                } else {
                    Log.w(TAG, "billing setup failed: " + connectionResponseCode + " " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectionResponseCode = BillingResponseCode.SERVICE_DISCONNECTED;
            }
        });
    }

    public void queryProductDetails(List<String> productIds) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId).setProductType(ProductType.INAPP).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // On a failed answer the map and the flag are left as they were, but the listener is still
        // told, with the library's code.
        billingClient.queryProductDetailsAsync(params, (result, detailsList) -> {
            if (result.getResponseCode() == BillingResponseCode.OK) {
                for (ProductDetails details : detailsList) {
                    productDetailsMap.put(details.getProductId(), details);
                }
                isProductDataReceived = true;
            }
            listener.onProductDataReceived(detailsList, result.getResponseCode());
        });
    }

    public ProductDetails getProductDetails(String productId) {
        return productDetailsMap.get(productId);
    }

    /**
     * Looks at the owned purchases. A promotion query answers OK with them; otherwise owned
     * purchases are answered as RESTORE, and none as CAN_START_BILLING.
     */
    public void checkInventory(final boolean isPromo, final String productId, final String payload, boolean isPromoAndPoint, boolean isOnLogin) {
        // The busy check comes first, so a busy app gets NO_PERMITTED even while a query runs.
        // Neither early answer changes isRunning.
        if (isAppBusy) {
            listener.onInventoryChecked(Collections.emptyList(), RESULT_TYPE_NO_PERMITTED, BillingResponseCode.OK, isPromo, productId, payload);
            return;
        }
        if (isRunning) {
            listener.onInventoryChecked(Collections.emptyList(), RESULT_TYPE_ALREADY_RUNNING, BillingResponseCode.OK, isPromo, productId, payload);
            return;
        }
        isRunning = true;
        queryPurchases((result, purchases) -> {
            int responseCode = result.getResponseCode();
            // Only PURCHASED purchases count here; pending ones are dropped.
            List<Purchase> owned = purchasesInState(purchases, PurchaseState.PURCHASED);
            // The error branch comes before the promotion branch, so a failed promotion query
            // answers API_ERROR like any other. isRunning stays set after every branch of this
            // callback.
            if (responseCode != BillingResponseCode.OK) {
                listener.onInventoryChecked(Collections.emptyList(), RESULT_TYPE_API_ERROR, responseCode, isPromo, productId, payload);
            } else if (isPromo) {
                saveUnDeposited(owned);
                listener.onInventoryChecked(owned, RESULT_TYPE_OK, responseCode, true, productId, payload);
            } else if (!owned.isEmpty()) {
                saveUnDeposited(owned);
                listener.onInventoryChecked(owned, RESULT_TYPE_RESTORE, responseCode, false, productId, payload);
            } else {
                // Nothing owned: the empty list goes out with CAN_START_BILLING.
                listener.onInventoryChecked(owned, RESULT_TYPE_CAN_START_BILLING, responseCode, false, productId, payload);
            }
        });
    }

    public void startBilling(String productId, String payload) {
        // Example: a call before any OK product-details answer gives onPurchasesUpdated(empty,
        // CALL_QUERY_SKU_DETAILS, OK) and launches no flow.
        if (!isProductDataReceived) {
            listener.onPurchasesUpdated(Collections.emptyList(), RESULT_TYPE_CALL_QUERY_SKU_DETAILS, BillingResponseCode.OK);
            return;
        }
        ProductDetails details = productDetailsMap.get(productId);
        if (details == null) {
            listener.onPurchasesUpdated(Collections.emptyList(), RESULT_TYPE_ITEM_NOT_FOUND, BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .build();
        // On OK the outcome arrives later through onPurchasesUpdated; only a failure to launch is
        // reported here.
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingResponseCode.OK) {
            listener.onPurchasesUpdated(Collections.emptyList(), RESULT_TYPE_API_ERROR, result.getResponseCode());
        }
    }

    public void consumePurchase(String purchaseToken, final String productId) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(params, (result, token) -> {
            if (result.getResponseCode() == BillingResponseCode.OK) {
                // The entry is removed only on success, so a failed consume leaves both the
                // "depohelper" entry and the token mapping, as the test checks. A token this
                // controller never saved finds no order id and removes nothing.
                String orderId = savedOrderIds.remove(token);
                if (orderId != null) {
                    depoPreferences().edit().remove(orderId).commit();
                }
            }
            // isRunning is cleared whatever the consume's outcome.
            isRunning = false;
            listener.onConsumeFinished(token, productId, result.getResponseCode());
        });
    }

    /**
     * Answers whether a purchase is still pending, and whether a purchase is owned and waits to
     * be restored.
     */
    public void checkPending() {
        queryPurchases((result, purchases) -> {
            // Any error answers false for both flags.
            boolean ok = result.getResponseCode() == BillingResponseCode.OK;
            listener.onCheckedPending(ok && !purchasesInState(purchases, PurchaseState.PENDING).isEmpty(),
                    ok && !purchasesInState(purchases, PurchaseState.PURCHASED).isEmpty());
        });
    }

    /**
     * Hands the purchases that are no longer pending on as RESTORE, or calls onFinished when
     * there are none.
     */
    public void restorePendingPurchases() {
        queryPurchases((result, purchases) -> {
            List<Purchase> owned = purchasesInState(purchases, PurchaseState.PURCHASED);
            if (result.getResponseCode() != BillingResponseCode.OK) {
                listener.onPurchasesUpdated(Collections.emptyList(), RESULT_TYPE_API_ERROR, result.getResponseCode());
            } else if (owned.isEmpty()) {
                // No owned purchases, which includes the case where some are still pending, ends
                // with onFinished.
                listener.onFinished();
            } else {
                saveUnDeposited(owned);
                listener.onPurchasesUpdated(owned, RESULT_TYPE_RESTORE, result.getResponseCode());
            }
        });
    }

    public void setAppBusyForBilling(boolean isAppBusy) {
        this.isAppBusy = isAppBusy;
    }

    public void resetRunning() {
        isRunning = false;
    }

    public void destroy() {
        billingClient.endConnection();
    }

    /**
     * The library's answer to a billing flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        // A cancel is checked first so that it is not reported as an API error. An OK answer with
        // a null list is reported as API_ERROR.
        if (responseCode == BillingResponseCode.USER_CANCELED) {
            listener.onPurchasesUpdated(Collections.emptyList(), RESULT_TYPE_USER_CANCELLED, responseCode);
        } else if (responseCode != BillingResponseCode.OK || purchases == null) {
            listener.onPurchasesUpdated(Collections.emptyList(), RESULT_TYPE_API_ERROR, responseCode);
        } else {
            // Example: an OK update with one purchased and one pending purchase hands on only the
            // purchased one, as NEW_PURCHASE.
            List<Purchase> bought = purchasesInState(purchases, PurchaseState.PURCHASED);
            if (bought.isEmpty()) {
                // Still pending: restorePendingPurchases hands it on once it is paid.
                isRunning = false;
                listener.onFinished();
            } else {
                saveUnDeposited(bought);
                listener.onPurchasesUpdated(bought, RESULT_TYPE_NEW_PURCHASE, responseCode);
            }
        }
    }

    /**
     * Queries the owned in-app purchases. While the library is not connected the answer is the
     * connection's code at once, with no purchases.
     */
    private void queryPurchases(PurchasesResponseListener onResponse) {
        // Example: once setup has answered code 3, every query made while the client is not ready
        // reports 3 with an empty list, straight away on the caller's thread.
        if (!billingClient.isReady()) {
            onResponse.onQueryPurchasesResponse(
                    BillingResult.newBuilder().setResponseCode(connectionResponseCode).build(), Collections.emptyList());
            return;
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build(), onResponse);
    }

    /**
     * Keeps the input order and returns a new list, leaving the input unchanged.
     */
    private static List<Purchase> purchasesInState(List<Purchase> purchases, int state) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == state) {
                found.add(purchase);
            }
        }
        return found;
    }

    private void saveUnDeposited(List<Purchase> purchases) {
        // All entries go through one editor and one commit. Each value is a JSON object of the
        // signature and the original JSON, keyed by order id, so saving the same order again
        // overwrites it. The token-to-order-id entry lets consumePurchase find it later.
        SharedPreferences.Editor editor = depoPreferences().edit();
        for (Purchase purchase : purchases) {
            Map<String, String> saved = new HashMap<>();
            saved.put(PURCHASE_JSON_KEY_SIGNATURE, purchase.getSignature());
            saved.put(PURCHASE_JSON_KEY_ORGJSON, purchase.getOriginalJson());
            editor.putString(purchase.getOrderId(), new JSONObject(saved).toString());
            savedOrderIds.put(purchase.getPurchaseToken(), purchase.getOrderId());
        }
        editor.commit();
    }

    private SharedPreferences depoPreferences() {
        // A private preferences file named by DEPO_PREF_NAME, which the test opens as
        // "depohelper".
        return activity.getSharedPreferences(DEPO_PREF_NAME, Context.MODE_PRIVATE);
    }
}

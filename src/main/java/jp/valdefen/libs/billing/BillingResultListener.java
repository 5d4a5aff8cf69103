package jp.valdefen.libs.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What BillingController reports. The type arguments are BillingHelper's RESULT_TYPE_* codes;
 * responseCode is the billing library's response code.
 */
public interface BillingResultListener {
    void onSetupFinished();

    void onProductDataReceived(List<ProductDetails> productDetails, int responseCode);

    void onInventoryChecked(List<Purchase> purchases, int type, int responseCode, boolean isPromoOrAll, String productId, String developerPayload);

    void onPurchasesUpdated(List<Purchase> purchases, int type, int responseCode);

    void onConsumeFinished(String purchaseToken, String productId, int responseCode);

    void onFinished();

    void onCheckedPending(boolean IsPurchasePending, boolean IsRestorePending);
}

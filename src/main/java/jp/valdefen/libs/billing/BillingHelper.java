/*
 * Connects Google Play billing to the Unity game. Static entry points start a purchase, a restore
 * or a promo/point grant, pass the work to a BillingController, and handle its listener callbacks.
 * Each purchase that comes back is posted, with its original JSON and signature, to a game server;
 * an accepted reply shows a completion dialog and consumes the purchase, and any other outcome
 * shows an error dialog. Purchases saved in SharedPreferences are offered for re-posting before a
 * new check or purchase starts. The static flags set by each entry point decide the dialog wording
 * and which Unity receiver method gets the result, and Init must run first because the other entry
 * points use the controller and activity it stores.
 */
package jp.valdefen.libs.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.valdefen.network.HttpPostAsyncTask;
import jp.valdefen.network.HttpRequestListener;
import jp.valdefen.tennis.AppConsts;
import jp.valdefen.tennis.NetworkHelper;
import jp.valdefen.tennis.R;
import jp.valdefen.tennis.StartActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state, so one billing flow is tracked at a time; a new entry point overwrites
 * the flags of any flow still running.
 */
public class BillingHelper {
    /**
     * While true, completion and no-restore results wait for the user to close a native dialog
     * before Unity is told; when false, that dialog step is skipped and Unity is told at once.
     */
    private static final boolean isShowNativeCompleteDialog = true;/*ネイティブ側でCompleteダイアログを表示する*/
    private static final boolean isShowNativeErrorDialog = true;/*ネイティブ側でErrorダイアログを表示する*/
    private static BillingController billingController;
    /**
     * Set by onSetupFinished after the product query is issued; CheckAndGivePromotionItems returns
     * an empty result at once while this is false.
     */
    private static boolean isSetupFinished = false;/*セットアップ完了済**/
    /**
     * True only during CheckAndGivePromotionItems; it picks the promotion or point server URL,
     * limits restores to listed promo and point ids, sends results to
     * OnCompleteGooglePromoAndPoint and hides the no-restore dialog.
     */
    private static boolean isPromoAndPoint = false;/*プロモ・ポイントアイテムの付与処理か**/
    /**
     * Chooses between the restore and buy receivers in NotifyToUnity and the wording of the
     * completion dialog; the inventory callback also sets it when it switches to a restore.
     */
    private static boolean isRestore;/*リストアか購入か**/
    private static final String TAG = "BillingHelper";
    /**
     * 入金成功時のレスポンスコード.
     */
    private static final int DEPOSIT_RESPONSE_CODE_OK = 100;
    /**
     * ポスト時、以前にポストしているアイテムの場合.
     */
    private static final int DEPOSIT_RESPONSE_CODE_ALREADY_COMPLETED = 101;
    /**********************
     * Google billing api response code.
     **********************/
    private static final int RESPONSE_CODE_OK = 0;
    private static final int RESPONSE_CODE_DEVELOPER_ERROR = 5;
    private static final int RESPONSE_CODE_ITEM_ALREADY_OWNED = 7;
    private static final int RESPONSE_CODE_ITEM_NOT_OWNED = 8;
    private static final int RESPONSE_CODE_USER_CANCELED = 1;
    private static final int RESPONSE_CODE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_CODE_ITEM_UNAVAILABLE = 4;
    private static final int RESPONSE_CODE_SERVICE_DISCONNECTED = -1;
    private static final int RESPONSE_CODE_SERVICE_UNAVAILABLE = 2;
    private static final int RESPONSE_CODE_ERROR = 6;

    private static final int RESPONSE_CODE_FEATURE_NOT_SUPPORTED = -2;
    private static final int RESPONSE_CODE_SERVICE_TIMEOUT = -3;
    /**********************
     * Google billing controller response code.
     **********************/
    /**
     * 購入開始可能
     */
    static final int RESULT_TYPE_CAN_START_BILLING = 3;
    /**
     * 購入OK
     */
    static final int RESULT_TYPE_NEW_PURCHASE = 1;
    /**
     * リストアOK
     */
    static final int RESULT_TYPE_RESTORE = 2;
    /**
     * GetErrorMessage reports this type, like the running and other-error types, as a generic
     * message that shows the type number.
     */
    static final int RESULT_TYPE_CALL_QUERY_SKU_DETAILS = -2;
    /**
     * billingのapi自体のエラー
     */
    static final int RESULT_TYPE_API_ERROR = -3;
    /**
     * ユーザーによって課金がキャンセルされた場合
     */
    static final int RESULT_TYPE_USER_CANCELLED = -1;
    /**
     * 対象のアイテムが見つからない場合
     */
    static final int RESULT_TYPE_ITEM_NOT_FOUND = -5;
    /**
     * すでに購入処理中
     */
    static final int RESULT_TYPE_ALREADY_RUNNING = -4;
    /**
     * ネットワークがつながっていない
     */
    private static final int RESULT_TYPE_NW_NOT_REACHABLE = -6;
    /**
     * 許可されていない実行
     */
    static final int RESULT_TYPE_NO_PERMITTED = -7;
    /**
     * その他のエラー
     */
    private static final int RESULT_TYPE_ANOTHER_ERROR = -8;

    /**
     * Google billing controller response code.
     */
    static final int RESULT_TYPE_OK = 0;
    /**
     * 保存した購入データのJSONキー.
     */
    static final String PURCHASE_JSON_KEY_SIGNATURE = "signature";
    /**
     * Together with the signature key, this holds what getPurchaseFromJsonString needs to rebuild
     * a Purchase from a saved entry.
     */
    static final String PURCHASE_JSON_KEY_ORGJSON = "orgjson";
    /**
     * 未ポストのアイテムのデータを保存しておくためのSharedPreferences名.
     */
    static final String DEPO_PREF_NAME = "depohelper";
    /**
     * Activity.
     */
    private static StartActivity mActivity;

    /**
     * Bound to the main looper, so dialogs requested from billing or network callbacks are built
     * on the UI thread.
     */
    private static Handler mUiHandler;
    /*リストア対象なしダイアログを表示しないためのフラグ*/
    private static boolean flagHideNoRestoreDialog;

    /**
     * UnitySendMessage calls the named method on the named Unity object with one string;
     * NativeReceiver gets completion and pending notices, and ShopReceiver gets one of three
     * methods chosen by NotifyToUnity.
     */
    private static final String NATIVE_RECEIVER_NAME = "NativeReceiver";
    private static final String NATIVE_RECEIVER_COMPLETE = "OnCompletePurchase";
    private static final String NATIVE_RECEIVER_ON_CHECK_PENDING = "OnCheckedPending";
    private static final String SHOP_RECEIVER_NAME = "ShopReceiver";
    private static final String SHOP_RECEIVER_BUY_ITEM = "buyItem";
    private static final String SHOP_RECEIVER_RESTORE = "OnRestoreGoogleItem";
    private static final String SHOP_RECEIVER_PROMO_AND_POINT = "OnCompleteGooglePromoAndPoint";

    /**
     * Does nothing when Init has not created a controller yet.
     */
    public static void destroy() {
        if (billingController != null)
            billingController.destroy();
    }

    /**
     * Called when a flow ends without a consume, for example after an error dialog with isReset
     * set, an empty restore list or the no-restore dialog.
     */
    public static void resetRunning() {
        if (billingController != null)
            billingController.resetRunning();
    }

    /**
     * The listener refers to the billingController field, which is assigned before
     * billingController.Init is called, so the callbacks can reach the controller.
     */
    public static void Init(StartActivity activity) throws Exception {
        Log.d(TAG, "init start.");

        mActivity = activity;
        mUiHandler = new Handler(Looper.getMainLooper());
        billingController = new BillingController(activity, new BillingResultListener() {
            @Override
            public void onSetupFinished() {
                Log.d(TAG, "on Setup Finished.");

                // Product details for AppConsts.itemCodeId are queried here; GetProductNameById
                // reads them later to put the item name in the purchase dialog.
                billingController.queryProductDetails(Arrays.asList(AppConsts.itemCodeId));
                isSetupFinished = true;
            }

            @Override
            public void onProductDataReceived(List<ProductDetails> productDetails, int responseCode) {
                Log.d(TAG, "on Product Data Received.");
            }

            @Override
            public void onInventoryChecked(List<Purchase> purchases, int type, int responseCode, boolean isPromoOrAll, String productId, String developerPayload) {
                Log.d(TAG, "on Inventory Checked.");
                // The check/purchase entry points pass empty product id and payload to
                // checkInventory for a plain check, so empty values mean there is nothing to buy
                // and the no-restore dialog is shown; otherwise the purchase asked for by
                // StartBilling is launched.
                if (type == RESULT_TYPE_CAN_START_BILLING) {
                    if (productId.isEmpty() && developerPayload.isEmpty()) {
                        showNoRestoredDialog();
                    } else {
                        billingController.startBilling(productId, developerPayload);
                    }
                }
                else if ((type == RESULT_TYPE_RESTORE && !isPromoOrAll)
                        || (type == RESULT_TYPE_OK && isPromoOrAll && isPromoAndPoint)) {
                    // Reached for a restore result outside the promo flow, or for an OK result of
                    // the promo check; getRestorePurchases keeps only the purchases that belong to
                    // the current flow.
                    isRestore = true;
                    ArrayList<Purchase> purchasesToRestore = getRestorePurchases(purchases);

                    // With nothing to post, the flow ends here: NativeReceiver gets an empty
                    // completion and the controller is reset.
                    if (purchasesToRestore.isEmpty()) {
                        UnityPlayer.UnitySendMessage(NATIVE_RECEIVER_NAME, NATIVE_RECEIVER_COMPLETE, "");
                        resetRunning();
                    } else {
                        // Each purchase is posted on its own, so each accepted reply shows its own
                        // dialog and consumes its own purchase.
                        for (Purchase purchase : purchasesToRestore) {
                            depositRequest(activity, purchase);
                        }
                    }
                } else {
                    // A cancel and a normal end both send an empty id to the ShopReceiver method
                    // that the flags select; any other type shows an error dialog that resets the
                    // controller and then notifies Unity.
                    if (type == RESULT_TYPE_USER_CANCELLED) {// ユーザーによるキャンセル
                        NotifyToUnity("");
                    } else if (type != RESULT_TYPE_OK) {//エラー
                        showErrorDialog(GetErrorMessage(type, responseCode), true, true);
                    } else {//正常終了
                        NotifyToUnity("");
                    }
                }
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases, int type, int responseCode) {
                Log.d(TAG, "on Purchases Updated.");
                /*購入*/
                if (type == RESULT_TYPE_USER_CANCELLED) {// ユーザーによるキャンセル
                    NotifyToUnity("");
                } else if (type == RESULT_TYPE_NEW_PURCHASE ||
                        type == RESULT_TYPE_RESTORE) {
                    // Both new purchases and restored ones go through the same deposit and consume
                    // path; the isRestore flag set by the entry point decides the dialog wording.
                    for (Purchase purchase : purchases) {
                        depositRequest(activity, purchase);
                    }
                } else {//エラー
                    // Type and response code are logged before GetErrorMessage turns them into
                    // dialog text.
                    Log.e(TAG, "OnPurchasesUpdated GetErrorMessage: type{" + type + "}, responseCode={" + responseCode + "}");
                    showErrorDialog(GetErrorMessage(type, responseCode), true, true);
                }
            }

            @Override
            public void onConsumeFinished(String purchaseToken, String productId, int responseCode) {
                Log.d(TAG, "on Consume Finished.");

                // NativeReceiver gets the product id here, while ShopReceiver is told when the
                // completion dialog closes, so the order of the two notices depends on when the
                // user closes the dialog.
                if (responseCode == RESPONSE_CODE_OK) {
                    UnityPlayer.UnitySendMessage(NATIVE_RECEIVER_NAME, NATIVE_RECEIVER_COMPLETE, productId);
                } else {
                    // A failed consume shows the server error text and resets the controller but
                    // does not send a ShopReceiver notice.
                    showErrorDialog(null, true, false);
                }
            }

            @Override
            public void onFinished() {
                Log.d(TAG, "on Finished.");
                UnityPlayer.UnitySendMessage(NATIVE_RECEIVER_NAME, NATIVE_RECEIVER_COMPLETE, "");
            }

            @Override
            public void onCheckedPending(boolean IsPurchasePending, boolean IsRestorePending) {
                // Sends both flags as one comma-separated string, for example "true,false" when a
                // purchase is pending and no restore is pending.
                UnityPlayer.UnitySendMessage(NATIVE_RECEIVER_NAME,
                        NATIVE_RECEIVER_ON_CHECK_PENDING,
                        String.valueOf(IsPurchasePending) + "," + String.valueOf(IsRestorePending));
            }
        });

        billingController.Init();
    }

    /**
     * インベントリ確認.
     */
    public static void CheckInventory() {
        CheckInventory(false, false);
    }

    /**
     * インベントリ確認.
     */
    public static void CheckInventory(boolean isPromo) {
        CheckInventory(isPromo, false);
    }

    /**
     * インベントリ確認. 未ポストの購入があればその復元を問い合わせる.
     */
    public static void CheckInventory(boolean isPromo, boolean isOnLogin) {
        // Clears the promo flag and sets the restore flag before checking saved purchases.
        Log.d(TAG, "CheckInventory");
        isPromoAndPoint = false;
        isRestore = true;
        flagHideNoRestoreDialog = false;
        List<Purchase> unDeposited = getUnDepositedPurchase();

        // Saved purchases take priority: when any exist, the user is asked to re-post them and the
        // inventory check is not started.
        if (unDeposited.isEmpty()) {
            billingController.checkInventory(false, "", "", isPromoAndPoint, isOnLogin);
        } else {
            restoreUnDepositPurchase(unDeposited);
        }
    }

    public static void AutoRestoreForStartApp() {
        Log.d(TAG, "AutoRestoreForStartApp");
        isPromoAndPoint = false;
        isRestore = true;
        // Hides the no-restore dialog for this launch-time check; unlike CheckInventory it does
        // not look at saved purchases.
        flagHideNoRestoreDialog = true;
        billingController.checkInventory(false, "", "", isPromoAndPoint, false);
    }

    public static void CheckAndGivePromotionItems() {
        Log.d(TAG, "CheckAndGivePromotionItems");
        isPromoAndPoint = true;
        isRestore = true;
        flagHideNoRestoreDialog = false;

        // With the promo flag already set, NotifyToUnity sends an empty id to
        // OnCompleteGooglePromoAndPoint, so Unity still receives an answer.
        if (!isSetupFinished){
            NotifyToUnity("");
            return;
        }

        billingController.checkInventory(true, "", "", isPromoAndPoint, false);
    }

    /**
     * 購入開始.
     */
    public static void StartBilling(String productId, String payload) {
        Log.d(TAG, "StartBilling productId: " + productId);
        // Clears every flag, so a purchase result goes to the buyItem receiver.
        isRestore = false;
        isPromoAndPoint = false;
        flagHideNoRestoreDialog = false;
        List<Purchase> unDeposited = getUnDepositedPurchase();
        if (unDeposited.isEmpty()) {
            billingController.checkInventory(false, productId, payload, isPromoAndPoint, false);
        } else {
            // The requested purchase is not started; the flow becomes a restore of the saved
            // purchases, and its results go to the restore receiver.
            isRestore = true;
            restoreUnDepositPurchase(unDeposited);
        }
    }

    private static void ConsumePurchase(String purchaseToken, String productId) {
        billingController.consumePurchase(purchaseToken, productId);
    }

    /**
     * 商品名を取得する. 取得できなければ空文字.
     */
    public static String GetProductNameById(String productId) {
        // Details exist only after the query issued in onSetupFinished has filled them, so an
        // early call or an unknown id returns an empty string.
        ProductDetails productDetails = billingController.getProductDetails(productId);
        if (productDetails != null) {
            return productDetails.getTitle();
        } else {
            return "";
        }
    }

    /**
     * リストア対象の購入を抽出する.
     */
    private static ArrayList<Purchase> getRestorePurchases(List<Purchase> purchaseList) {
        // An id containing either tag string is kept only in the promo flow and only when it
        // equals an entry of AppConsts.promoItemId or AppConsts.pointItemId; any other id is kept
        // only outside the promo flow, so a restore never posts promo or point items and a promo
        // check never posts ordinary ones.
        ArrayList<Purchase> restorePurchases = new ArrayList<>();
        String promoTagGoogle = mActivity.getString(R.string.promo_tag);
        String pointTagGoogle = mActivity.getString(R.string.point_tag);


        for (Purchase purchase : purchaseList) {
            // For a purchase with several products, only the first id decides whether it is kept.
            String productId = purchase.getProducts().get(0);//先頭の商品IDのみを使う

            if (productId.contains(promoTagGoogle) || productId.contains(pointTagGoogle)) {
                if (isPromoAndPoint) {
                    // Once a promo id matches, the point ids are not checked for that purchase.
                    boolean isContain = false;
                    for (String promoId : AppConsts.promoItemId) {/*一致はOK*/
                        if (productId.equals(promoId)) {
                            isContain = true;
                            restorePurchases.add(purchase);
                        }
                    }
                    if (!isContain) {
                        for (String point_id : AppConsts.pointItemId) {/*一致はOK*/
                            if (productId.equals(point_id)) {
                                restorePurchases.add(purchase);
                                break;
                            }
                        }
                    }
                }/*isPromoAndPoint */
            }/*if productId contain google promo*/
            else {/*promoでないアイテムをrestorePurchasesへ*/
                if (!isPromoAndPoint) {
                    restorePurchases.add(purchase);
                }
            }/*promoでない場合*/
        }
        return restorePurchases;
    }

    private static void PostRequest(StartActivity activity, Purchase purchase, HttpRequestListener onReceiveResponseListener) {

        // The default URL is the deposit endpoint; a tag switches it only in the promo flow, and
        // an id containing both tags gets the point URL because that check runs last.
        String promoTag = activity.getString(R.string.promo_tag);
        String pointTag = activity.getString(R.string.point_tag);
        String url = NetworkHelper.getUrlForDepositWithAck();

        String productId = purchase.getProducts().get(0);
        if (productId.contains(promoTag) && isPromoAndPoint) {
            url = NetworkHelper.getUrlForPromotion();
        }

        if (productId.contains(pointTag) && isPromoAndPoint) {
            url = NetworkHelper.getUrlForPoint();
        }

        // The server receives the signed purchase JSON, its signature, the session id, a fixed "3"
        // under iabver and the app version code.
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("signedData", purchase.getOriginalJson());
        postData.put("signature", purchase.getSignature());
        postData.put("mainToken", activity.getConfig().getSession().getSid());
        postData.put("iabver", "3");
        postData.put("apv", String.valueOf(activity.getConfig().getVersionCode()));

        // The post runs asynchronously; the listener handles the reply, so this method returns
        // before any result.
        HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask(activity, url, postData);
        httpPostAsyncTask.setListener(onReceiveResponseListener);
        httpPostAsyncTask.execute();
    }

    /**
     * Each purchase gets its own listener that keeps the purchase, so the reply can consume the
     * right token.
     */
    private static void depositRequest(StartActivity activity, Purchase purchase) {
        DepositRequestListener listener = new DepositRequestListener(purchase);
        PostRequest(activity, purchase, listener);
    }

    /**
     * The restore wording depends only on the promo tag, while the purchase wording depends on the
     * server code: 100 names the item, and any other accepted code, such as 101, says it was
     * already deposited.
     */
    private static void showCompleteDialog(final String productId, final int agentResponseCode) {

        if (isShowNativeCompleteDialog) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    String title;
                    String message;
                    if (isRestore) {
                        String promoTag = mActivity.getString(R.string.promo_tag);
                        if (productId.contains(promoTag)) {
                            title = mActivity.getString(R.string.notification_promotion_title);
                            message = mActivity.getString(R.string.notification_promotion_message);
                        } else {
                            title = mActivity.getString(R.string.payment_no_purchased_item_title);
                            message = mActivity.getString(R.string.notification_already_deposited);
                        }
                    } else {
                        if (agentResponseCode == DEPOSIT_RESPONSE_CODE_OK) {
                            String productName = GetProductNameById(productId);
                            title = mActivity.getString(R.string.payment_purchased_item_title);
                            if (productName.isEmpty()) {
                                message = mActivity.getString(R.string.notification_purchase_item_default);
                            } else {
                                // The item name replaces the literal "%s" in the resource text;
                                // with no loaded product details the default text is used instead.
                                message = mActivity.getString(R.string.notification_purchase_item).replace("%s", productName);
                            }
                        } else {
                            title = mActivity.getString(R.string.payment_no_purchased_item_title);
                            message = mActivity.getString(R.string.notification_already_deposited);
                        }
                    }
                    new AlertDialog.Builder(mActivity)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(R.string.dialog_button_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The OK button and a cancel both end the dialog
                                            // through the same completion path, so Unity is
                                            // notified exactly once either way.
                                            OnCompleteCompleteDialog(productId, agentResponseCode);
                                        }
                                    })
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            OnCompleteCompleteDialog(productId, agentResponseCode);
                                        }
                                    })
                            .create().show();
                }
            });
        } else {
            OnCompleteCompleteDialog(productId, agentResponseCode);
        }
    }

    private static void OnCompleteCompleteDialog(String productId, int agentResponseCode) {
        // Only a fresh deposit (code 100) sends the product id; other accepted codes such as 101
        // or 300 send an empty id.
        if (agentResponseCode == DEPOSIT_RESPONSE_CODE_OK) {
            NotifyToUnity(productId);
        } else {
            NotifyToUnity("");
        }
    }

    private static void showNoRestoredDialog() {
        // The dialog is skipped in the promo flow or when the hide flag is set; in the skip path
        // the flag is cleared, so it applies to a single check.
        if (!isShowNativeCompleteDialog || isPromoAndPoint || flagHideNoRestoreDialog) {
            OnCompleteNoRestoredDialog();
            flagHideNoRestoreDialog = false;
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    String title = mActivity.getString(R.string.payment_no_purchased_item_title);
                    String message = mActivity.getString(R.string.payment_no_purchased_item_message);

                    new AlertDialog.Builder(mActivity)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(R.string.dialog_button_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            OnCompleteNoRestoredDialog();

                                        }
                                    })
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            OnCompleteNoRestoredDialog();
                                        }
                                    })
                            .create().show();
                }
            });
        }
    }

    /**
     * The restore flow ends here with a controller reset and an empty id sent to the receiver the
     * flags select.
     */
    private static void OnCompleteNoRestoredDialog() {
        resetRunning();
        NotifyToUnity("");
    }


    /**
     * エラーダイアログ表示
     */
    private static void showErrorDialog(final ErrorMessage errorMessage, final boolean isReset, final boolean isNotifyToUnity) {
        // A null message uses the server error strings; isReset and isNotifyToUnity are applied
        // only when the dialog is closed by OK or cancel.
        if (!isShowNativeErrorDialog) {
            OnCompleteErrorDialog(isReset, isNotifyToUnity);
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    String title;
                    String message;
                    if (errorMessage != null) {
                        title = errorMessage.title;
                        message = errorMessage.message;
                    } else {
                        title = mActivity.getString(R.string.payment_server_error_title);
                        message = mActivity.getString(R.string.payment_server_error_message);
                    }

                    new AlertDialog.Builder(mActivity)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(R.string.dialog_button_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            OnCompleteErrorDialog(isReset, isNotifyToUnity);

                                        }
                                    })
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            OnCompleteErrorDialog(isReset, isNotifyToUnity);
                                        }
                                    })
                            .create().show();
                }
            });
        }
    }

    private static void OnCompleteErrorDialog(boolean isReset, boolean isNotifyToUnity) {
        if (isReset) {
            resetRunning();
        }

        if (isNotifyToUnity) {
            NotifyToUnity("");
        }
    }

    static class ErrorMessage {
        String title;
        String message;

        ErrorMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    /**
     * GetErrorMessage.
     *
     * @return 表示を行うメッセージ. ユーザーキャンセル時はnull
     */
    private static ErrorMessage GetErrorMessage(int responseType, int responseCode) {
        // For example, type -4 gives the generic text with "(-4)", type -5 gives the invalid-item
        // title and text, type -1 gives null, and any other type, say -3 with code 6, gives the
        // text ending in "(api:6)".
        String message = null;
        String title = "エラー";
        /*レスポンスコードとタイプのエラーの確認*/
        if (responseType == RESULT_TYPE_CALL_QUERY_SKU_DETAILS
                    || responseType == RESULT_TYPE_ALREADY_RUNNING
                    || responseType == RESULT_TYPE_ANOTHER_ERROR) {
            message = "エラーが発生しました" + "(" + responseType + ")";
        } else if (responseType == RESULT_TYPE_ITEM_NOT_FOUND) {
            title = "アイテムを購入できません";
            message = "選択されたアイテムは無効です。\n別の種類のアイテムを選択してください。";
        } else if (responseType != RESULT_TYPE_USER_CANCELLED) {
            message = "エラーが発生しました(api:" + responseCode + ")";
        }

        if (message != null) {
            return new ErrorMessage(title, message);
        } else {
            return null;
        }
    }

    /**
     * post未完了の購入アイテムを取得
     * 端末内に保存されている未処理アイテム.
     */
    private static ArrayList<Purchase> getUnDepositedPurchase() {
        // Reads every saved entry; a value that cannot be rebuilt into a Purchase is deleted while
        // the list is built, so it is never offered again.
        ArrayList<Purchase> list = new ArrayList<>();

        // Keys are order IDs, and values are JSON holding the "signature" and "orgjson" keys.
        SharedPreferences prefs = mActivity.getSharedPreferences(DEPO_PREF_NAME, Context.MODE_PRIVATE);
        //noinspection unchecked
        Map<String, String> map = (Map<String, String>) prefs.getAll();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Purchase purchase = getPurchaseFromJsonString(entry.getValue());
            if (purchase == null) {
                removeUnDepositedPurchaseByOrderId(entry.getKey());
            } else {
                list.add(purchase);
            }
        }
        return list;
    }

    private static boolean removeUnDepositedPurchaseByOrderId(String uniqueOrderIdentifier) {
        if (uniqueOrderIdentifier == null || uniqueOrderIdentifier.isEmpty()) return false;
        SharedPreferences prefs = mActivity.getSharedPreferences(DEPO_PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded, which decides
        // whether the restore reply counts as a success.
        return prefs.edit().remove(uniqueOrderIdentifier).commit();
    }

    private static boolean removeUnDepositedPurchase(Purchase purchase) {
        if (purchase == null) return false;
        String uniqueOrderIdentifier = purchase.getOrderId();
        // An empty order id leaves the saved entry in place and returns false, so the restore
        // reply falls through to the error dialog.
        if (uniqueOrderIdentifier.isEmpty()) return false;
        return removeUnDepositedPurchaseByOrderId(uniqueOrderIdentifier);
    }

    /**
     * 未完によって保存したJsonを、Purchaseクラスに戻す.
     *
     * @return Purchase. 失敗時はnull
     */
    private static Purchase getPurchaseFromJsonString(String json) {
        // Bad JSON or a missing key ends in the catch and returns null, and getUnDepositedPurchase
        // then deletes that entry.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String signature = jsonObject.getString(PURCHASE_JSON_KEY_SIGNATURE);
            String originalJson = jsonObject.getString(PURCHASE_JSON_KEY_ORGJSON);
            return new Purchase(originalJson, signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 未完が一つでも存在したら、RESTOREするか問い合わせるダイアログ表示.
     */
    private static void restoreUnDepositPurchase(final List<Purchase> purchases) {
        // The dialog is built and shown directly rather than through mUiHandler, so it runs on the
        // thread that called CheckInventory or StartBilling.
        new android.app.AlertDialog.Builder(mActivity).setTitle(R.string.dialog_title_terms_recovery)
                .setMessage(mActivity.getString(R.string.dialog_message_terms_recovery2))
                .setPositiveButton(R.string.dialog_button_terms_conditions_exec, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming posts every saved purchase at once; each reply is handled
                        // separately and shows its own dialog.
                        for (final Purchase purchase : purchases) {
                            HttpRequestListener onReceiveResponseListener = new HttpRequestListener() {
                                @Override
                                public void onReceiveResponse(String response) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        int resultCode = object.getInt("code");
                                        // The accepted codes are the same as in
                                        // DepositRequestListener. Stored purchases are not
                                        // consumed here; success only deletes the saved copy.
                                        if (resultCode == DEPOSIT_RESPONSE_CODE_OK ||
                                                resultCode == 300 ||
                                                resultCode == 203 ||
                                                resultCode == 401 ||
                                                resultCode == DEPOSIT_RESPONSE_CODE_ALREADY_COMPLETED) {
                                            // Success counts only when the saved copy was removed;
                                            // then the completion dialog is shown and
                                            // NativeReceiver gets the product id.
                                            if (removeUnDepositedPurchase(purchase)) {
                                                String productId = purchase.getProducts().get(0);
                                                showCompleteDialog(productId, resultCode);

                                                UnityPlayer.UnitySendMessage(NATIVE_RECEIVER_NAME,
                                                        NATIVE_RECEIVER_COMPLETE, purchase.getProducts().get(0));

                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Reached for a code outside the accepted set, unreadable
                                    // JSON, or a failed removal; the error dialog notifies Unity
                                    // but does not reset the controller, and the saved copy stays
                                    // for a later attempt.
                                    showErrorDialog(null, false, true);
                                    UnityPlayer.UnitySendMessage(NATIVE_RECEIVER_NAME,
                                            NATIVE_RECEIVER_COMPLETE, "");
                                }

                                @Override
                                public void onReceiveError(Exception e) {
                                    showErrorDialog(null, false, true);
                                    UnityPlayer.UnitySendMessage(NATIVE_RECEIVER_NAME,
                                            NATIVE_RECEIVER_COMPLETE, "");
                                }
                            };
                            PostRequest(mActivity, purchase, onReceiveResponseListener);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling skips every post and sends only an empty completion to
                        // NativeReceiver; the saved purchases remain stored.
                        UnityPlayer.UnitySendMessage(NATIVE_RECEIVER_NAME, NATIVE_RECEIVER_COMPLETE, "");

                    }
                })
                .create().show();
    }

    /**
     * The promo flag takes priority over the restore flag; for example, StartBilling with saved
     * purchases has isRestore true, so its results go to OnRestoreGoogleItem.
     */
    private static void NotifyToUnity(String productId) {
        if (isPromoAndPoint) {
            UnityPlayer.UnitySendMessage(SHOP_RECEIVER_NAME, SHOP_RECEIVER_PROMO_AND_POINT, productId);
        } else if (isRestore) {
            UnityPlayer.UnitySendMessage(SHOP_RECEIVER_NAME, SHOP_RECEIVER_RESTORE, productId);
        } else {
            UnityPlayer.UnitySendMessage(SHOP_RECEIVER_NAME, SHOP_RECEIVER_BUY_ITEM, productId);
        }
    }

    /**
     * 入金リクエストのレスポンスを処理するリスナー.
     */
    private static class DepositRequestListener implements HttpRequestListener {
        /**
         * Holds the purchase that was posted, so its first product id and token can be used once
         * the reply arrives.
         */
        private Purchase mPurchase;

        DepositRequestListener(Purchase purchase) {
            mPurchase = purchase;
        }

        /**
         * エージェントへのポストレスポンスの取得.
         */
        @Override
        public void onReceiveResponse(String response) {
            try {
                JSONObject obj = new JSONObject(response);
                int resultCode = obj.getInt("code");
                // Codes 100, 300, 203, 401 and 101 count as accepted: the completion dialog is
                // posted to the UI thread and the purchase is consumed at once, without waiting
                // for the user to close it.
                if (resultCode == DEPOSIT_RESPONSE_CODE_OK ||
                        resultCode == 300 ||
                        resultCode == 203 ||
                        resultCode == 401 ||
                        resultCode == DEPOSIT_RESPONSE_CODE_ALREADY_COMPLETED) {
                    String productId = mPurchase.getProducts().get(0);
                    showCompleteDialog(productId, resultCode);
                    ConsumePurchase(mPurchase.getPurchaseToken(), productId);
                } else {
                    // An unaccepted code or unreadable reply leaves the purchase unconsumed; the
                    // error dialog then resets the controller and notifies Unity.
                    showErrorDialog(null, true, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showErrorDialog(null, true, true);
            }
        }

        /**
         * ポストエラーの取得.
         */
        @Override
        public void onReceiveError(Exception ex) {
            // A network failure is handled like a rejected reply, with the purchase left
            // unconsumed.
            Log.e(TAG, "[IABV3] postDepositAsync.onReceiveError : " + ex.getMessage());
            // エラーが発生しましたダイアログ表示
            showErrorDialog(null, true, true);
        }
    }

    /**
     * The result comes back through onCheckedPending as a string sent to NativeReceiver.
     */
    public static void CheckPending() {
        billingController.checkPending();
    }

    /**
     * Passes the busy state straight to the controller.
     */
    public static void SetAppBusyForBilling(boolean isAppBusy) {
        billingController.setAppBusyForBilling(isAppBusy);
    }

    /**
     * Passes the request straight to the controller; any purchases it returns arrive through the
     * listener callbacks set up in Init.
     */
    public static void RestorePendingPurchases() {
        billingController.restorePendingPurchases();
    }
}

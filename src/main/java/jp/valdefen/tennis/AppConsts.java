/*
 * Holds the in-app product ids, their display-name string resources, a lookup from one to the
 * other, and a few app-wide statics. Every product id is built from SHOPITEM_PREFIX. itemCodeId
 * and itemNameId are parallel arrays: the name for itemCodeId[i] is the string resource
 * itemNameId[i]. getProductNameById walks itemCodeId and resolves the matching name through an
 * Activity's resources. The license key comes from the native library loaded when the class
 * initializes.
 */
package jp.valdefen.tennis;

import android.app.Activity;
import android.content.Context;

import jp.valdefen.util.Util;

public final class AppConsts {
    static {
        // Runs on class initialization, which is triggered by calling getAppLicenseKey or
        // getProductNameById or by reading the arrays. Reading a String constant such as
        // ITEM_ID_JEWEL5 from another class does not trigger it, because constant expressions are
        // inlined at compile time. If the library cannot be loaded, the class fails to initialize
        // and later uses throw NoClassDefFoundError.
        System.loadLibrary("appconsts");
    }
    
    /**
     * Every product id is this prefix plus a suffix, for example "jp.valdefen.tennis.jewel5".
     */
    public static final String SHOPITEM_PREFIX = "jp.valdefen.tennis.";
    // iabKeyの取得
    public static native String getAppLicenseKey();
    // item idの取得
    public static final String ITEM_ID_JEWEL5 = SHOPITEM_PREFIX + "jewel5";
    public static final String ITEM_ID_JEWEL25 = SHOPITEM_PREFIX + "jewel25";
    public static final String ITEM_ID_JEWEL50 = SHOPITEM_PREFIX + "jewel50";
    public static final String ITEM_ID_JEWEL125 = SHOPITEM_PREFIX + "jewel125";
    public static final String ITEM_ID_JEWEL250 = SHOPITEM_PREFIX + "jewel250";
    public static final String ITEM_ID_JEWEL360 = SHOPITEM_PREFIX + "jewel360";
    public static final String ITEM_ID_JEWEL660 = SHOPITEM_PREFIX + "jewel660";
    public static final String ITEM_ID_PACK1    = SHOPITEM_PREFIX + "pack1";
    public static final String ITEM_ID_PACK2    = SHOPITEM_PREFIX + "pack2";
    public static final String ITEM_ID_PACK3    = SHOPITEM_PREFIX + "pack3";
    
    /**
     * Later groups reuse jewel amounts under a numbered suffix, and each is a separate product id.
     * The groups appear in the same order in both arrays below.
     */
    public static final String ITEM_ID_JEWEL5_2 = SHOPITEM_PREFIX + "jewel5_2";
    public static final String ITEM_ID_JEWEL25_2 = SHOPITEM_PREFIX + "jewel25_2";
    public static final String ITEM_ID_JEWEL50_2 = SHOPITEM_PREFIX + "jewel50_2";
    public static final String ITEM_ID_JEWEL125_2 = SHOPITEM_PREFIX + "jewel125_2";
    public static final String ITEM_ID_JEWEL250_2 = SHOPITEM_PREFIX + "jewel250_2";
    public static final String ITEM_ID_JEWEL360_2 = SHOPITEM_PREFIX + "jewel360_2";
    public static final String ITEM_ID_JEWEL375_2 = SHOPITEM_PREFIX + "jewel375_2";
    public static final String ITEM_ID_JEWEL660_2 = SHOPITEM_PREFIX + "jewel660_2";
    
    public static final String ITEM_ID_JEWEL5_3 = SHOPITEM_PREFIX + "jewel5_3";
    public static final String ITEM_ID_JEWEL25_3 = SHOPITEM_PREFIX + "jewel25_3";
    public static final String ITEM_ID_JEWEL50_3 = SHOPITEM_PREFIX + "jewel50_3";
    public static final String ITEM_ID_JEWEL125_3 = SHOPITEM_PREFIX + "jewel125_3";
    public static final String ITEM_ID_JEWEL255_3 = SHOPITEM_PREFIX + "jewel255_3";
    public static final String ITEM_ID_JEWEL375_3 = SHOPITEM_PREFIX + "jewel375_3";
    public static final String ITEM_ID_JEWEL670_3 = SHOPITEM_PREFIX + "jewel670_3";
    
    /**
     * Pack products follow the same rule, and their names sit at the matching indexes of
     * itemNameId.
     */
    public static final String ITEM_ID_PACK4    = SHOPITEM_PREFIX + "pack4";
    public static final String ITEM_ID_PACK5    = SHOPITEM_PREFIX + "pack5";
    public static final String ITEM_ID_PACK6    = SHOPITEM_PREFIX + "pack6";
    public static final String ITEM_ID_PACK7    = SHOPITEM_PREFIX + "pack7";
    public static final String ITEM_ID_PACK8    = SHOPITEM_PREFIX + "pack8";
    public static final String ITEM_ID_PACK9    = SHOPITEM_PREFIX + "pack9";
    
    public static final String ITEM_ID_JEWEL20_4 = SHOPITEM_PREFIX + "jewel20_4";
    public static final String ITEM_ID_JEWEL51_4 = SHOPITEM_PREFIX + "jewel51_4";
    public static final String ITEM_ID_JEWEL129_4 = SHOPITEM_PREFIX + "jewel129_4";
    public static final String ITEM_ID_JEWEL255_4 = SHOPITEM_PREFIX + "jewel255_4";
    public static final String ITEM_ID_JEWEL377_4 = SHOPITEM_PREFIX + "jewel377_4";
    public static final String ITEM_ID_JEWEL670_4 = SHOPITEM_PREFIX + "jewel670_4";
    
    public static final String ITEM_ID_PACK10   = SHOPITEM_PREFIX + "pack10";
    public static final String ITEM_ID_PACK11   = SHOPITEM_PREFIX + "pack11";
    public static final String ITEM_ID_PACK12   = SHOPITEM_PREFIX + "pack12";
    public static final String ITEM_ID_PACK13   = SHOPITEM_PREFIX + "pack13";
    public static final String ITEM_ID_PACK14   = SHOPITEM_PREFIX + "pack14";
    public static final String ITEM_ID_PACK15   = SHOPITEM_PREFIX + "pack15";
    
    // 広告除去アイテムがある場合、この値を足してください
    public static final int PURCHASE_ITEM_COUNT = 10 + 1;
    //広告除去
    public static final String ITEM_ID_ADS_REMOVER = SHOPITEM_PREFIX + "removeads";
    
    
    /**
     * Name resources in itemCodeId order, with 43 entries in each array. Adding, removing or
     * moving a product means changing both arrays at the same index, or getProductNameById returns
     * the wrong name.
     */
    public static final int[] itemNameId = {
        R.string.item_name_jewel5,
        R.string.item_name_jewel25,
        R.string.item_name_jewel50,
        R.string.item_name_jewel125,
        R.string.item_name_jewel250,
        R.string.item_name_jewel360,
        R.string.item_name_jewel660,
        R.string.item_name_pack1,
        R.string.item_name_pack2,
        R.string.item_name_pack3,
        
        R.string.item_name_jewel5_2,
        R.string.item_name_jewel25_2,
        R.string.item_name_jewel50_2,
        R.string.item_name_jewel125_2,
        R.string.item_name_jewel250_2,
        R.string.item_name_jewel360_2,
        R.string.item_name_jewel375_2,
        R.string.item_name_jewel660_2,
        
        R.string.item_name_jewel5_3,
        R.string.item_name_jewel25_3,
        R.string.item_name_jewel50_3,
        R.string.item_name_jewel125_3,
        R.string.item_name_jewel255_3,
        R.string.item_name_jewel375_3,
        R.string.item_name_jewel670_3,
        
        R.string.item_name_pack4,
        R.string.item_name_pack5,
        R.string.item_name_pack6,
        R.string.item_name_pack7,
        R.string.item_name_pack8,
        R.string.item_name_pack9,
        
        R.string.item_name_jewel20_4,
        R.string.item_name_jewel51_4,
        R.string.item_name_jewel129_4,
        R.string.item_name_jewel255_4,
        R.string.item_name_jewel377_4,
        R.string.item_name_jewel670_4,
        
        R.string.item_name_pack10,
        R.string.item_name_pack11,
        R.string.item_name_pack12,
        R.string.item_name_pack13,
        R.string.item_name_pack14,
        R.string.item_name_pack15
    };
    /**
     * getProductNameById searches this list front to back with a substring test, so the first
     * entry that contains the id wins. For example, "jewel5" is found at index 0 even though
     * jewel5_2 and jewel5_3 also contain it. ITEM_ID_ADS_REMOVER is not in this list, so it gets
     * no name here.
     */
    public static final String itemCodeId[] = {
        AppConsts.ITEM_ID_JEWEL5,
        AppConsts.ITEM_ID_JEWEL25,
        AppConsts.ITEM_ID_JEWEL50,
        AppConsts.ITEM_ID_JEWEL125,
        AppConsts.ITEM_ID_JEWEL250,
        AppConsts.ITEM_ID_JEWEL360,
        AppConsts.ITEM_ID_JEWEL660,
        AppConsts.ITEM_ID_PACK1,
        AppConsts.ITEM_ID_PACK2,
        AppConsts.ITEM_ID_PACK3,
        
        AppConsts.ITEM_ID_JEWEL5_2,
        AppConsts.ITEM_ID_JEWEL25_2,
        AppConsts.ITEM_ID_JEWEL50_2,
        AppConsts.ITEM_ID_JEWEL125_2,
        AppConsts.ITEM_ID_JEWEL250_2,
        AppConsts.ITEM_ID_JEWEL360_2,
        AppConsts.ITEM_ID_JEWEL375_2,
        AppConsts.ITEM_ID_JEWEL660_2,
        
        AppConsts.ITEM_ID_JEWEL5_3,
        AppConsts.ITEM_ID_JEWEL25_3,
        AppConsts.ITEM_ID_JEWEL50_3,
        AppConsts.ITEM_ID_JEWEL125_3,
        AppConsts.ITEM_ID_JEWEL255_3,
        AppConsts.ITEM_ID_JEWEL375_3,
        AppConsts.ITEM_ID_JEWEL670_3,
        
        AppConsts.ITEM_ID_PACK4,
        AppConsts.ITEM_ID_PACK5,
        AppConsts.ITEM_ID_PACK6,
        AppConsts.ITEM_ID_PACK7,
        AppConsts.ITEM_ID_PACK8,
        AppConsts.ITEM_ID_PACK9,
        
        AppConsts.ITEM_ID_JEWEL20_4,
        AppConsts.ITEM_ID_JEWEL51_4,
        AppConsts.ITEM_ID_JEWEL129_4,
        AppConsts.ITEM_ID_JEWEL255_4,
        AppConsts.ITEM_ID_JEWEL377_4,
        AppConsts.ITEM_ID_JEWEL670_4,
        
        AppConsts.ITEM_ID_PACK10,
        AppConsts.ITEM_ID_PACK11,
        AppConsts.ITEM_ID_PACK12,
        AppConsts.ITEM_ID_PACK13,
        AppConsts.ITEM_ID_PACK14,
        AppConsts.ITEM_ID_PACK15
    };
    
    public static final String promoItemId[] = {
        ""
    };
    public static final String pointItemId[] = {
        ""
    };
    
    /**
     * Returns the display name for the first itemCodeId entry that contains id, or an empty string
     * if none does. Both a full id and a bare suffix work: "jewel360_2" matches only index 15 and
     * resolves itemNameId[15]. id must be non-null, and activity must be non-null whenever a match
     * is found, because its resources are read then.
     */
    public static String getProductNameById(String id,Activity activity){
        for (int i = 0; i < itemCodeId.length; i++) {
            if (itemCodeId[i].contains(id)){
                Util.dLog(null, (activity == null) + "  " + id);
                return activity.getResources().getString(itemNameId[i]);
            }
        }
        return "";
    }
    /**
     * Null until assigned. AppHelper.showList starts AssetService with it, so it must be set
     * before that call.
     */
    public static Context appContext = null;
    public static String versionName = "";
}

package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the game center's billing service, which can't be had here. It answers unpaid:
 * a purchase request is logged as not paid, and only a RESULT_OK result with this store's
 * REQUEST_CODE naming a goods' SKU in EXTRA_SKU, which nothing but a test makes, pays for it.
 */
public class Store {

    private static final String TAG = "Store";
    public static final int REQUEST_CODE = 10001;
    public static final String EXTRA_SKU = "sku";

    private final Goods[] goods;
    private final Handler billingHandler;

    public Store(String purchaseId, Goods... goods) {
        this.goods = goods;
        billingHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what >= 0 && msg.what < goods.length) {
                Log.d(TAG, "purchase " + goods[msg.what].sku + ": not paid");
            } else {
                Log.d(TAG, "purchase " + msg.what + ": no such goods");
            }
            return true;
        });
    }

    /** A message's what is the index of the goods to buy. */
    public Handler getBillingHandler() {
        return billingHandler;
    }

    /** Returns whether the result was this store's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String sku = data == null ? null : data.getStringExtra(EXTRA_SKU);
        for (Goods item : goods) {
            if (resultCode == Activity.RESULT_OK && item.sku.equals(sku)) {
                item.onPurchaseSuccess();
            }
        }
        return true;
    }

    public void onDestroy() {
        billingHandler.removeCallbacksAndMessages(null);
    }
}

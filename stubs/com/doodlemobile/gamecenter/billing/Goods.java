package com.doodlemobile.gamecenter.billing;

/** Stand-in for the game center's billing goods, which can't be had here: one SKU and its reward. */
public abstract class Goods {

    final String sku;

    public Goods(String sku) {
        this.sku = sku;
    }

    public abstract void onPurchaseSuccess();
}

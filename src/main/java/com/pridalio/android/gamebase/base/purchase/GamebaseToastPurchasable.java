package com.pridalio.android.gamebase.base.purchase;

/**
 * The type that ToastIapLoader loads an IAP adapter as.
 */
public interface GamebaseToastPurchasable {
}

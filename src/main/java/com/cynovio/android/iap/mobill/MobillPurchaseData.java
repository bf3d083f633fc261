package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A subscription record from userSubscriptions: a purchase record with its subscription status.
 */
public class MobillPurchaseData extends MobillPurchase {

    MobillPurchaseData(@NonNull JSONObject json) {
        super(json);
    }

    @Nullable
    public String getPurchaseStatus() {
        return optString("purchaseStatus");
    }
}

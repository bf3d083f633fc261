/*
 * Creates the purchase adapter by reflection from its fully qualified class name, so that class is
 * resolved only at run time. load() never returns null: a failing newInstance and a null instance
 * both raise ReflectionException.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.utils.ReflectionUtil;

class ToastIapLoader {
    public static GamebaseToastPurchasable load() throws ReflectionException {

        GamebaseToastPurchasable loadedInstance;

        try {
            loadedInstance = (GamebaseToastPurchasable) ReflectionUtil.newInstance("com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter");
        } catch (Exception e) {
            throw new ReflectionException("Not supported ToastIap : ", e);
        }

        if (loadedInstance == null) {
            throw new ReflectionException("Not supported ToastIap");
        }

        return loadedInstance;
    }
}

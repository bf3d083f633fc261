/*
 * Public entry point for creating transaction builders, because the builder() methods of both
 * transaction types are package-private. Each call returns a fresh builder bound to its source.
 */
package com.cynovio.android.iap.google.transaction;

import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.IapProfile;

public class TransactionFactory {
    public static ReservedTransaction.ReservedTransactionBuilder reservedBuilder(IapProfile source) {
        return ReservedTransaction.builder(source);
    }

    public static UnreservedTransaction.UnreservedTransactionBuilder unreservedBuilder(IapAccount purchaseInfo) {
        return UnreservedTransaction.builder(purchaseInfo);
    }
}

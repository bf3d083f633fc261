package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The receipts that a retried transaction completed, and those that still failed.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    public List<PurchasableReceipt> successList;
    public List<PurchasableReceipt> failList;

    public PurchasableRetryTransactionResult(List<PurchasableReceipt> successList, List<PurchasableReceipt> failList) {
        this.successList = successList;
        this.failList = failList;
    }
}

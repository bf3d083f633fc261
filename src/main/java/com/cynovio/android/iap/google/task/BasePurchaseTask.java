/*
 * Turns a store Purchase into a Transaction and carries it through acknowledgement and
 * verification, then status change and consumption for consumables. processPurchase is the entry
 * point. When it gets no transaction, resolveRecord rebuilds one from the purchase's account
 * identifiers, then from a payload found by findPurchaseInfo, and lastly from product details.
 * Reserved transactions are built from a profile and an account id. Unreserved ones are built from
 * a user, product type, product id and price. Parse failures are logged under PROCESS_PURCHASE and
 * are either rethrown or, for account identifiers, turned into null so the next source is tried.
 */
package com.cynovio.android.iap.google.task;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapErrors;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.google.legacy.LegacyPurchasePayloadParser;
import com.cynovio.android.iap.google.log.PurchaseLogInfo;
import com.cynovio.android.iap.google.payload.PurchasePayload;
import com.cynovio.android.iap.google.payload.PurchasePayloadParser;
import com.cynovio.android.iap.google.payload.ReservedPurchasePayload;
import com.cynovio.android.iap.google.payload.UnreservedPurchasePayload;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.iap.google.transaction.TransactionFactory;
import com.cynovio.android.iap.google.transaction.UnreservedTransaction;
import com.cynovio.android.util.StringUtils;

import org.json.JSONException;

abstract class BasePurchaseTask<T> extends BaseGoogleIapTask<T> {
    BasePurchaseTask(GoogleBillingApi client, String action, IapAccount account) {
        super(client, action, account);
    }

    /**
     * Returns quietly when BillingSupport.Util accepts the purchase. Otherwise it logs the
     * purchase and throws the shared INVALID_PURCHASE error.
     */
    private void throwIfInvalidPurchase(Purchase purchase) throws IapException {
        if (BillingSupport.Util.isValidPurchase(purchase)) {
            return;
        }
        final IapException exception = IapErrors.INVALID_PURCHASE;

        final PurchaseLogInfo.Builder builder = PurchaseLogInfo.builder();
        builder.withPurchase(purchase);

        logErrorWithInfo("PROCESS_PURCHASE", exception, builder.build());

        throw exception;
    }

    /**
     * The profile is built from the payload's product type and payment sequence, and the account
     * id comes from IapAccount.create on the payload's user id. A JSONException while reading
     * those fields is logged with the purchase and rethrown as an IapException, whereas
     * parseRecordFromPurchase returns null in the same case.
     */
    ReservedTransaction toPurchaseRecord(Purchase purchase, ReservedPurchasePayload purchaseInfo) throws IapException {
        final IapProfile profile;
        try {
            final IapProfile.Builder profileBuilder = IapProfile.builder();
            profileBuilder.withProductType(purchaseInfo.getProductType());
            profileBuilder.withSequence(purchaseInfo.getPaymentSeq());
            profile = profileBuilder.build();
        } catch (JSONException e) {
            final IapException exception = IapErrors.fromException(e);

            final PurchaseLogInfo.Builder builder = PurchaseLogInfo.builder();
            builder.withPurchase(purchase);

            logErrorWithInfo("PROCESS_PURCHASE", exception, builder.build());
            throw exception;
        }

        // The product id is read from the purchase, not from the payload.
        final String productId = getProductIdFromPurchase(purchase);

        IapAccount account = IapAccount.create(purchaseInfo.getUserId());

        final ReservedTransaction.ReservedTransactionBuilder builder = TransactionFactory.reservedBuilder(profile);
        builder.productId(productId);
        builder.obfuscatedAccountId(account.getObfuscatedAccountId());

        return builder.build();
    }

    /**
     * Dispatches on the payload's runtime type. Any other type, or null, yields null, and
     * resolveRecord then falls back to product details.
     */
    Transaction toRecord(Purchase purchase, PurchasePayload payload) throws IapException {
        if (payload instanceof ReservedPurchasePayload) {
            return toPurchaseRecord(purchase, (ReservedPurchasePayload) payload);
        } else if (payload instanceof UnreservedPurchasePayload) {
            return toSubscriptionRecord(purchase, (UnreservedPurchasePayload) payload);
        }
        return null;
    }

    /**
     * No profile is built here. The transaction carries the payload user's account, the payload's
     * product type and price in micros with its currency code, and the purchase's product id.
     */
    UnreservedTransaction toSubscriptionRecord(Purchase purchase, UnreservedPurchasePayload purchaseInfo) throws IapException {
        final String productId = getProductIdFromPurchase(purchase);

        final UnreservedTransaction.UnreservedTransactionBuilder builder = TransactionFactory.unreservedBuilder(IapAccount.create(purchaseInfo.getUserId()));
        builder.productType(purchaseInfo.getProductType());
        builder.productId(productId);
        builder.priceAmountMicros(purchaseInfo.getPriceAmountMicros());
        builder.priceCurrencyCode(purchaseInfo.getPriceCurrencyCode());

        return builder.build();
    }

    /**
     * Last fallback of resolveRecord. The account comes from requireUserInfo() rather than from
     * the purchase, and every product and price field comes from the details.
     */
    UnreservedTransaction toRecordFromDetails(ProductDetails details) throws IapException {
        final UnreservedTransaction.UnreservedTransactionBuilder builder = TransactionFactory.unreservedBuilder(requireUserInfo());
        builder.productType(details.getProductType());
        builder.productId(details.getProductId());
        builder.priceAmountMicros(details.getPriceAmountMicros());
        builder.priceCurrencyCode(details.getPriceCurrencyCode());
        return builder.build();
    }

    /**
     * Steps run in a fixed order: resolve the transaction, check the product type, check validity,
     * acknowledge, verify, and then, for a CONSUMABLE type (case-insensitive), change status and
     * consume. A throw from checkProductExists or the validity check stops before anything is
     * acknowledged.
     */
    IapPurchaseResult processPurchase(Purchase purchase, Transaction transaction) throws IapException {
        if (transaction == null) {
            transaction = resolveRecord(purchase);
        }

        final String productType = transaction.getProductType();
        final boolean needConsume = "CONSUMABLE".equalsIgnoreCase(productType);

        checkProductExists(productType);

        throwIfInvalidPurchase(purchase);

        // Acknowledgement is attempted only when the purchase is not acknowledged yet. Its failure is ignored so that
        // verification still runs.
        if (!purchase.isAcknowledged()) {
            try {
                acknowledgePurchase(purchase);
            } catch (IapException e) {
                // Ignored
            }
        }

        final IapPurchaseResult result;
        try {
            result = verifyTransaction(purchase, transaction);
        } catch (IapException e) {
            // 오류 코드 105, 106인 소비성 구매는 소비 처리
            final int reason = e.getResult().getCode();
            if ((reason == 105 || reason == 106)
                    && needConsume) {
                consumePurchase(purchase);
            }
            throw e;
        }

        if (needConsume) {
            // 상태 변경 후 소비 처리
            changePurchaseStatus(result);
            consumePurchase(purchase);
        }

        return result;
    }

    /**
     * The current-format parser is tried first, then the legacy parser. Only when both return null
     * is a legacy payload built from the store's price in micros and currency code for the
     * purchase's product id.
     */
    PurchasePayload findPurchaseInfo(Purchase purchase) throws IapException {
        // STEP 1. 구매 정보에서 payload 복원
        PurchasePayload info = PurchasePayloadParser.parse(purchase);
        if (info != null) {
            return info;
        }

        // STEP 2. 레거시 형식의 payload 복원
        info = LegacyPurchasePayloadParser.parse(purchase);
        if (info != null) {
            return info;
        }

        // STEP 3. 상품 상세 정보로 생성
        final ProductDetails details = createPurchaseInfoById(getProductIdFromPurchase(purchase));
        return LegacyPurchasePayloadParser.create(purchase, details.getPriceAmountMicros(), details.getPriceCurrencyCode());
    }

    /**
     * STEP 1 wins when the purchase carries both account identifiers and a decodable profile. STEP
     * 3 runs only when the earlier steps both give null.
     */
    Transaction resolveRecord(Purchase purchase) throws IapException {
        // STEP 1. 구매의 계정 식별자에서 복원
        Transaction transaction = parseRecordFromPurchase(purchase);

        // STEP 2. payload에서 복원
        if (transaction == null) {
            PurchasePayload purchasePayload = findPurchaseInfo(purchase);
            if (purchasePayload != null) {
                transaction = toRecord(purchase, purchasePayload);
            }
        }

        // STEP 3. 상품 상세 정보로 생성
        return (transaction != null) ? transaction : toRecordFromDetails(createPurchaseInfoById(getProductIdFromPurchase(purchase)));
    }

    /**
     * Returns null when the identifiers are missing, when either id is empty, or when the profile
     * id cannot be decoded. A decode failure is logged but not thrown, so resolveRecord can try
     * the payload next.
     */
    ReservedTransaction parseRecordFromPurchase(Purchase purchase) throws IapException {
        final com.android.billingclient.api.AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return null;
        }

        final String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
        final String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        if (StringUtils.isEmpty(obfuscatedAccountId) || StringUtils.isEmpty(obfuscatedProfileId)) {
            return null;
        }

        IapProfile iapProfile;
        try {
            iapProfile = IapProfile.fromEncoded(obfuscatedProfileId);
        } catch (JSONException | IllegalArgumentException e) {
            final IapException exception = IapErrors.fromException(e);

            final PurchaseLogInfo.Builder builder = PurchaseLogInfo.builder();
            builder.withPurchase(purchase);

            logErrorWithInfo("PROCESS_PURCHASE", exception, builder.build());
            return null;
        }

        final String productId = getProductIdFromPurchase(purchase);

        final ReservedTransaction.ReservedTransactionBuilder builder = TransactionFactory.reservedBuilder(iapProfile);
        builder.productId(productId);
        builder.obfuscatedAccountId(obfuscatedAccountId);

        return builder.build();
    }
}

/*
 * Shared base for Google Play billing tasks. It wraps each call to the billing client with local
 * logging, remote records through PurchaseLogger, and purchase state events sent back through the
 * client. The helpers chain into a purchase sequence: product lookup and validation, a price
 * check, reservation, launching the store flow, verification, acknowledge or consume, and a status
 * change. Each step writes its own success or failure record before returning or rethrowing. The
 * client, tag, account and logger are set at construction and shared by every step, so one task is
 * bound to one account.
 */
package com.cynovio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapErrors;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapServiceBase;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.mobill.ActivePurchaseResult;
import com.cynovio.android.iap.ResultTask;
import com.cynovio.android.iap.SubscriptionStatus;
import com.cynovio.android.iap.converter.ProductTypeConverter;
import com.cynovio.android.iap.google.GoogleBillingApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.google.log.PurchaseLogInfo;
import com.cynovio.android.iap.google.log.PurchaseLogger;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.iap.google.transaction.TransactionFactory;
import com.cynovio.android.iap.google.transaction.UnreservedTransaction;
import com.cynovio.android.iap.mobill.ActivePurchaseQuery;
import com.cynovio.android.iap.mobill.ConsumableRequest;
import com.cynovio.android.iap.mobill.ProductDetailsQuery;
import com.cynovio.android.iap.mobill.PurchaseStatus;
import com.cynovio.android.iap.mobill.PurchaseStatusQuery;
import com.cynovio.android.iap.mobill.ReserveQuery;
import com.cynovio.android.iap.mobill.UserSubscriptionsQuery;
import com.cynovio.android.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * T is the result type handed to ResultTask; the class is abstract and library-restricted, and its
 * package-private helpers are meant for the tasks in this package.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
abstract class BaseGoogleIapTask<T> extends ResultTask<T> {

    /**
     * Serves store calls, server queries and the purchase event sink; the short constructor also
     * uses it to create the logger.
     */
    private final GoogleBillingApi client;
    /**
     * Nullable label passed as the first argument of every logger call made by this task.
     */
    private final String tag;
    /**
     * Nullable account; when it is null, requireUserInfo fails with USER_NOT_FOUND and
     * getCurrentUserId returns null, which requireUserId then passes to its emptiness check.
     */
    private final IapAccount user;
    private final PurchaseLogger logger;

    /**
     * Creates the logger from the same client; the four-argument form lets a caller supply its own
     * logger.
     */
    BaseGoogleIapTask(@NonNull GoogleBillingApi client, @Nullable String tag,
                      @Nullable IapAccount user) {
        this(client, tag, user, PurchaseLogger.create(client));
    }

    BaseGoogleIapTask(@NonNull GoogleBillingApi client, @Nullable String tag,
                      @Nullable IapAccount user, @NonNull PurchaseLogger logger) {
        this.client = client;
        this.tag = tag;
        this.user = user;
        this.logger = logger;
    }

    /**
     * Returns null instead of throwing when no account is set; verifyReservedPurchase passes this
     * value straight to the client.
     */
    private String getCurrentUserId() {
        return user != null ? user.getAccountId() : null;
    }

    private void ensureSuccess(@NonNull Product productInfo) throws IapException {
        if (productInfo.isSuccess()) {
            return;
        }

        // Only a failed lookup reaches here; its response code is mapped to an IapException, which
        // is logged under CHECK_PRODUCT with the product attached and then thrown.
        IapException exception = IapErrors.fromResponseCode(productInfo.getResponseCode());

        PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
        infoBuilder.withProduct(productInfo);
        logErrorWithInfo("CHECK_PRODUCT", exception, infoBuilder.build());
        throw exception;
    }

    private void logFailure(@NonNull String event, @NonNull IapException e) {
        // No PurchaseLogInfo is attached here, unlike logErrorWithInfo, so these records carry
        // only the tag, event, message and account.
        logger.logError(tag, event, StringUtils.safeString(e.getMessage()), user, e);
    }

    /* package */ void logErrorWithInfo(@NonNull String event, @NonNull IapException e,
                                        @NonNull PurchaseLogInfo info) {
        logger.logErrorWithInfo(tag, event, StringUtils.safeString(e.getMessage()), user, e, info);
    }

    /* package */ void logMessage(@NonNull String event, @NonNull String message) {
        logger.logMessage(tag, event, message, user);
    }

    /* package */ void logErrorMessage(@NonNull String event, @NonNull String message,
                                       @NonNull IapException e) {
        logger.logError(tag, event, message, user, e);
    }

    /* package */ void logInfo(@NonNull String event, @NonNull String message,
                               @NonNull PurchaseLogInfo info) {
        logger.logMessageWithInfo(tag, event, message, user, info);
    }

    /* package */ void logPurchaseEventDetails(
            @Nullable String paymentId, @NonNull String source,
            @NonNull String status, @NonNull String reason, @Nullable String details) {
        // For source STORE and status PURCHASED the message reads "[STORE] Updated purchase
        // transaction state PURCHASED"; the reason is sent in its own field, not in the message.
        String message = String.format("[%s] Updated purchase transaction state %s", source, status);
        PurchaseStatusQuery.Builder statusBuilder = PurchaseStatusQuery.builder();
        // Store and source are hard-coded, so every event from these helpers is tagged GG and
        // CLIENT; the timestamp is the device clock in epoch milliseconds at send time.
        statusBuilder.store("GG");
        statusBuilder.source("CLIENT");
        statusBuilder.paymentId(paymentId);
        statusBuilder.status(status);
        statusBuilder.reason(reason);
        statusBuilder.message(message);
        statusBuilder.details(details);
        statusBuilder.timestamp(System.currentTimeMillis());
        PurchaseStatusQuery query = statusBuilder.build();

        // A send failure is logged locally and remotely, then swallowed, so event reporting never
        // aborts the purchase step that called it.
        try {
            client.sendPurchaseEvent(query);
        } catch (IapException e) {
            String template = "Failed to log purchase event.(" + paymentId + ", " + status + ", " + reason + ")";
            IapLogger.error("GoogleIapTask", template + ": " + e);
            logErrorMessage("LOG_PURCHASE_EVENT", template, e);
        }
    }

    /* package */ void logPurchaseEvent(@NonNull Purchase purchase, @NonNull String source,
                                        @NonNull String status, @NonNull String reason) {
        try {
            // If extracting the payment ID throws, the event is skipped and only the failure is
            // logged; this template has no payment ID because none could be read.
            String paymentId = extractPurchaseId(purchase);
            // The raw purchase JSON from the billing library is sent along as the event details.
            String details = purchase.getOriginalJson();
            logPurchaseEventDetails(paymentId, source, status, reason, details);
        } catch (IapException e) {
            String template = "Failed to log purchase event.(" + status + ", " + reason + ")";
            IapLogger.error("GoogleIapTask", template + ": " + e);
            logErrorMessage("LOG_PURCHASE_EVENT", template, e);
        }
    }

    /* package */ void logEventWithoutPurchase(
            @Nullable String paymentId, @NonNull String source,
            @NonNull String status, @NonNull String reason) {
        // Used where only an ID is known, so the event goes out with null details.
        logPurchaseEventDetails(paymentId, source, status, reason, null);
    }

    /* package */ void logPurchasingFailedById(@Nullable String paymentId) {
        logEventWithoutPurchase(paymentId, "STORE", "PURCHASING", "fail");
    }

    /* package */ void logPurchasingSucceededById(@Nullable String paymentId) {
        logEventWithoutPurchase(paymentId, "STORE", "PURCHASING", "success");
    }

    /* package */ void logPurchasedFailed(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "fail");
    }

    /* package */ void logPurchasedFailedById(@Nullable String paymentId) {
        logEventWithoutPurchase(paymentId, "STORE", "PURCHASED", "fail");
    }

    /* package */ void logPurchasedSucceeded(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "success");
    }

    /* package */ void logPurchasedPending(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "pending");
    }

    /* package */ void logPurchasedCanceledById(@Nullable String paymentId) {
        logEventWithoutPurchase(paymentId, "STORE", "PURCHASED", "canceled");
    }

    /* package */ void logVerifiedSucceeded(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "success");
    }

    /* package */ void logVerifiedFailed(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "fail");
    }

    /* package */ void logAcknowledgedFailed(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "fail");
    }

    /* package */ void logAcknowledgedSucceeded(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "success");
    }

    /* package */ void logConsumedFailed(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "fail");
    }

    /* package */ void logConsumedSucceeded(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "success");
    }

    /* package */ void logStatusChangedFailedById(@Nullable String paymentId) {
        logEventWithoutPurchase(paymentId, "SDK", "STATUS_CHANGED", "fail");
    }

    /* package */ void logStatusChangedSucceededById(@Nullable String paymentId) {
        logEventWithoutPurchase(paymentId, "SDK", "STATUS_CHANGED", "success");
    }

    /* package */ void logReservationSucceeded(@NonNull ActivePurchaseResult reservationResult) {
        // The reservation's payment sequence serves as the payment ID for the RESERVED event.
        logEventWithoutPurchase(reservationResult.getPaymentSeq(), "SDK", "RESERVED", "success");
    }

    /* package */ void logReprocessStarted(@NonNull Purchase purchase) {
        // REPROCESS uses the reasons start and end instead of success or fail, so a pair of these
        // events brackets one reprocessing run.
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "start");
    }

    /* package */ void logReprocessEnded(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "end");
    }

    /* package */ BaseGoogleIapTask<T>.LegacyReprocessor createLegacyReprocessor() {
        // Each call returns a new reprocessor tied to this task instance.
        return new LegacyReprocessor();
    }

    @WorkerThread
    /* package */ void startBillingSetup(@NonNull final IapService.SetupListener callback) {
        // The listener is called with the setup result on both success and failure; only a failure
        // is logged remotely, under SETUP.
        client.startSetup(new IapServiceBase.IapCallback() {
            @Override
            public void onResult(IapResult result) {
                if (result.isSuccess()) {
                    IapLogger.info("GoogleIapTask", "Billing setup was successful.");
                } else {
                    IapLogger.error("GoogleIapTask", "Failed to billing setup: " + result);
                    IapException exception = new IapException(result);
                    logFailure("SETUP", exception);
                }
                callback.onResult(result);
            }
        });
    }

    @WorkerThread
    /* package */ void checkUserId() throws IapException {
        // Same check as requireUserId, with the ID discarded.
        requireUserId();
    }

    @NonNull
    @WorkerThread
    /* package */ String requireUserId() throws IapException {
        // A missing account yields null here and goes through the same emptiness check as a blank
        // ID; a rejected ID is logged under CHECK_USER_ID and thrown as USER_NOT_FOUND.
        String userId = getCurrentUserId();
        if (StringUtils.isEmpty(userId)) {
            IapException exception = IapErrors.USER_NOT_FOUND;
            logFailure("CHECK_USER_ID", exception);
            throw exception;
        }

        return userId;
    }

    /* package */ void checkProductExists(@NonNull String productId) throws IapException {
        // Support is decided entirely by the client's isSupportedType, so any string that method
        // accepts passes.
        if (isValidProductId(productId)) {
            return;
        }

        // Logged without PurchaseLogInfo, unlike the response-code failure in ensureSuccess.
        IapException e = IapErrors.productNotFound(productId);
        logFailure("CHECK_PRODUCT", e);
        throw e;
    }

    /* package */ void validateProduct(@NonNull Product productInfo) throws IapException {
        // The lookup response is checked first; then the product's type, not its ID, is passed to
        // checkProductExists, so the second check asks whether that type is supported.
        ensureSuccess(productInfo);
        checkProductExists(productInfo.getProductType());
    }

    /* package */ boolean isValidProductId(@NonNull String productId) {
        return client.isSupportedType(productId);
    }

    /* package */ String[] getProductIds() {
        return client.getSupportedTypes();
    }

    @NonNull
    /* package */ Product queryProduct(@NonNull String productId) throws IapException {
        ProductDetailsQuery.Builder queryBuilder = ProductDetailsQuery.builder();
        // Hidden products are excluded from the lookup.
        queryBuilder.withIncludeHidden(false);
        ProductDetailsQuery query = queryBuilder.build();

        try {
            return client.queryProduct(query, productId);
        } catch (IapException e) {
            // No Product exists yet on this path, so only the requested ID is attached to the
            // remote error record; the exception is rethrown unchanged.
            IapLogger.error("GoogleIapTask", "Failed to query product." + e);

            PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
            infoBuilder.withProductId(productId);
            logErrorWithInfo("QUERY_PRODUCT", e, infoBuilder.build());
            throw e;
        }
    }

    @NonNull
    /* package */ List<Product> queryProductList() throws IapException {
        // Uses the same non-hidden query as queryProduct, but for the whole list; a failure record
        // carries no product info.
        ProductDetailsQuery.Builder queryBuilder = ProductDetailsQuery.builder();
        queryBuilder.withIncludeHidden(false);
        ProductDetailsQuery query = queryBuilder.build();

        try {
            return client.queryProducts(query);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product list." + e);
            logFailure("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    @NonNull
    /* package */ SkuDetails queryProductDetails(@NonNull Product productInfo) throws IapException {
        try {
            // The product type is converted to the billing library's type before the store details
            // are looked up by product ID.
            return client.findPurchase(BillingSupport.Util.toBillingProductType(productInfo.getProductType()),
                                       productInfo.getProductId());
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    @NonNull
    /* package */ List<SkuDetails> queryProductDetailsList(
            @NonNull String subsChange,
            @NonNull List<String> productIds) throws IapException {
        try {
            // subsChange and the ID list go to the client unchanged; callers see the client's own
            // IapException after it is logged.
            return client.queryProductDetails(subsChange, productIds);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    @Nullable
    /* package */ String getProductIdFromPurchase(@NonNull Purchase purchase) throws IapException {
        try {
            // A mapping failure is logged with the whole purchase attached before it is rethrown;
            // given the Nullable contract, a null return is also possible without any exception.
            return ProductHelper.ProductMapper.getProductIdFromPurchase(purchase);
        } catch (IapException e) {
            PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
            infoBuilder.withPurchase(purchase);
            logErrorWithInfo("CHECK_PRODUCT_ID_IN_PURCHASE", e, infoBuilder.build());
            throw e;
        }
    }

    @Nullable
    /* package */ String findProductId(@NonNull Purchase purchase) {
        try {
            // Turns a mapping failure into null for the caller, while the remote error record
            // written by getProductIdFromPurchase remains.
            return getProductIdFromPurchase(purchase);
        } catch (IapException e) {
            return null;
        }
    }

    @NonNull
    @WorkerThread
    /* package */ List<IapPurchaseResult> queryActivatedPurchases(
            boolean includeHistory) throws IapException {
        // Fails before any query when no user ID is available; that failure is logged under
        // CHECK_USER_ID, not QUERY_ACTIVATED_PURCHASES.
        String userId = requireUserId();

        ActivePurchaseQuery.Builder builder = new ActivePurchaseQuery.Builder();
        builder.withUserId(userId);
        builder.withIncludeHistory(includeHistory);
        ActivePurchaseQuery query = builder.build();

        try {
            return this.client.queryActivatedPurchases(query);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query activated purchases: " + e);
            logFailure("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    @NonNull
    /* package */ List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        try {
            // Needs no user ID, unlike the account-based queries, and returns billing-library
            // Purchase objects filtered by product type.
            return client.queryPurchases(productType);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query purchases: " + e);
            logFailure("QUERY_PURCHASES", e);
            throw e;
        }
    }

    @NonNull
    /* package */ List<SubscriptionStatus> querySubscriptionStatuses(
            boolean includeHistory) throws IapException {
        // The user ID check comes first, as in queryActivatedPurchases, so a missing account never
        // reaches the subscription query.
        String userId = requireUserId();

        UserSubscriptionsQuery.Builder builder = UserSubscriptionsQuery.builder();
        builder.withUserId(userId);
        builder.withIncludeHistory(includeHistory);
        UserSubscriptionsQuery query = builder.build();

        try {
            return client.querySubscriptions(query);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query subscriptions status: " + e);
            logFailure("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    @NonNull
    @WorkerThread
    /* package */ List<IapPurchaseResult> queryConsumablePurchases(
            boolean includeHistory) throws IapException {
        // Same user check and history flag as the other account queries, sent as a
        // ConsumableRequest.
        String userId = requireUserId();

        ConsumableRequest.Builder builder = new ConsumableRequest.Builder();
        builder.withIncludeHistory(includeHistory);
        builder.withUserId(userId);
        ConsumableRequest request = builder.build();

        try {
            return client.queryConsumables(request);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query consumable purchases: " + e);
            logFailure("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    @NonNull
    /* package */ IapAccount requireUserInfo() throws IapException {
        if (user == null) {
            IapException e = IapErrors.USER_NOT_FOUND;
            logFailure("CHECK_USER_ID", e);
            throw e;
        }

        return user;
    }

    @WorkerThread
    /* package */ void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        // The log info is built before the call, so the success and failure records carry the same
        // purchase data.
        PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
        infoBuilder.withPurchase(purchase);
        PurchaseLogInfo info = infoBuilder.build();

        try {
            // On success the debug line, the remote info record and the ACKNOWLEDGED success event
            // follow in that order; on failure the error record and the fail event are written
            // before the exception is rethrown.
            client.acknowledgePurchase(purchase);

            IapLogger.debug("GoogleIapTask",
                            "Purchase acknowledgement was successful: " + purchase.getProducts());
            logInfo("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", info);
            logAcknowledgedSucceeded(purchase);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to acknowledge purchase: " + e);
            logErrorWithInfo("ACKNOWLEDGE_PURCHASE", e, info);
            logAcknowledgedFailed(purchase);
            throw e;
        }
    }

    @WorkerThread
    /* package */ void consumePurchase(@NonNull Purchase purchase) throws IapException {
        PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
        infoBuilder.withPurchase(purchase);
        PurchaseLogInfo info = infoBuilder.build();

        try {
            // Follows acknowledgePurchase step for step, with CONSUME_PURCHASE records and
            // CONSUMED events.
            client.consumePurchase(purchase);

            IapLogger.debug("GoogleIapTask",
                            "Purchase consumption was successful: " + purchase.getProducts());
            logInfo("CONSUME_PURCHASE", "Purchase consumption was successful.", info);
            logConsumedSucceeded(purchase);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to consume purchase: " + e);
            logErrorWithInfo("CONSUME_PURCHASE", e, info);
            logConsumedFailed(purchase);
            throw e;
        }
    }

    @NonNull
    /* package */ String extractPurchaseId(@NonNull Purchase purchase) throws IapException {
        // Unlike getProductIdFromPurchase, this logs nothing on failure; logPurchaseEvent catches
        // and reports the exception itself.
        return ProductHelper.ProductMapper.extractPurchaseId(purchase);
    }

    @NonNull
    @WorkerThread
    /* package */ IapPurchaseResult verifyTransaction(
            @NonNull Purchase purchase, @NonNull Transaction transaction) throws IapException {
        // Dispatch is by runtime type; any other Transaction subtype gets an unchecked
        // IllegalStateException that is not logged.
        if (transaction instanceof ReservedTransaction) {
            return verifyReservedPurchase(purchase, (ReservedTransaction) transaction);
        } else if (transaction instanceof UnreservedTransaction) {
            return verifyUnreservedPurchase(purchase, (UnreservedTransaction) transaction);
        }
        throw new IllegalStateException("Transaction could not be processed.");
    }

    @NonNull
    @WorkerThread
    /* package */ IapPurchaseResult verifyReservedPurchase(
            @NonNull Purchase purchase,
            @NonNull ReservedTransaction transaction) throws IapException {
        PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
        infoBuilder.withPurchase(purchase);
        PurchaseLogInfo info = infoBuilder.build();

        try {
            // Records the purchase for the current user with the reservation's payment sequence as
            // the access token, and sends VERIFIED success or fail events.
            IapPurchaseResult result = client.createPurchase(purchase, getCurrentUserId(),
                                                             transaction.getPaymentSeq());

            IapLogger.debug("GoogleIapTask", "Purchase verification was successful: " + purchase);
            logInfo("VERIFY_PURCHASE", "Purchase verification was successful.", info);
            logVerifiedSucceeded(purchase);

            return result;
        } catch (IapException e) {
            // The VERIFY_PURCHASE error record and the VERIFIED fail event are both written before
            // rethrowing, so the failure is reported even if the caller drops the exception.
            IapLogger.error("GoogleIapTask", "Failed to verify purchase: " + e);
            logErrorWithInfo("VERIFY_PURCHASE", e, info);
            logVerifiedFailed(purchase);
            throw e;
        }
    }

    @NonNull
    @WorkerThread
    /* package */ IapPurchaseResult verifyUnreservedPurchase(
            @NonNull Purchase purchase,
            @NonNull UnreservedTransaction transaction) throws IapException {
        PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
        infoBuilder.withPurchase(purchase);
        PurchaseLogInfo info = infoBuilder.build();

        // Dividing the micros by a float million gives currency units: 4,990,000 micros becomes
        // 4.99f.
        try {
            // Price and currency come from the transaction; there is no reservation, so no access
            // token. No VERIFIED purchase event is sent from this path.
            IapPurchaseResult result = client.createSubscription(
                    purchase, transaction.getUserId(),
                    transaction.getPriceAmountMicros() / 1_000_000f,
                    transaction.getPriceCurrencyCode(), null);

            IapLogger.debug("GoogleIapTask", "Purchase verification was successful: " + purchase);
            logInfo("VERIFY_PURCHASE", "Purchase verification was successful.", info);

            return result;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to verify purchase: " + e);
            logErrorWithInfo("VERIFY_PURCHASE", e, info);
            throw e;
        }
    }

    @WorkerThread
    /* package */ void changePurchaseStatus(
            @NonNull IapPurchaseResult purchaseResult) throws IapException {
        PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
        infoBuilder.withPurchaseResult(purchaseResult);
        PurchaseLogInfo info = infoBuilder.build();

        // The status update is keyed by the result's access token and always requests
        // VERIFY_COMPLETED; the payment ID is used only for the STATUS_CHANGED events.
        PurchaseStatus.PurchaseStatusBuilder statusBuilder = PurchaseStatus.builder();
        statusBuilder.accessToken(purchaseResult.getAccessToken());
        statusBuilder.status("VERIFY_COMPLETED");
        PurchaseStatus status = statusBuilder.build();

        String paymentId = purchaseResult.getPaymentId();

        try {
            client.updatePurchaseStatus(status);
            IapLogger.debug("GoogleIapTask",
                            "Purchase status changing was successful: "
                                    + purchaseResult.getProductId());
            logInfo("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", info);
            logStatusChangedSucceededById(paymentId);
        } catch (IapException e) {
            // The error record and the fail event are written for every error, including code 104,
            // before the code decides whether to rethrow.
            IapLogger.error("GoogleIapTask", "Failed to change purchase status: " + e);
            logErrorWithInfo("CHANGE_PURCHASE_STATUS", e, info);
            logStatusChangedFailedById(paymentId);

            // 결과 코드 104 는 예외로 전달하지 않는다.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    @NonNull
    /* package */ ProductDetails createPurchaseInfo(
            @NonNull Product productInfo,
            @NonNull SkuDetails productDetails) throws IapException {
        // Zero and negative price micros are both rejected with INVALID_PRICE before any mapping.
        if (productDetails.getPriceAmountMicros() <= 0) {
            throw IapErrors.INVALID_PRICE;
        }

        // Mapping runs only after the price check passes; the result is what reserve sends to the
        // server.
        return ProductHelper.ProductMapper.toReservationInfo(productInfo, productDetails);
    }

    @NonNull
    /* package */ ProductDetails createPurchaseInfoById(String productId) throws IapException {
        // Each lookup writes its own failure record, but the price check in createPurchaseInfo
        // throws INVALID_PRICE with no log record.
        Product productInfo = queryProduct(productId);
        SkuDetails productDetails = queryProductDetails(productInfo);
        return createPurchaseInfo(productInfo, productDetails);
    }

    @NonNull
    @WorkerThread
    /* package */ ActivePurchaseResult reservePurchase(
            @NonNull Product productInfo,
            @NonNull SkuDetails productDetails,
            @Nullable String source, @NonNull String customerId,
            @Nullable Map<String, String> customParams) throws IapException {
        // The price check runs before reserve, so a zero price fails before the user ID is checked
        // and leaves no RESERVE_PURCHASE record.
        return reserve(createPurchaseInfo(productInfo, productDetails), source, customerId, customParams);
    }

    @NonNull
    @WorkerThread
    /* package */ ActivePurchaseResult reserve(
            @NonNull ProductDetails reservationInfo,
            @Nullable String source, @NonNull String customerId,
            @Nullable Map<String, String> customParams)
            throws IapException {
        // Checked outside the try, so a missing user is logged under CHECK_USER_ID and never
        // reaches the reservation error path.
        String userId = requireUserId();

        try {
            ReserveQuery.Builder queryBuilder = ReserveQuery.builder();
            queryBuilder.productId(reservationInfo.getProductId());
            queryBuilder.price(reservationInfo.getPrice());
            // The product type is converted with toMobillProductType; price and currency come from
            // the mapped details, while customer ID, source and custom params come from the
            // caller.
            queryBuilder.productType(
                    ProductTypeConverter.toMobillProductType(reservationInfo.getProductType()));
            queryBuilder.currency(reservationInfo.getPriceCurrencyCode());
            queryBuilder.userId(userId);
            queryBuilder.customerId(customerId);
            queryBuilder.source(source);
            queryBuilder.customParams(customParams);
            ReserveQuery query = queryBuilder.build();

            ActivePurchaseResult result = client.reserveTransaction(query);

            IapLogger.debug("GoogleIapTask",
                            "Purchase reservation was successful: " + reservationInfo.getProductId());
            PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
            infoBuilder.withReservation(result);
            logInfo("RESERVE_PURCHASE", "Purchase reservation was successful.", infoBuilder.build());
            logReservationSucceeded(result);

            return result;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to reserve purchase." + e);

            PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
            // No reservation result exists on failure, so the details that were sent are attached
            // to the error record instead.
            infoBuilder.withReservationInfo(reservationInfo);
            logErrorWithInfo("RESERVE_PURCHASE", e, infoBuilder.build());
            throw e;
        }
    }

    @MainThread
    /* package */ void launchPurchaseFlow(
            @NonNull Activity activity,
            @NonNull SkuDetails productDetails,
            @NonNull ActivePurchaseResult reservationResult) throws IapException {
        PurchaseLogInfo.Builder infoBuilder = PurchaseLogInfo.builder();
        infoBuilder.withReservation(reservationResult);
        PurchaseLogInfo info = infoBuilder.build();

        // The launch is recorded remotely before any work, so a record exists even when launching
        // fails.
        logInfo("LAUNCH_PURCHASE",
                "Launch purchase flow(" + productDetails.getSku() + ").", info);

        // The reservation's payment sequence is the ID for the PURCHASING event on both the
        // success and the failure path.
        String transactionId = reservationResult.getPaymentSeq();

        try {
            IapProfile.Builder profileBuilder = IapProfile.builder();
            profileBuilder.withProductType(reservationResult.getProductType());
            profileBuilder.withSequence(reservationResult.getPaymentSeq());
            IapProfile profile = profileBuilder.build();

            ReservedTransaction.ReservedTransactionBuilder transactionBuilder =
                    TransactionFactory.reservedBuilder(profile);
            transactionBuilder.productId(reservationResult.getProductId());
            transactionBuilder.obfuscatedAccountId(requireUserInfo().getObfuscatedAccountId());
            ReservedTransaction transaction = transactionBuilder.build();

            client.launchPurchaseFlow(activity, productDetails, transaction);
            // A PURCHASING success event here means only that the launch call returned without
            // throwing.
            logPurchasingSucceededById(transactionId);
        } catch (JSONException e) {
            // Only a JSONException is converted and reported here; an IapException from
            // requireUserInfo or the client leaves without the LAUNCH_PURCHASE error record or a
            // PURCHASING fail event.
            IapException exception = IapErrors.fromJsonException(e);
            logErrorWithInfo("LAUNCH_PURCHASE", exception, info);
            logPurchasingFailedById(transactionId);
            throw exception;
        }
    }

    /**
     * Non-static inner class, so the task it creates receives this task's client and account
     * together with the REPROCESS_LEGACY_PURCHASES tag.
     */
    class LegacyReprocessor {
        @NonNull
        /* package */ ResultTask<List<IapResult>> createLegacyPurchasesTask() {
            return new LegacyPurchasesReprocessTask(client, "REPROCESS_LEGACY_PURCHASES", user);
        }
    }
}

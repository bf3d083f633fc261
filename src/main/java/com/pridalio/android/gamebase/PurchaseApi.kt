/*
 * Exposes the SDK's purchase calls as static entry points and defines request objects for account
 * operations such as forced mapping, transfer accounts, withdrawal, logout and short-term tickets.
 * Each purchase method first hands a non-null activity to the shared GamebaseCore instance, then
 * forwards its arguments and that instance's request manager to PurchaseRequests, which reports
 * the outcome through the callback. Each request class passes an API name, an access token, a
 * server API version and an app ID to BaseRequest, then fills parameters and payload entries in
 * its init block. The two short-term ticket requests read the version and app ID from
 * GamebaseSystemInfo themselves and share ShortTermTicketExpiry to bound the expiry.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NotInitialized
import com.pridalio.android.gamebase.GamebaseCore.NotLoggedIn
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.BaseRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.PurchaseRequests
import com.pridalio.android.gamebase.utils.StringUtil

/**
 * The Gamebase SDK's purchase APIs
 */
class PurchaseApi {
    @JvmSuppressWildcards
    companion object {
        /**
         * Requests a receipt for the item of the specified item sequence.
         *
         *
         * @param activity the current Activity
         * @param itemSeq the item sequence
         * @param callback a callback requested for whether Receipt is successful or fails.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        @JvmStatic
        fun requestPurchase(activity: Activity?, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt?>?) {
            // Only a non-null activity is handed to the shared core; a null activity is still
            // forwarded unchanged to PurchaseRequests below, so that layer sees exactly what the
            // caller passed.
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // The request manager is read from the core on every call rather than kept in this
            // class.
            PurchaseRequests.requestPurchase(
                GamebaseCore.getInstance().requestManager,
                activity,
                itemSeq,
                callback
            )
        }

        /**
         * Requests the purchasable items.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        @JvmStatic
        fun requestItemListPurchasable(activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem?>?>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // The activity passed here is the caller's original value, not the one stored in the
            // core.
            PurchaseRequests.requestItemListPurchasable(GamebaseCore.getInstance().requestManager, activity, callback)
        }

        /**
         * Requests receipts with the given configuration.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        @JvmStatic
        fun requestItemListOfNotConsumed(activity: Activity?,
                            configuration: PurchasableConfiguration?,
                            callback: GamebaseDataCallback<List<PurchasableReceipt?>?>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // The configuration object is forwarded as given, including null.
            PurchaseRequests.requestItemListOfNotConsumed(
                GamebaseCore.getInstance().requestManager,
                activity,
                configuration,
                callback
            )
        }

        /**
         * Requests a receipt for the specified productId.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        @JvmStatic
        fun requestPurchase(activity: Activity?,
                                      productId: String?,
                                      callback: GamebaseDataCallback<PurchasableReceipt?>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Passes null as the payload, so this overload and the payload overload end up in the
            // same PurchaseRequests method.
            PurchaseRequests.requestPurchase(
                GamebaseCore.getInstance().requestManager,
                activity,
                productId,
                null,
                callback
            )
        }

        /**
         * Requests a receipt for the specified productId with a payload.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        @JvmStatic
        fun requestPurchase(activity: Activity?,
                                                productId: String?,
                                                payload: String?,
                                                callback: GamebaseDataCallback<PurchasableReceipt?>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // The payload string is forwarded untouched; an empty or null payload is not rejected
            // at this level.
            PurchaseRequests.requestPurchase(
                GamebaseCore.getInstance().requestManager,
                activity,
                productId,
                payload,
                callback
            )
        }

        /**
         * Requests the item list from the IAP console, using the same store-activity-then-forward
         * sequence as the other purchase calls.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        @JvmStatic
        fun requestItemListAtIAPConsole(activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem?>?>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            PurchaseRequests.requestItemListAtIAPConsole(GamebaseCore.getInstance().requestManager, activity, callback)
        }

        /**
         * Requests receipt list.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        @JvmStatic
        fun requestActivatedPurchases(activity: Activity?,
                                  configuration: PurchasableConfiguration?,
                                  callback: GamebaseDataCallback<List<PurchasableReceipt?>?>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Same shape as requestItemListOfNotConsumed, but routed to the activated-purchases
            // request.
            PurchaseRequests.requestActivatedPurchases(
                GamebaseCore.getInstance().requestManager,
                activity,
                configuration,
                callback
            )
        }

        /**
         * Retry the transaction for the purchase history.
         *
         * @param activity the current Activity
         * @param callback callback for the success and failure to retry the transaction.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        @JvmStatic
        fun requestRetryTransaction(activity: Activity?, callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Retries take no configuration, only the activity and the callback.
            PurchaseRequests.requestRetryTransaction(GamebaseCore.getInstance().requestManager, activity, callback)
        }

        /**
         * Requests subscription status of any subscription receipts.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        @JvmStatic
        fun requestSubscriptionsStatus(activity: Activity?,
                                      configuration: PurchasableConfiguration?,
                                      callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus?>?>) {
            // Unlike every other method here, the callback parameter is non-nullable, so Kotlin
            // callers must always supply one.
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            PurchaseRequests.requestSubscriptionsStatus(
                GamebaseCore.getInstance().requestManager,
                activity,
                configuration,
                callback
            )
        }
    }

    /**
     * Builds an addMappingForcibly request in which the current user's token authenticates the
     * call, while the ticket's idPCode and accessToken are sent together in a tokenInfo payload.
     */
    class AddMappingForciblyRequest(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        serverApiVersion: String,
        appId: String
    ) : BaseRequest("addMappingForcibly", currentUserAccessToken, serverApiVersion, appId) {
        init {
            putParameter("userId", userId)
            // The optional ticket fields are added only when non-null, so the request carries one
            // to three parameters: userId always, then forcingMappingKey and mappedUserId when
            // present.
            val forcingMappingKey = forcingMappingTicket.forcingMappingKey
            if (forcingMappingKey != null) {
                putParameter("forcingMappingKey", forcingMappingKey)
            }
            val mappedUserId = forcingMappingTicket.mappedUserId
            if (mappedUserId != null) {
                putParameter("mappedUserId", mappedUserId)
            }
            // tokenInfo is always added, even if both ticket values are null, so the payload key
            // is present in every request.
            putPayload(
                "tokenInfo",
                hashMapOf(
                    "idPCode" to forcingMappingTicket.idPCode,
                    "accessToken" to forcingMappingTicket.accessToken
                )
            )
        }
    }

    class GetTransferAccountRequest(
        userId: String,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
    ) : BaseRequest("getTransferAccount", accessToken, serverApiVersion, appId) {
        init {
            // userId is checked before it is added; the access token may be null and goes straight
            // to BaseRequest unchecked.
            Preconditions.checkNotEmpty(userId, "userId")
            putParameter("userId", userId)
        }
    }

    class Marker

    /**
     * The token is used only at the BaseRequest level; userId is the sole parameter.
     */
    class CancelTemporaryWithdrawalRequest(
        userId: String,
        accessToken: String,
        serverApiVersion: String,
        appId: String
    ) : BaseRequest("cancelTemporaryWithdrawal", accessToken, serverApiVersion, appId) {
        init {
            putParameter("userId", userId)
        }
    }

    /**
     * The access token, server API version and app ID are read from Gamebase and
     * GamebaseSystemInfo when the object is constructed, so the request reflects the login state
     * at that moment.
     */
    class IssueShortTermTicketRequest(
        shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo
    ) : BaseRequest(
        "issueShortTermTicket",
        Gamebase.getAccessToken(),
        GamebaseSystemInfo.getInstance().serverApiVersion,
        GamebaseSystemInfo.getInstance().appId
    ) {
        init {
            putParameter("userId", shortTermsTicketRequestInfo.userId)
            putParameter("purpose", shortTermsTicketRequestInfo.purpose)
            // The caller's expiresIn is replaced by its bounded value before it is sent.
            putParameter("expiresIn", ShortTermTicketExpiry.clamp(shortTermsTicketRequestInfo.expiresIn))
        }
    }

    object ShortTermTicketExpiry {
        /**
         * Limits the expiresIn value to the range 1..300.
         */
        @JvmStatic
        fun clamp(expiresIn: Int): Int {
            // Worked values: 0 and -5 become 1, 301 and 3600 become 300, and 120 passes through;
            // both bounds are inclusive, so 1 and 300 stay unchanged.
            var value = expiresIn
            if (value < 1) {
                value = 1
            } else if (value > 300) {
                value = 300
            }
            return value
        }
    }

    /**
     * Sends the same three parameters as IssueShortTermTicketRequest but passes null as the access
     * token, so it can be built before any login.
     */
    class IssueShortTermTicketWithoutLoginRequest(
        shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo
    ) : BaseRequest(
        "issueShortTermTicketWithoutLogin",
        null,
        GamebaseSystemInfo.getInstance().serverApiVersion,
        GamebaseSystemInfo.getInstance().appId
    ) {
        init {
            putParameter("userId", shortTermsTicketRequestInfo.userId)
            putParameter("purpose", shortTermsTicketRequestInfo.purpose)
            putParameter("expiresIn", ShortTermTicketExpiry.clamp(shortTermsTicketRequestInfo.expiresIn))
        }
    }

    class IssueTransferAccountRequest(
        userId: String,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
    ) : BaseRequest("issueTransferAccount", accessToken, serverApiVersion, appId) {
        /**
         * Like GetTransferAccountRequest, this accepts a nullable token but checks userId.
         */
        init {
            Preconditions.checkNotEmpty(userId, "userId")
            putParameter("userId", userId)
        }
    }

    class LogoutRequest(
        userId: String,
        accessToken: String,
        serverApiVersion: String,
        appId: String
    ) : BaseRequest("logout", accessToken, serverApiVersion, appId) {
        /**
         * The access token is both the request's token and an explicit accessToken parameter, so
         * both are checked before either is added.
         */
        init {
            Preconditions.checkNotEmpty(userId, "userId")
            Preconditions.checkNotEmpty(accessToken, "accessToken")
            putParameter("userId", userId)
            putParameter("accessToken", accessToken)
        }
    }

    /**
     * The provider name is sent under the key idPCode rather than providerName.
     */
    class RemoveMappingRequest(
        providerName: String?,
        userId: String?,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
    ) : BaseRequest("removeMapping", accessToken, serverApiVersion, appId) {
        init {
            Preconditions.checkNotEmpty(providerName, "providerName")
            Preconditions.checkNotEmpty(userId, "userId")
            Preconditions.checkNotEmpty(accessToken, "accessToken")
            // Each !! throws NullPointerException for a null value, so construction fails instead
            // of sending a null parameter.
            putParameter("idPCode", providerName!!)
            putParameter("userId", userId!!)
            putParameter("accessToken", accessToken!!)
        }
    }

    class RenewTransferAccountRequest(
        userId: String?,
        accessToken: String?,
        renewalModeType: RenewalModeType,
        renewalTargetType: RenewalTargetType,
        id: String?,
        password: String?,
        serverApiVersion: String,
        appId: String
    ) : BaseRequest("renewTransferAccount", accessToken, serverApiVersion, appId) {
        init {
            // Only userId is checked; id and password may be null or empty.
            Preconditions.checkNotEmpty(userId, "userId")
            putParameter("userId", userId!!)
            // Enum constants are sent by name, so renaming a constant changes the value the server
            // receives.
            putPayload("renewalModeType", renewalModeType.name)
            putPayload("renewalTargetType", renewalTargetType.name)
            // Empty account values are sent as null
            val account = HashMap<String, String?>()
            // For example, id "" with password "abc" gives the map {id=null, password=abc}; both
            // keys are always present, so the server sees an explicit null rather than a missing
            // field.
            account["id"] = if (StringUtil.isEmpty(id)) null else id
            account["password"] = if (StringUtil.isEmpty(password)) null else password
            putPayload("account", account)
        }
    }

    class TemporaryWithdrawalRequest(
        userId: String,
        accessToken: String,
        serverApiVersion: String,
        appId: String
    ) : BaseRequest("temporaryWithdrawal", accessToken, serverApiVersion, appId) {
        /**
         * Requires a non-null token, unlike WithdrawRequest below, which accepts a nullable one;
         * both send only userId.
         */
        init {
            putParameter("userId", userId)
        }
    }

    class WithdrawRequest(
        userId: String,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
    ) : BaseRequest("withdraw", accessToken, serverApiVersion, appId) {
        init {
            // userId is added without a Preconditions check, unlike the logout and transfer
            // requests.
            putParameter("userId", userId)
        }
    }
}

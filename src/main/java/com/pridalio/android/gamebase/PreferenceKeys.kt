/*
 * Gathers the string key names for stored preference values in one place. These cover the device
 * key, guest id, auth token and last-login details, notice timing, terms, init-failure state,
 * internal report configuration and purchase init data. Each is a compile-time constant, so
 * changing a string changes the key that every user of that constant reads and writes.
 */
package com.pridalio.android.gamebase

internal class PreferenceKeys {
    companion object {
        const val deviceKeyName: String = "device_key"

        // Guest login
        const val guestUuidName: String = "guest_uuid"

        const val authGamebaseTokenName: String = "auth_gamebase_token"
        const val authLastProviderName: String = "auth_last_logged_in_provider"
        const val authLastThirdIdpCodeName: String = "auth_last_logged_in_third_idp_code"

        const val launchingLastNoticeTimeName: String = "launching_last_checked_notice_time"
        const val gamebaseSubCodeName: String = "gamebase_sub_code"

        // Auth extra params
        const val authExtraParamsName: String = "authExtraParams"

        // Disable image notice id list
        const val imageNoticeDisableIdListName: String = "gamebase.imagenotice.disable.id.list"

        // Next show image notice time
        const val imageNoticeNextShowTimeIdListName: String = "gamebase.imagenotice.next.show.time.id.list"

        // Terms of Service version
        const val termsVersionName: String = "terms_version"
        /**
         * The terms keys are separate entries, so version, sequence and update payload can each be
         * read or cleared on their own.
         */
        const val termsSequenceName: String = "terms_sequence"
        const val termsUpdatePayloadName: String = "terms_update_payload"

        // Initialization failure check for a possibly terminated service
        const val initFailedMaybeTerminatedServiceName: String = "init_failed_maybe_terminated_service"
        const val initLastUserZoneTypeName: String = "init_last_user_zone_type"

        const val internalReportConfigurationName: String = "internal_report_configuration"
        const val authLastLoggedInUserIdName: String = "auth_last_logged_in_user_id"
        const val authLastLoggedInIdpName: String = "auth_last_logged_in_idp"

        const val purchaseInitSettingsName: String = "purchase_init_settings"
        const val purchaseInitErrorLogName: String = "purchase_init_error_log"
    }
}

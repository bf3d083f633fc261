/*
 * Immutable renewal settings, created only through the three factories, which tie the mode to the
 * target. AUTO takes any target and no values; MANUAL with a password alone targets PASSWORD;
 * MANUAL with an id and a password targets ID_PASSWORD. The getters return exactly what was set.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * How renewTransferAccount renews: the server picks new values (AUTO) or takes the ones given here
 * (MANUAL), for the password alone or for id and password.
 */
public class TransferAccountRenewConfiguration {
    private final RenewalModeType renewalModeType;
    private final RenewalTargetType renewalTargetType;
    private final String accountId;
    private final String accountPassword;

    private TransferAccountRenewConfiguration(RenewalModeType renewalModeType, RenewalTargetType renewalTargetType,
                                              String accountId, String accountPassword) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(RenewalTargetType renewalTargetType) {
        // Id and password stay null here, so both getters return null for an AUTO configuration.
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, renewalTargetType, null, null);
    }

    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountPassword) {
        // The account id stays null; for example newManualRenewConfiguration("pw") gives MANUAL,
        // PASSWORD, a null id and "pw".
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, accountPassword);
    }

    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accountPassword) {
        // There are no null checks, so a null id or password is kept as it is.
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountId, accountPassword);
    }

    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }
}

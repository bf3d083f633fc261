/*
 * Names operations with string constants, grouped as login and logout, mapping, withdrawal,
 * transfer accounts, temporary withdrawal and short-term tickets.
 */
package com.pridalio.android.gamebase.authconstants;

public class AuthMethodNames {
    /**
     * Each value is spelled exactly like its field name, so the string and the identifier can be
     * used interchangeably.
     */
    public static final String tokenLogin = "tokenLogin";
    public static final String idPLogin = "idPLogin";
    public static final String logout = "logout";

    public static final String addMapping = "addMapping";
    /**
     * The forcible variant has its own name, distinct from addMapping.
     */
    public static final String addMappingForcibly = "addMappingForcibly";
    public static final String removeMapping = "removeMapping";

    public static final String withdraw = "withdraw";

    public static final String getTransferAccount = "getTransferAccount";
    public static final String issueTransferAccount = "issueTransferAccount";
    public static final String renewTransferAccount = "renewTransferAccount";
    public static final String transferAccountWithIdPLogin = "transferAccountWithIdPLogin";

    public static final String temporaryWithdrawal = "temporaryWithdrawal";
    public static final String cancelTemporaryWithdrawal = "cancelTemporaryWithdrawal";

    public static final String issueShortTermTicket = "issueShortTermTicket";
    /**
     * The WithoutLogin variant has its own name, distinct from issueShortTermTicket.
     */
    public static final String issueShortTermTicketWithoutLogin = "issueShortTermTicketWithoutLogin";
}

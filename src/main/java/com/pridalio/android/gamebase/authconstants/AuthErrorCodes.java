/*
 * Groups integer result codes into nested classes by area: common results, tokens, withdrawal and
 * account mapping. None of these constants is read in this file.
 */
package com.pridalio.android.gamebase.authconstants;

public class AuthErrorCodes {
    public static class CommonErrorCodes {
        /**
         * Success and failure are the adjacent pair 1000 and 1001, while unknownError is the only
         * negative code.
         */
        public static final int success     = 1000;
        public static final int failure     = 1001;
        public static final int unknownError = -1;
        public static final int networkError = 41750;
        public static final int serverError = 64206;

        /**
         * Session, login, logout and account errors run consecutively from 38500.
         */
        public static final int sessionError    = 38500;
        public static final int loginError      = 38501;
        public static final int logoutError     = 38502;
        public static final int accountError    = 38503;
    }

    public static class TokenErrorCodes {
        //TOKEN
        public static final int tokenExpired    = 38600;
        public static final int tokenInvalid    = 38601;
        public static final int tokenRevoked    = 38602;

    }

    public static class WithdrawalErrorCodes {
        /**
         * This is the only six-digit code among these constants.
         */
        public static final int withdrawalPending = 109001;
    }

    public static class MappingErrorCodes {
        /**
         * Mapping codes run 38290 to 38294, a block just below the session codes.
         */
        public static final int mappingFailed   = 38290;
        public static final int mappingConflict = 38291;
        public static final int mappingLimit    = 38292;
        public static final int mappingDenied   = 38293;
        public static final int mappingUnknown  = 38294;
    }
}

/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth), which can't be had here. The
 * interactive sign-in signs in the account the caller put in with setAccount, and is canceled
 * when none is set. setAccount is this stand-in's own: it plays the user at the sign-in screen.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static GoogleSignInAccount accountToSignIn;
    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /**
     * The account the next sign-in screen signs in, or null to cancel it.
     */
    public static void setAccount(GoogleSignInAccount account) {
        accountToSignIn = account;
        signedInAccount = null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (accountToSignIn == null || data == null || !GoogleSignInClient.ACTION_SIGN_IN.equals(data.getAction())) {
            return Task.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        signedInAccount = accountToSignIn;
        return Task.forResult(withRequestedCode(accountToSignIn, data.getBooleanExtra("serverAuthCodeRequested", false)));
    }

    /**
     * A server auth code comes only when the options asked for one.
     */
    static GoogleSignInAccount withRequestedCode(GoogleSignInAccount account, boolean serverAuthCodeRequested) {
        return serverAuthCodeRequested ? account
                : new GoogleSignInAccount(account.getId(), account.getEmail(), account.getDisplayName(), null);
    }
}

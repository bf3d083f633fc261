/*
 * Stand-in for Google Sign-In's GoogleSignInClient. Silent sign-in succeeds only after an
 * interactive sign-in that was not signed out; the sign-in intent ends in GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("serverAuthCodeRequested", options.serverClientId != null);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedInAccount;
        if (account == null) {
            return Task.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Task.forResult(GoogleSignIn.withRequestedCode(account, options.serverClientId != null));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        return Task.forResult(null);
    }

    /**
     * Here this does the same as signOut; Google Sign-In also revokes the access the app was
     * granted to the account.
     */
    public Task<Void> revokeAccess() {
        GoogleSignIn.signedInAccount = null;
        return Task.forResult(null);
    }
}

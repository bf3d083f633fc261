/*
 * Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for. Only whether a
 * server auth code is requested changes the outcome here.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, new ArrayList<Scope>());

    final String idTokenClientId;
    final String serverClientId;
    final List<Scope> scopes;

    private GoogleSignInOptions(String idTokenClientId, String serverClientId, List<Scope> scopes) {
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverClientId;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
            scopes = new ArrayList<>(options.scopes);
        }

        /**
         * The ID token asked for here never arrives: GoogleSignInAccount.getIdToken always gives
         * null in this stub, whereas Google Sign-In fills it in when requested.
         */
        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverClientId, scopes);
        }
    }
}

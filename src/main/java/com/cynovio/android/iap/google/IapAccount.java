/*
 * Pairs an account ID with a hashed form produced by HashGenerator, and instances are built only
 * through create. The pair is compared, hashed and printed as a value, and can be rendered as
 * indented JSON.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.Nullable;

import com.cynovio.android.crypto.HashGenerator;
import com.cynovio.android.iap.IapErrors;
import com.cynovio.android.iap.IapException;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class IapAccount {

    private final String accountId;
    private final String obfuscatedAccountId;

    private IapAccount(String accountId, String obfuscatedAccountId) {
        this.accountId = accountId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /**
     * A NoSuchAlgorithmException from the hash generator becomes the IapException from
     * IapErrors.algorithmError, so create throws and no IapAccount is made.
     */
    private static String hash(String accountId) throws IapException {
        try {
            return HashGenerator.getInstance().hash(accountId).toString();
        } catch (NoSuchAlgorithmException e) {
            throw IapErrors.algorithmError(e);
        }
    }

    private JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
            .putOpt("accountId", accountId)
            .putOpt("obfuscatedAccountId", obfuscatedAccountId);
    }

    public static IapAccount create(String accountId) throws IapException {
        return new IapAccount(accountId, hash(accountId));
    }

    public String getAccountId() {
        return accountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        Class<?> objClass = obj.getClass();
        // The exact class is required, so an instance of a subclass is never equal to an
        // IapAccount; equal objects must share both strings.
        if (IapAccount.class != objClass) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        final IapAccount other = (IapAccount) obj;
        return accountId.equals(other.accountId)
            && obfuscatedAccountId.equals(other.obfuscatedAccountId);
    }

    /**
     * Indented by two spaces. Returns null when building the JSON fails, which toString then
     * prints as "IapAccount: null".
     */
    public String toJsonString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Combines both fields as 31 * (31 * 17 + accountId hash) + hashed ID hash, using the same
        // two fields that equals compares.
        int result = 17;
        result = 31 * result + accountId.hashCode();
        result = 31 * result + obfuscatedAccountId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "IapAccount: " + toJsonString();
    }

}

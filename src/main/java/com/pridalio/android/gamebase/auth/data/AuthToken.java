/*
 * Holds a login result and reads it without failing on gaps: the accessors fall back to null, or
 * to an empty list, when token, member or the mapping list is missing. The mapping list feeds both
 * the IdP code list and toString.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A login result as the gateway sends it: {"token": {...}, "member": {"userId", "authList": [...]}}.
 */
public class AuthToken extends ValueObject {
    public AuthGamebaseToken token = new AuthGamebaseToken();
    public Member member = new Member();

    public static class Member {
        public String userId;
        public String valid;
        public List<AuthMappingInfo> authList = new ArrayList<AuthMappingInfo>();
    }

    /**
     * One IdP account mapped to the user.
     */
    public static class AuthMappingInfo {
        public String idPCode;
        public String authKey;

        @Override
        public String toString() {
            // Returns the IdP code alone; authKey is not part of the text.
            return idPCode;
        }
    }

    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    public String getUserId() {
        return member != null ? member.userId : null;
    }

    public String getAccessToken() {
        return token != null ? token.accessToken : null;
    }

    public List<AuthMappingInfo> getAuthMappingList() {
        // A missing list yields a fresh empty list that is not stored, so adding to it does not
        // change this token.
        return member != null && member.authList != null ? member.authList : new ArrayList<AuthMappingInfo>();
    }

    @SuppressWarnings("unchecked")
    public void setAuthMappingList(List<?> authMappingList) {
        if (member == null) {
            member = new Member();
        }
        // The list is stored as given, so later changes to it show through this token.
        member.authList = (List<AuthMappingInfo>) authMappingList;
    }

    /**
     * The IdP codes the user is mapped to, e.g. ["guest", "google"].
     */
    public List<String> getAuthMappingInfoKeyList() {
        List<String> keys = new ArrayList<String>();
        for (AuthMappingInfo info : getAuthMappingList()) {
            keys.add(info.idPCode);
        }
        return keys;
    }

    @Override
    public String toString() {
        return "AuthToken{userId=" + getUserId() + ", authList=" + getAuthMappingInfoKeyList() + "}";
    }
}

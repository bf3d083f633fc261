package com.pridalio.android.gamebase.auth.mapping.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Handed out with a mapping conflict: the other user's account that the IdP is mapped to, and the
 * key that lets this user take the mapping over (addMappingForcibly) or log in there (changeLogin).
 */
public class ForcingMappingTicket extends ValueObject {
    public String userId;
    public String mappedUserId;
    public String idPCode;
    public String accessToken;
    public String forcingMappingKey;

    /**
     * The ticket of an addMapping that failed with 3302 (the IdP account is another user's), or
     * null.
     */
    public static ForcingMappingTicket from(GamebaseException exception) {
        String json = exception == null ? null : exception.getExtra("forcingMappingTicket");
        return json == null ? null : ValueObject.fromJson(json, ForcingMappingTicket.class);
    }

    @Override
    public String toString() {
        return "ForcingMappingTicket{userId=" + userId + ", mappedUserId=" + mappedUserId + ", idPCode=" + idPCode + "}";
    }
}

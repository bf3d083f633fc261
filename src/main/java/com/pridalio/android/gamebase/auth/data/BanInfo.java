package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Date;

/**
 * Why and how long a user is banned, read from the "ban" object the gateway sends with a ban
 * (GamebaseErrorFactory keeps it on the exception).
 */
public class BanInfo extends ValueObject {
    public String userId;
    public String banType;
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;

    public Date getBeginDate() {
        return new Date(beginDate);
    }

    public Date getEndDate() {
        return new Date(endDate);
    }

    /**
     * Null when the exception carries no ban.
     */
    public static BanInfo from(GamebaseException exception) {
        if (exception == null) {
            return null;
        }
        String banJson = exception.getExtra("ban");
        if (banJson == null || banJson.isEmpty()) {
            return null;
        }
        try {
            return ValueObject.fromJson(banJson, BanInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}

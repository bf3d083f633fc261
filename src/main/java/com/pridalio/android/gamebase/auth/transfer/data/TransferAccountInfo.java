package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The id and password that move this account to another device.
 */
public class TransferAccountInfo extends ValueObject {
    public Account account;
    public String condition;

    public static class Account {
        public String id;
        public String password;
    }

    public String getAccountId() {
        return account != null ? account.id : null;
    }

    public String getAccountPassword() {
        return account != null ? account.password : null;
    }
}

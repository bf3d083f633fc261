/*
 * What a renewal changes: the password alone, or both id and password.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

public enum RenewalTargetType {
    PASSWORD,
    ID_PASSWORD
}

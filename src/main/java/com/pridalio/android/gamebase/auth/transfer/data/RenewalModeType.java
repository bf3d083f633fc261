/*
 * Mode of a transfer account renewal configuration: AUTO or MANUAL.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

public enum RenewalModeType {
    AUTO,
    MANUAL
}

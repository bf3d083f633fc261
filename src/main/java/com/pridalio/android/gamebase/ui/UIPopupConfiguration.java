package com.pridalio.android.gamebase.ui;

/**
 * Which of the SDK's own popups are shown.
 */
public class UIPopupConfiguration {
    public boolean enablePopup = false;
    public boolean enableBanPopup = true;
    public boolean enableLaunchingStatusPopup = true;
}

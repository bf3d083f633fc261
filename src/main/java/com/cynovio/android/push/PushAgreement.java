package com.cynovio.android.push;

/**
 * The user's agreement to receive notifications, advertisements, and advertisements at night.
 */
public class PushAgreement {
    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    public PushAgreement(boolean allowNotifications, boolean allowAdvertisements, boolean allowNightAdvertisements) {
        this.allowNotifications = allowNotifications;
        this.allowAdvertisements = allowAdvertisements;
        this.allowNightAdvertisements = allowNightAdvertisements;
    }

    /** Advertisements allowed. */
    public boolean isAllowAdvertisements() {
        return allowAdvertisements;
    }

    /** Advertisements at night allowed. */
    public boolean isAllowNightAdvertisements() {
        return allowNightAdvertisements;
    }

    /** Notifications allowed. */
    public boolean isAllowNotifications() {
        return allowNotifications;
    }
}

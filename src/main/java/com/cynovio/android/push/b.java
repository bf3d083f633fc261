package com.cynovio.android.push;

/**
 * The user's agreement to receive notifications, advertisements, and advertisements at night.
 */
public class b {
    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    public b(boolean allowNotifications, boolean allowAdvertisements, boolean allowNightAdvertisements) {
        this.allowNotifications = allowNotifications;
        this.allowAdvertisements = allowAdvertisements;
        this.allowNightAdvertisements = allowNightAdvertisements;
    }

    /** Advertisements allowed. */
    public boolean a() {
        return allowAdvertisements;
    }

    /** Advertisements at night allowed. */
    public boolean b() {
        return allowNightAdvertisements;
    }

    /** Notifications allowed. */
    public boolean c() {
        return allowNotifications;
    }
}

package com.cynovio.android.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * How notifications are shown: priority, small icon, sound, badge, and whether they show while
 * the app is in the foreground.
 */
public class NotificationOptions {
    private final int priority;
    private final int smallIcon;
    @Nullable
    private final Uri sound;
    private final boolean badgeEnabled;
    private final boolean foregroundEnabled;

    NotificationOptions(int priority, int smallIcon, @Nullable Uri sound, boolean badgeEnabled, boolean foregroundEnabled) {
        this.priority = priority;
        this.smallIcon = smallIcon;
        this.sound = sound;
        this.badgeEnabled = badgeEnabled;
        this.foregroundEnabled = foregroundEnabled;
    }

    /** The defaults: normal priority, the app's icon, the default sound, badge on, hidden in the foreground. */
    public static NotificationOptions defaults() {
        return new NotificationOptions(0, 0, null, true, false);
    }

    /** A builder that starts from these options. */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /** Notification priority (-2..2). */
    public int getPriority() {
        return priority;
    }

    /** The small icon's drawable resource id; 0 for the app's icon. */
    public int getSmallIcon() {
        return smallIcon;
    }

    /** The sound, an android.resource Uri whose path is the raw resource id; null for the default. */
    @Nullable
    public Uri getSound() {
        return sound;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public static class Builder {
        private int priority;
        private int smallIcon;
        private Uri sound;
        private boolean badgeEnabled;
        private boolean foregroundEnabled;

        Builder(NotificationOptions options) {
            priority = options.priority;
            smallIcon = options.smallIcon;
            sound = options.sound;
            badgeEnabled = options.badgeEnabled;
            foregroundEnabled = options.foregroundEnabled;
        }

        public Builder setBadgeEnabled(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        public Builder setForegroundEnabled(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        /** Sets the sound to a raw resource of the app. */
        public Builder setSound(Context context, int soundResId) {
            this.sound = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(soundResId))
                    .build();
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(priority, smallIcon, sound, badgeEnabled, foregroundEnabled);
        }
    }
}

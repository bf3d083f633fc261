package com.cynovio.android.push.u;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * How notifications are shown: priority, small icon, sound, badge, and whether they show while
 * the app is in the foreground.
 */
public class b {
    private final int priority;
    private final int smallIcon;
    @Nullable
    private final Uri sound;
    private final boolean badgeEnabled;
    private final boolean foregroundEnabled;

    b(int priority, int smallIcon, @Nullable Uri sound, boolean badgeEnabled, boolean foregroundEnabled) {
        this.priority = priority;
        this.smallIcon = smallIcon;
        this.sound = sound;
        this.badgeEnabled = badgeEnabled;
        this.foregroundEnabled = foregroundEnabled;
    }

    /** The defaults: normal priority, the app's icon, the default sound, badge on, hidden in the foreground. */
    public static b l() {
        return new b(0, 0, null, true, false);
    }

    /** A builder that starts from these options. */
    public Builder a() {
        return new Builder(this);
    }

    /** Notification priority (-2..2). */
    public int f() {
        return priority;
    }

    /** The small icon's drawable resource id; 0 for the app's icon. */
    public int g() {
        return smallIcon;
    }

    /** The sound, an android.resource Uri whose path is the raw resource id; null for the default. */
    @Nullable
    public Uri h() {
        return sound;
    }

    public boolean j() {
        return badgeEnabled;
    }

    public boolean k() {
        return foregroundEnabled;
    }

    public static class Builder {
        private int priority;
        private int smallIcon;
        private Uri sound;
        private boolean badgeEnabled;
        private boolean foregroundEnabled;

        Builder(b options) {
            priority = options.priority;
            smallIcon = options.smallIcon;
            sound = options.sound;
            badgeEnabled = options.badgeEnabled;
            foregroundEnabled = options.foregroundEnabled;
        }

        public Builder b(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        public Builder c(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        public Builder p(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder q(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        /** Sets the sound to a raw resource of the app. */
        public Builder r(Context context, int soundResId) {
            this.sound = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(soundResId))
                    .build();
            return this;
        }

        public b a() {
            return new b(priority, smallIcon, sound, badgeEnabled, foregroundEnabled);
        }
    }
}

/*
 * Immutable options built through a Builder. Each setter returns the builder so calls chain, and
 * build copies the five fields into a new object. The options are read only through getters and
 * serialized to JSON by ValueObject, with the private field names as keys.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How push notifications are shown: in the foreground or not, with a badge, their priority, and
 * the names of the small icon (drawable) and sound (raw) resources.
 */
public class GamebaseNotificationOptions extends ValueObject {
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final int priority;
    private final String smallIconName;
    private final String soundFileName;

    private GamebaseNotificationOptions(Builder builder) {
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
        priority = builder.priority;
        smallIconName = builder.smallIconName;
        soundFileName = builder.soundFileName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public int getPriority() {
        return priority;
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public String getSoundFileName() {
        return soundFileName;
    }

    public static class Builder {
        private boolean foregroundEnabled;
        /**
         * Badge starts on. Every other field starts at the Java default: foreground off, priority
         * 0, names null.
         */
        private boolean badgeEnabled = true;
        private int priority;
        private String smallIconName;
        private String soundFileName;

        public Builder enableForeground(boolean enable) {
            foregroundEnabled = enable;
            return this;
        }

        public Builder enableBadge(boolean enable) {
            badgeEnabled = enable;
            return this;
        }

        /**
         * Any int is stored as given; no range is checked here.
         */
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIconName(String smallIconName) {
            this.smallIconName = smallIconName;
            return this;
        }

        public Builder setSoundFileName(String soundFileName) {
            this.soundFileName = soundFileName;
            return this;
        }

        /**
         * build copies the builder's current values, so later setter calls do not change options
         * already built, and one builder can build several objects.
         */
        public GamebaseNotificationOptions build() {
            return new GamebaseNotificationOptions(this);
        }
    }
}

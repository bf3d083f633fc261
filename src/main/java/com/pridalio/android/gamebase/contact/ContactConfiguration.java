package com.pridalio.android.gamebase.contact;

/**
 * Options of the customer center page; it has none to set yet.
 */
public final class ContactConfiguration {
    private ContactConfiguration() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public ContactConfiguration build() {
            return new ContactConfiguration();
        }
    }
}

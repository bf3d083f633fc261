package com.cynovio.android.iap.google;

import android.util.Base64;

import com.cynovio.android.util.InternalLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>IapProfile</code> is a profile of this SDK. This class contains product type and payment sequence.
 *
 * <code>IapProfile</code> can be created from base64 encoded string by {@link #fromEncoded(String)} method.
 *
 * <code>IapProfile</code> can be created by {@link Builder#build()} method. Use {@link #builder()} method for access to {@link Builder}.
 */
public class IapProfile {
    private final String productType;
    private final String sequence;
    private final String encoded;

    /**
     * Index and name must stay the exact inverse of indexForProductType, because the encoded form
     * stores the index. Reordering the cases changes what existing encoded strings decode to. Only
     * 0 to 4 are valid. Any other index throws IllegalArgumentException, not JSONException, so it
     * escapes callers of fromEncoded that catch only JSONException.
     */
    private static String productTypeForIndex(int index) {
        switch (index) {
            case 0:
                return "CONSUMABLE";
            case 1:
                return "NON_CONSUMABLE";
            case 2:
                return "AUTO_RENEWABLE";
            case 3:
                return "NON_RENEWABLE";
            case 4:
                return "CONSUMABLE_AUTO_RENEWABLE";
            default:
                throw new IllegalArgumentException("Unknown product type index.");
        }
    }

    /**
     * Inverse of productTypeForIndex. An unknown name throws IllegalArgumentException, and a null
     * name throws NullPointerException from the String switch. The builder rejects only null or
     * empty values, so an unknown type fails here, during construction.
     */
    private static int indexForProductType(String productType) {
        switch (productType) {
            case "CONSUMABLE":
                return 0;
            case "NON_CONSUMABLE":
                return 1;
            case "AUTO_RENEWABLE":
                return 2;
            case "NON_RENEWABLE":
                return 3;
            case "CONSUMABLE_AUTO_RENEWABLE":
                return 4;
            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    /**
     * Creates the profile from encoded string.
     *
     * @param encoded The encoded string.
     * @return The profile.
     * @throws JSONException if data is not a valid JSON data.
     */
    public static IapProfile fromEncoded(String encoded) throws JSONException {
        return new IapProfile(encoded);
    }

    /**
     * Creates the builder to build profile.
     *
     * @return The builder to build profile.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The product type is written as its index, not its name.
     */
    private JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt("type", indexForProductType(productType))
                .putOpt("seq", sequence);
    }

    /**
     * Returns the encoded data.
     *
     * @return The encoded data.
     */
    public String getEncoded() {
        return encoded;
    }

    /**
     * Checks the {@link #getEncoded()} is matched or not.
     *
     * @param encoded The encoded data.
     * @return {@code true} if matched, {@code false} otherwise.
     */
    public boolean matchesEncoded(String encoded) {
        // Compares against the re-encoded form, not the string passed to fromEncoded.
        return this.encoded.equals(encoded);
    }

    /**
     * Returns the sequence.
     *
     * @return The payment sequence.
     */
    public String getSequence() {
        return sequence;
    }

    /**
     * Returns the product type.
     *
     * @return The product type.
     */
    public String getProductType() {
        return productType;
    }

    /**
     * Returns the JSON string with pretty style.
     *
     * @return JSON string, or {@code null} if it cannot be created.
     */
    public String toPrettyJson() {
        try {
            // Indented by two spaces; used only for display.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "IapProfile: " + toPrettyJson();
    }

    private IapProfile(String encoded) throws JSONException {
        // Throws IllegalArgumentException if the input is not valid Base64. The bytes become a
        // String in the platform default charset.
        this(new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP))));
    }

    private IapProfile(JSONObject jsonObject) throws JSONException {
        this(productTypeForIndex(jsonObject.getInt("type")), jsonObject.getString("seq"));
    }

    private IapProfile(String productType, String sequence) throws JSONException {
        this.productType = productType;
        this.sequence = sequence;
        // Always recomputed from the fields, even when built from an encoded string. For that
        // reason getEncoded() can differ from the fromEncoded input if its key order or spacing
        // differed.
        this.encoded = new String(Base64.encode(toJsonObject().toString().getBytes(), Base64.NO_WRAP));
    }

    public static class Builder {
        private String productType;
        private String sequence;

        public Builder withProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder withSequence(String sequence) {
            this.sequence = sequence;
            return this;
        }

        public IapProfile build() throws JSONException {
            // Only null and empty are rejected here. Unknown product types fail later, in
            // indexForProductType.
            InternalLog.checkNotEmpty(this.productType, "Product type cannot be null or empty.");
            InternalLog.checkNotEmpty(this.sequence, "Payment sequence cannot be null or empty.");

            return new IapProfile(productType, sequence);
        }
    }
}

package com.calveria.android.installreferral;

import android.os.Bundle;

/**
 * Installation record object. Wraps the response Bundle and provides typed accessors for its values.
 */
public class ReferrerDetails {

    private final Bundle mOriginalBundle;

    public ReferrerDetails(Bundle original) {
        mOriginalBundle = original;
    }

    /**
     * Returns the install referrer query parameters.
     */
    public String getInstallReferrer() {
        // Returns null when the key is absent.
        return mOriginalBundle.getString("install_referrer");
    }

    /**
     * Click timestamp in seconds for the referrer.
     */
    public long getReferrerClickTimestampSeconds() {
        // Bundle.getLong yields 0 for a missing key, so 0 cannot be told apart from an absent
        // timestamp.
        return mOriginalBundle.getLong("referrer_click_timestamp_seconds");
    }

    /**
     * Install begin timestamp in seconds for the referrer.
     */
    public long getInstallBeginTimestampSeconds() {
        return mOriginalBundle.getLong("install_begin_timestamp_seconds");
    }

}

/*
 * Describes a GET request whose URL, version, path, headers and parameters are exposed through
 * ReportBase overrides, and whose response is read as text. Headers come from createHeaders with
 * the site id and package name, and parameters are always empty. The path is a formatted string
 * that combines the package name with an integer flag toggled by setEnabled. getUrl and getVersion
 * return null until setBaseUrl and setVersion are called. Successful responses are ignored, and
 * errors are only traced.
 */
package com.calveria.android.network;

import com.calveria.android.ShieldException;
import com.calveria.android.internal.Logger;

import java.util.HashMap;
import java.util.Map;

public final class HeartbeatRequest extends ReportBase {
    private final String siteId;
    private final String packageName;
    private String version;
    private String baseUrl;
    private final String sessionId;
    /**
     * Holds one of two values chosen by setEnabled; the constructor starts it at the same value as
     * setEnabled(false).
     */
    private int enabledFlag;
    private final String endpoint;

    public HeartbeatRequest(
            String siteId,
            String sessionId,
            String packageName,
            String endpoint
    ) {
        this.enabledFlag = 264496892 ^ 0xfc3e6fc;
        this.packageName = packageName;
        this.siteId = siteId;
        this.sessionId = sessionId;
        this.endpoint = endpoint;
    }

    @Override
    public final HashMap<String, String> getHeaders() {
        // Returns a fresh copy on each call, so changes a caller makes to it do not reach later
        // calls.
        return new HashMap<>(createHeaders(siteId, packageName));
    }

    @Override
    public final String getUrl() {
        return baseUrl;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public final String getSiteId() {
        return siteId;
    }

    @Override
    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setEnabled(boolean enabled) {
        if (enabled) {
            this.enabledFlag = 844281408 ^ 0x3252b641;
        } else {
            this.enabledFlag = 264496892 ^ 0xfc3e6fc;
        }
    }

    @Override
    public final String getPath() {
        // Both arguments are read at call time, so the path reflects the most recent setEnabled
        // call.
        return String.format(decodeString(""),
                packageName, enabledFlag);
    }

    @Override
    public final Format getMethod() {
        return Format.GET;
    }

    @Override
    public final RequestResult getResponseFormat() {
        return RequestResult.TEXT;
    }

    @Override
    public final Map<String, Object> getParams() {
        return new HashMap<>();
    }

    @Override
    public final void onSuccess(String responseText) {
    }

    @Override
    public final void onError(ShieldException error) {
        Logger.getDefault().trace(error);
    }

    /**
     * Constant table read by decodeString. Its arithmetic also XORs each character with the index
     * modulo a table-derived value, so the same input character can map differently at different
     * positions.
     */
    private static long[] xorKeys = new long[5];
    static {
        xorKeys[0] = 264496892L;
        xorKeys[1] = 844281408L;
        xorKeys[2] = 1152755517L;
        xorKeys[3] = 1910466471L;
        xorKeys[4] = 1061478513L;
    }

    // Decodes an obfuscated string literal.
    public static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        for (int i = (int) xorKeys[0] ^ 0xfc3e6fc; i < input.length(); i = i + ((int) xorKeys[1] ^ 0x3252b641) - (i + ((int) xorKeys[1] ^ 0x3252b641) + ((int) xorKeys[1] ^ 0x3252b641) + (~i | ~((int) xorKeys[1] ^ 0x3252b641))) + (i + ((int) xorKeys[1] ^ 0x3252b641) + ((int) xorKeys[1] ^ 0x3252b641) + (~i | ~((int) xorKeys[1] ^ 0x3252b641)))) {
            char ch = input.charAt(i);
            char decoded = (char) (ch + ((int) xorKeys[3] ^ 0x71df2578) + ((int) xorKeys[1] ^ 0x3252b641) + (~ch | ~((int) xorKeys[3] ^ 0x71df2578)) - (ch + ((int) xorKeys[3] ^ 0x71df2578) - (ch + ((int) xorKeys[3] ^ 0x71df2578) + ((int) xorKeys[1] ^ 0x3252b641) + (~ch | ~((int) xorKeys[3] ^ 0x71df2578)))) ^ i % ((int) xorKeys[4] ^ 0x3f441f8e));
            sb.append(decoded);
        }
        return sb.toString();
    }
}

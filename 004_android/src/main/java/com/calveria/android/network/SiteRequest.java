/*
 * SiteRequest is a JSON ReportBase request. Its path is a decoded pattern filled with apiKey, its
 * URL is whatever setBaseUrl last stored, and its body map holds two fixed entries. Headers come
 * from createHeaders with siteId and apiKey. getUrl and getVersion simply return stored fields, so
 * setBaseUrl, and setVersion if a version is needed, must be called before the request is sent.
 * onError logs the failure and stores it in error, while onSuccess only logs the response.
 */
package com.calveria.android.network;

import com.calveria.android.ShieldException;
import com.calveria.android.internal.Logger;

import java.util.HashMap;
import java.util.Map;

public final class SiteRequest extends ReportBase {
    private final String apiKey;
    private final String siteId;
    private final String environment;
    private final String token;
    public ShieldException error;
    private String version;
    private String baseUrl;
    /**
     * Evaluated for each instance. The static initializer has already filled keys before any
     * instance exists, so this expression reads the populated table.
     */
    public boolean enabled = (((int) SiteRequest.keys[0] ^ 0x7906198f) & 1) != 0;
    private static long[] keys = new long[4];

    static {
        keys[0] = 2030442895L;
        keys[1] = 251409231L;
        keys[2] = 1500104993L;
        keys[3] = 853367508L;
    }

    /**
     * Stores the four values without checks. baseUrl and version stay null until their setters are
     * called.
     */
    public SiteRequest(String siteId, String environment, String apiKey, String token) {
        this.apiKey = apiKey;
        this.siteId = siteId;
        this.environment = environment;
        this.token = token;
    }

    @Override
    public final ReportBase.Format getMethod() {
        return ReportBase.Format.JSON;
    }

    @Override
    public final String getPath() {
        String format = SiteRequest.decodeString("");
        // The argument array size and the slot used both come from the key table. The pattern
        // receives apiKey, not siteId.
        Object[] args = new Object[(int) SiteRequest.keys[1] ^ 0xefc334e];
        args[(int) SiteRequest.keys[0] ^ 0x7906198f] = this.apiKey;
        return String.format(format, args);
    }

    @Override
    public final HashMap<String, String> getHeaders() {
        // Unlike ConfigRequest, this returns the map from createHeaders directly instead of a
        // copy, and passes apiKey as the second argument.
        return this.createHeaders(this.siteId, this.apiKey);
    }

    @Override
    public final Map<String, Object> getParams() {
        // A new map is built on every call, so each caller gets its own body map.
        HashMap<String, Object> body = new HashMap<>();
        body.put(SiteRequest.decodeString(""), SiteRequest.decodeString(""));
        body.put(SiteRequest.decodeString(""), Boolean.TRUE);
        return body;
    }

    @Override
    public final String getUrl() {
        // Null until setBaseUrl has been called.
        return this.baseUrl;
    }

    @Override
    public final String getSiteId() {
        return this.siteId;
    }

    @Override
    public final ReportBase.RequestResult getResponseFormat() {
        return null;
    }

    @Override
    public final String getVersion() {
        return this.version;
    }

    @Override
    public final void onError(ShieldException e) {
        // The try means onError never throws. If logging fails, the assignment to error is skipped
        // because it comes after the logging calls.
        try {
            // API errors log the message and details through a decoded pattern. Any other kind
            // uses e.message itself as the log pattern.
            if (e.errorType == ShieldException.ErrorCode.API) {
                Logger logger = Logger.getDefault();
                String format = SiteRequest.decodeString("");
                Object[] args = new Object[(int) SiteRequest.keys[2] ^ 0x5969c923];
                args[(int) SiteRequest.keys[0] ^ 0x7906198f] = e.message;
                args[(int) SiteRequest.keys[1] ^ 0xefc334e] = e.details;
                logger.warn(e, format, args);
            }
            else {
                Logger.getDefault().warn(e, e.message, new Object[(int) SiteRequest.keys[0] ^ 0x7906198f]);
            }

            this.error = e;
        }
        catch (Exception ignored) {
            return;
        }
    }

    @Override
    public final void onSuccess(String serialized_data) {
        // A success only logs at verbose level. The error field is not reset here.
        Logger.getDefault().verbose(SiteRequest.decodeString(""), new Object[(int) SiteRequest.keys[0] ^ 0x7906198f]);
        Logger.getDefault().verbose(serialized_data, new Object[(int) SiteRequest.keys[0] ^ 0x7906198f]);
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    // Decodes an obfuscated string literal.
    public static String decodeString(String encodedString) {
        // Unlike the other decoders in this package, there is no running state: every character is
        // combined with the same key-derived constant. Equal input characters therefore give equal
        // output characters, and the output has the same length as the input.
        StringBuilder builder = new StringBuilder();
        for (int i = (int) SiteRequest.keys[0] ^ 0x7906198f; i < encodedString.length(); i = i + ((int) SiteRequest.keys[1] ^ 0xefc334e)
                - (i + ((int) SiteRequest.keys[1] ^ 0xefc334e) + ((int) SiteRequest.keys[1] ^ 0xefc334e) + (~i | ~((int) SiteRequest.keys[1] ^ 0xefc334e)))
                + (i + ((int) SiteRequest.keys[1] ^ 0xefc334e) + ((int) SiteRequest.keys[1] ^ 0xefc334e) + (~i | ~((int) SiteRequest.keys[1] ^ 0xefc334e)))) {
            char ch = encodedString.charAt(i);
            builder.append((char) (ch + ((int) SiteRequest.keys[3] ^ 0x32ddfc40) + ((int) SiteRequest.keys[1] ^ 0xefc334e)
                    + (~ch | ~((int) SiteRequest.keys[3] ^ 0x32ddfc40)) - (ch + ((int) SiteRequest.keys[3] ^ 0x32ddfc40) - (ch
                    + ((int) SiteRequest.keys[3] ^ 0x32ddfc40) + ((int) SiteRequest.keys[1] ^ 0xefc334e) + (~ch | ~((int) SiteRequest.keys[3] ^ 0x32ddfc40))))));
        }

        return builder.toString();
    }
}

/*
 * Describes a POST request that sends a JSON-serialized payload as a single body parameter and
 * reads a text response. The caller sets the base URL, path, version and payload before use.
 * Headers accumulate in one map: the constructor seeds it, addHeaders extends it, and getHeaders
 * refreshes it with createHeaders output. onSuccess parses the response into a lazily created
 * SettingsUtils whose fields carry over between responses. Parse failures are logged and stored
 * through setError.
 */
package com.calveria.android.network;

import com.calveria.android.ShieldException;
import com.calveria.android.ShieldLogger;
import com.calveria.android.internal.Logger;
import com.calveria.android.internal.SettingsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionRequest extends ReportBase {
    private final String siteId;
    /**
     * Shared with callers: getHeaders returns this same instance, so entries added by callers or
     * by addHeaders persist for later calls.
     */
    private final HashMap<String, String> headers;
    private final String platform;
    private Map<String, Object> payload;
    private String path;
    private String baseUrl;
    private String version;
    private final String sessionId;
    private final String secretKey;
    /**
     * Created on the first successful response and reused afterwards, so values missing from later
     * responses keep their earlier values.
     */
    private SettingsUtils config;

    /**
     * Reused by every getParams call; it is cleared first, so it only ever holds the latest body
     * entry.
     */
    private final HashMap<String, Object> bodyMap = new HashMap<>();

    public SessionRequest(
            String siteId,
            String sessionId,
            String secretKey,
            String platform
    ) {
        new JSONObject();
        this.headers = new HashMap<>();
        this.headers.put(decodeString(""),
                decodeString(""));
        this.siteId = siteId;
        this.secretKey = secretKey;
        this.sessionId = sessionId;
        this.platform = platform;
    }

    @Override
    public final HashMap<String, String> getHeaders() {
        // createHeaders output is merged on every call and overwrites any earlier entry that has
        // the same key.
        headers.putAll(createHeaders(siteId, secretKey));
        return headers;
    }

    public final void addHeaders(HashMap<String, String> headers) {
        this.headers.putAll(headers);
    }

    @Override
    public final String getUrl() {
        return baseUrl;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setPath(String path) {
        this.path = path;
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

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final Format getMethod() {
        return Format.POST;
    }

    @Override
    public final RequestResult getResponseFormat() {
        return RequestResult.TEXT;
    }

    @Override
    public final Map<String, Object> getParams() {
        // Default body value, kept if serialization throws, for example when setPayload was never
        // called and payload is null.
        String bodyStr = decodeString("");
        try {
            JSONObject jsonObj = new JSONObject();
            Iterator<Map.Entry<String, Object>> entries = payload.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                if (entry.getValue() != null) {
                    jsonObj.put(entry.getKey(), entry.getValue());
                } else {
                    // JSONObject.NULL keeps the key in the output, since putting a plain null
                    // would remove the key instead.
                    jsonObj.put(entry.getKey(), JSONObject.NULL);
                }
            }
            bodyStr = jsonObj.toString();
        } catch (Exception e) {
            ShieldLogger.error(e, decodeString(""));
        }
        bodyMap.clear();
        bodyMap.put(decodeString(""), bodyStr);
        return bodyMap;
    }

    public final void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }

    @Override
    public final void onError(ShieldException error) {
        // API errors also log their details; other error types log only the message.
        if (error.errorType == ShieldException.ErrorCode.API) {
            ShieldLogger.error(error, decodeString(""),
                    error.message, error.details);
        } else {
            ShieldLogger.error(error, decodeString(""),
                    error.message);
        }
    }

    @Override
    public final void onSuccess(String responseText) {
        try {
            Logger.getDefault().debug(decodeString("") + responseText);
            // Throws JSONException when the text is not a JSON object, which sends control to the
            // catch block before config is touched.
            JSONObject jsonResp = new JSONObject(responseText);
            String status = jsonResp.optString(decodeString(""),
                    decodeString(""));
            if (config == null) {
                config = new SettingsUtils();
            }
            // Each field falls back to the current config value when the key is absent or cannot
            // be coerced. For example, if config.autoCaptcha is true and the response lacks that
            // key, it stays true.
            boolean autoBlock = jsonResp.optBoolean(decodeString(""),
                    config.autoBlock);
            boolean autoCaptcha = jsonResp.optBoolean(decodeString(""),
                    config.autoCaptcha);
            boolean callback = jsonResp.optBoolean(decodeString(""),
                    config.callback);
            long featureVersion = jsonResp.optLong(decodeString(""),
                    config.featureVersion);
            boolean mismatchFpSettingVersion = jsonResp.optBoolean(decodeString(""),
                    config.mismatchFpSettingVersion);
            config.autoBlock = autoBlock;
            config.autoCaptcha = autoCaptcha;
            config.callback = callback;
            config.featureVersion = featureVersion;
            config.mismatchFpSettingVersion = mismatchFpSettingVersion;
            if (status.equals(decodeString(""))) {
                JSONObject dataObj = jsonResp.optJSONObject(decodeString(""));
            } else {
                String errorMsg = jsonResp.optString(decodeString(""));
                ShieldException err = ShieldException.fromThrowable(new Throwable(errorMsg));
            }
        } catch (JSONException ex) {
            ShieldLogger.error(ex, decodeString(""));
            ShieldException err = ShieldException.fromThrowable(ex);
            setError(err);
            Logger.getDefault().trace(ex);
        }
    }

    private static long[] xorKeys = new long[4];
    static {
        xorKeys[0] = 2102065443L;
        xorKeys[1] = 1323979709L;
        xorKeys[2] = 1570488025L;
        xorKeys[3] = 807781864L;
    }

    // Decodes an obfuscated string literal.
    public static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        // The loop start, step and per-character shift all derive from xorKeys. Each input
        // character is transformed independently of its position and appended in order.
        for (int i = (int) xorKeys[0] ^ 0x7d4af923; i < input.length(); i = i + ((int) xorKeys[2] ^ 0x5d9bbed8) - (i + ((int) xorKeys[2] ^ 0x5d9bbed8) + ((int) xorKeys[2] ^ 0x5d9bbed8) + (~i | ~((int) xorKeys[2] ^ 0x5d9bbed8))) + (i + ((int) xorKeys[2] ^ 0x5d9bbed8) + ((int) xorKeys[2] ^ 0x5d9bbed8) + (~i | ~((int) xorKeys[2] ^ 0x5d9bbed8)))) {
            char ch = input.charAt(i);
            char shiftedCh = (char) (ch + ((int) xorKeys[3] ^ 0x3025582b) + ((int) xorKeys[2] ^ 0x5d9bbed8) + (~ch | ~((int) xorKeys[3] ^ 0x3025582b)) - (ch + ((int) xorKeys[3] ^ 0x3025582b) - (ch + ((int) xorKeys[3] ^ 0x3025582b) + ((int) xorKeys[2] ^ 0x5d9bbed8) + (~ch | ~((int) xorKeys[3] ^ 0x3025582b)))));
            sb.append(shiftedCh);
        }
        return sb.toString();
    }
}

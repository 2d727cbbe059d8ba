/*
 * Describes a GET request with no parameters whose path is formatted from the app key and a
 * debug-mode integer, and whose headers come from createHeaders with the site ID and app key.
 * Callers set the base URL, version and debug mode before sending; replies are ignored and errors
 * are only logged.
 */
package com.calveria.android.net;

import com.calveria.android.CheckResult;
import com.calveria.android.internal.TaggedLogger;

import java.util.HashMap;
import java.util.Map;

public final class DebugRequest extends BaseRequest {

    public DebugRequest(String siteId, String clientId, String appKey, String clientSecret) {
        this.appKey = appKey;
        this.siteId = siteId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // A fresh copy on each call, so changes a caller makes to the returned map do not reach
        // later calls.
        return new HashMap<>(createHeaders(siteId, appKey));
    }

    @Override
    public String getUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getSiteId() {
        return siteId;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDebugMode(boolean debugMode) {
        // Maps the flag to one of two integers taken from the keys table; false yields the same
        // value the field starts with.
        if (debugMode) {
            this.debugMode = (int) keys[1] ^ 0x5473d827;
        } else {
            this.debugMode = (int) keys[0] ^ 0x6686967;
        }
    }


    @Override
    public String getPath() {
        // debugMode is formatted as an integer at call time, so the path reflects the latest
        // setDebugMode call.
        return String.format(decode(""), appKey, debugMode);
    }

    @Override
    public Kind getMethod() {
        return Kind.GET;
    }

    @Override
    public Extra getResponseFormat() {
        return Extra.JSON;
    }

    /**
     * Decodes an obfuscated string, offsetting each character by the next state of a 16-bit shift register.
     */
    public static String decode(String s) {
        int key = (int) keys[3] ^ 0x486ec8fd;

        StringBuilder b = new StringBuilder();
        char c;
        for (int i = (int) keys[0] ^ 0x6686967;
            i < s.length();
            i += ((int) keys[1] ^ 0x5473d827) - (i + ((int) keys[1] ^ 0x5473d827) + ((int) keys[1] ^ 0x5473d827) + (~i | ~((int) keys[1] ^ 0x5473d827)))
                    + (i + ((int) keys[1] ^ 0x5473d827) + ((int) keys[1] ^ 0x5473d827) + (~i | ~((int) keys[1] ^ 0x5473d827)))) {

            // Next register bit, combined from several shifted copies of the current state and
            // then masked.
            char bit = (char) ((key >> ((int) keys[0] ^ 0x6686967) ^ key >> ((int) keys[2] ^ 0x79277e8e)
                    ^ key >> ((int) keys[4] ^ 0x38bc718f) ^ key >> 5) & ((int) keys[1] ^ 0x5473d827));
            // The char cast keeps the register at 16 bits; it advances before each character, so
            // each character's offset depends on its position.
            key = (char) (key >> ((int) keys[1] ^ 0x5473d827) | bit << ((int) keys[5] ^ 0x5b6c6283));

            c = s.charAt(i);

            b.append((char) (c + key + ((int) keys[1] ^ 0x5473d827) + (~c | ~key)
                    - (c + key - (c + key + ((int) keys[1] ^ 0x5473d827) + (~c | ~key)))));


        }
        return b.toString();
    }

    @Override
    public Map<String, Object> getParams() {
        // A new empty map per call, since this request sends no parameters.
        return new HashMap<>();
    }

    @Override
    public void onSuccess(String response) {
        //Ignore
    }

    @Override
    public void onError(CheckResult checkResult) {
        // Every failure, whatever its type, goes only to the tagged logger.
        TaggedLogger.getDefault().logThrowable(checkResult);
    }



    /**
     * Filled once by the static initializer; decode and the debug-mode values together read all
     * six entries.
     */
    private static long[] keys = new long[6];
    static {
        keys[0] = 107506023L;
        keys[1] = 1416878118L;
        keys[2] = 2032631436L;
        keys[3] = 1215214813L;
        keys[4] = 951873932L;
        keys[5] = 1533829772L;
    }

    private final String siteId;

    private final String appKey;

    private final String clientId;

    private final String clientSecret;

    /**
     * Same expression as the false branch of setDebugMode, so the request starts as if
     * setDebugMode(false) had been called.
     */
    private int debugMode = (int) keys[0] ^ 0x6686967;

    private String baseUrl;

    private String version;
}

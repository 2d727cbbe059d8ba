/*
 * Builds a POST request whose only parameter is a JSON string serialized from a caller-supplied
 * payload map, and applies the JSON reply to a lazily created MapEncoder settings object. The
 * getters simply return fields, so callers set the base URL, path, version and payload before
 * sending. getHeaders and getParams both return shared field maps that are refilled on each call.
 * On a reply, a status field decides between accepting it and passing the reply's message to
 * onError, which also receives parse failures.
 */
package com.calveria.android.net;

import com.calveria.android.CheckResult;
import com.calveria.android.Logger;
import com.calveria.android.internal.MapEncoder;
import com.calveria.android.internal.TaggedLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigRequest extends BaseRequest {

    /**
     * The header map starts with one fixed decoded entry; addHeaders and getHeaders later merge
     * more into this same map.
     */
    public ConfigRequest(String siteId, String appKey, String secretKey, String clientID) {
        super();
        new JSONObject();
        headers = new HashMap<>();
        this.secretKey = secretKey;
        this.siteId = siteId;
        this.appKey = appKey;
        headers.put(decode(""), decode(""));
        this.clientID = clientID;
    }
    @Override
    public HashMap<String, String> getHeaders() {
        // Merged on every call into the live map, so createHeaders entries override same-key
        // values from the constructor or addHeaders, and the field itself is returned.
        headers.putAll(createHeaders(siteId, secretKey));
        return headers;
    }
    public void addHeaders(HashMap<String, String> headers) {
        // Any entry whose key createHeaders also produces is replaced the next time getHeaders
        // runs.
        this.headers.putAll(headers);
    }
    @Override
    public String getUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setPath(String path) {
        this.path = path;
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

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Kind getMethod() {
        return Kind.POST;
    }

    @Override
    public Extra getResponseFormat() {
        return Extra.JSON;
    }

    @Override
    public Map<String, Object> getParams() {
        // Fallback sent if serialization throws, for example when setPayload was never called and
        // payload is null.
        String data = decode("");

        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : payload.entrySet()) {
                // org.json drops a key put with null, so JSONObject.NULL keeps it: payload {a=1,
                // b=null} becomes {"a":1,"b":null}.
                if (entry.getValue() != null) {
                    json.put(entry.getKey(), entry.getValue());
                } else {
                    json.put(entry.getKey(), JSONObject.NULL);
                }
            }
            data = json.toString();
        } catch (Exception e) {
            Logger.error(e, decode(""), new Object[0]);
        }

        // The params map is reused across calls, so clearing it leaves exactly one entry holding
        // the JSON text.
        params.clear();

        params.put(decode(""), data);
        return params;
    }

    public void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }

    @Override
    public void onError(CheckResult checkResult) {
        // ERROR results log both code and message; every other type logs only the code.
        if (checkResult.type == CheckResult.EventType.ERROR) {
            Logger.error(checkResult, decode(""),
                    new Object[]{checkResult.code, checkResult.message});
        } else {
            Logger.error(checkResult, decode(""),
                new Object[]{checkResult.code});
        }

    }

    @Override
    public void onSuccess(String response) {
        try {
            TaggedLogger.getDefault()
                    .debug(new StringBuilder(decode("")).append(response).toString(), new Object[0]);
            JSONObject jsonResponse = new JSONObject(response);
            // The fallback default keeps status non-null, so the equals check below cannot throw.
            String status = jsonResponse.optString(decode(""), decode(""));
            // Created on the first parsed reply and kept, so later replies update the same object.
            if (settings == null) {
                settings = new MapEncoder();
            }
            // Each flag falls back to its current value, so keys absent from the reply leave
            // settings unchanged: if the timeout key is missing and cpTimeOut is 3000, it stays
            // 3000.
            boolean cpAllowed = jsonResponse.optBoolean(decode(""), settings.cpAllowed);
            boolean jgAllowed = jsonResponse.optBoolean(decode(""), settings.jgAllowed);
            boolean waitProfiling = jsonResponse.optBoolean(decode(""), settings.waitProfiling);
            long cpTimeOut = jsonResponse.optLong(decode(""), settings.cpTimeOut);
            boolean askForDeviceDanger = jsonResponse.optBoolean(decode(""), settings.askForDeviceDanger);
            settings.cpAllowed = cpAllowed;
            settings.jgAllowed = jgAllowed;
            settings.waitProfiling = waitProfiling;
            settings.cpTimeOut = cpTimeOut;
            settings.askForDeviceDanger = askForDeviceDanger;

            if (status.equals(decode(""))) {
                jsonResponse.optJSONObject(decode(""));
            } else {
                // Any other status is reported as an error carrying the reply's message text.
                String message = jsonResponse.optString(decode(""));
                onError(CheckResult.fromThrowable(new Throwable(message)));
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so settings are untouched on this
            // path; the error is logged, sent to onError and logged again as a throwable.
            Logger.error(e, decode(""), new Object[0]);
            onError(CheckResult.fromThrowable(e));
            TaggedLogger.getDefault()
                    .logThrowable(e);
        }
    }

    /**
     * Decodes an obfuscated string by shifting every character by a fixed offset.
     */
    public static String decode(String s) {
        StringBuilder b = new StringBuilder();
        char c;
        for (int i = (int) keys[0] ^ 0x42b6bd86;
             i < s.length();
             i += ((int) keys[2] ^ 0x1f6f6302) - (i + ((int) keys[2] ^ 0x1f6f6302) + ((int) keys[2] ^ 0x1f6f6302) + (~i | ~((int) keys[2] ^ 0x1f6f6302)))
                    + (i + ((int) keys[2] ^ 0x1f6f6302) + ((int) keys[2] ^ 0x1f6f6302) + (~i | ~((int) keys[2] ^ 0x1f6f6302)))) {
            c = s.charAt(i);
            b.append((char) (c + ((int) keys[3] ^ 0x2065be87) + ((int) keys[2] ^ 0x1f6f6302) + (~c | ~((int) keys[3] ^ 0x2065be87))
                    - (c + ((int) keys[3] ^ 0x2065be87) - (c + ((int) keys[3] ^ 0x2065be87)
                    + ((int) keys[2] ^ 0x1f6f6302) + (~c | ~((int) keys[3] ^ 0x2065be87))))));
        }

        return b.toString();
    }

    /**
     * Filled once by the static initializer before any decode call; decode reads entries 0, 2 and
     * 3.
     */
    private static long[] keys = new long[4];
    static {
        keys[0] = 1119272326L;
        keys[1] = 48610288L;
        keys[2] = 527393539L;
        keys[3] = 543493758L;
    }

    private MapEncoder settings;

    private final HashMap<String, String> headers;

    private final String secretKey;

    private final String siteId;

    private final String appKey;

    private final String clientID;

    private String baseUrl;

    private String version;

    private String path;

    private final HashMap<String, Object> params = new HashMap<>();

    private Map<String, Object> payload;

}

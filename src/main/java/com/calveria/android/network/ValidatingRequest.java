package com.calveria.android.network;

import com.calveria.android.ShieldException;
import com.calveria.android.http.HmacUtils;
import com.calveria.android.internal.Logger;
import com.calveria.android.internal.NativeLoader;
import com.calveria.android.internal.PayloadCipher;
import com.calveria.android.internal.SettingsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A signed request whose parameters travel as one "data" entry, encrypted when asked and the native
 * library is there, and whose reply is validated: code "001" gives the result, any other code an error.
 */
public final class ValidatingRequest extends ReportBase {
    private final String siteId;
    private final String secretKey;
    private final String environment;
    private final String path;
    private final PayloadCipher cipher;
    /**
     * Mutated by both getHeaders and getParams. HttpConnector reads the params first, so the x-enc
     * and HMAC headers set there go out with the request.
     */
    private final HashMap<String, String> headers = new HashMap<>();
    private final HashMap<String, Object> body = new HashMap<>();
    private Map<String, ?> params = new HashMap<>();
    private String url;
    private String version;
    /**
     * Encryption is asked for unless setEncrypted(false) is called.
     */
    private boolean encrypted = true;
    public JSONObject result = new JSONObject();
    public SettingsUtils settings;
    public ShieldException error;

    public ValidatingRequest(String siteId, String secretKey, String sessionId, PayloadCipher cipher,
                             String environment, String path) {
        this.siteId = siteId;
        this.secretKey = secretKey;
        this.cipher = cipher;
        this.environment = environment;
        this.path = path;
        headers.put("Accept-Encoding", "gzip");
        headers.put("SESSION_ID", sessionId);
    }

    @Override
    public String getSiteId() {
        return siteId;
    }

    @Override
    public Format getMethod() {
        return Format.POST;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // Refreshes the timestamp and signature on every call, replacing the previous ones.
        headers.putAll(createHeaders(siteId, secretKey));
        return headers;
    }

    public void addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public RequestResult getResponseFormat() {
        return RequestResult.TEXT;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setParams(Map<String, ?> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> getParams() {
        String data = "";
        try {
            JSONObject json = new JSONObject();
            // A param named "test" overwrites this flag.
            json.put("test", "DEV".equalsIgnoreCase(environment));
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Values go as strings, so Integer 5 becomes "5". A null value becomes JSON null.
                json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue().toString());
            }
            data = json.toString();
            // Encryption needs both the flag and the native library; otherwise the plain body is
            // signed with HMAC headers.
            boolean encrypt = encrypted && NativeLoader.isNativeAvailable();
            headers.put("x-enc", String.valueOf(encrypt));
            if (encrypt) {
                data = cipher.encrypt(data);
            } else {
                long timestamp = System.currentTimeMillis() / 1000;
                headers.put("timestamp-v2", String.valueOf(timestamp));
                headers.put("x-ph", HmacUtils.hmacSha256(data, secretKey));
                // Signs the timestamp together with the plain body, so both headers have to be
                // checked against the same data.
                headers.put("x-ph-v2", HmacUtils.sign(timestamp, data, secretKey));
            }
        } catch (Exception e) {
            // Failures are only logged; the request still goes out with whatever "data" held.
            Logger.getDefault().trace(e);
        }
        // The same map is cleared and returned on each call.
        body.clear();
        body.put("data", data);
        return body;
    }

    @Override
    public void onError(ShieldException e) {
        Logger.getDefault().trace(e);
        error = e;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Cleared so an earlier failure does not outlive this reply.
            error = null;
            JSONObject json = new JSONObject(response);
            // Throws if "status" is missing or not a boolean, so such a reply ends as an error.
            json.getBoolean("status");
            if (settings == null) {
                settings = new SettingsUtils();
            }
            // Keys missing from the reply keep their previous values.
            settings.autoBlock = json.optBoolean("auto_block", settings.autoBlock);
            settings.autoCaptcha = json.optBoolean("auto_captcha", settings.autoCaptcha);
            settings.callback = json.optBoolean("callback", settings.callback);
            settings.featureVersion = json.optLong("feature_version", settings.featureVersion);
            settings.mismatchFpSettingVersion = json.optBoolean("mismatch-fp-setting-version", settings.mismatchFpSettingVersion);
            if ("001".equals(json.optString("code", ""))) {
                // A missing or non-object "result" leaves the result null.
                result = json.optJSONObject("result");
            } else {
                // An absent message gives an error with empty text.
                error = ShieldException.fromThrowable(new Throwable(json.optString("message")));
            }
        } catch (JSONException e) {
            error = ShieldException.fromThrowable(e);
        }
    }
}

/*
 * Builds the body for a fixed device path and turns the server reply into settings, a result
 * object and an error. The caller sets the base URL, API version and body parameters through
 * setParams. getParams serialises those parameters to JSON, adds a test flag and, when the native
 * helper is loaded and the id entry is missing or empty, a generated id. It then either encrypts
 * the JSON into a single data field or sends it plain with extra body-signature headers. Those
 * plain-mode headers are added to the shared header map inside getParams, so they appear there
 * only after getParams has run.
 */
package com.calveria.android.http;

import com.google.gson.JsonObject;
import com.calveria.android.Shield;
import com.calveria.android.ShieldException;
import com.calveria.android.core.IdGenerator;
import com.calveria.android.core.Logger;
import com.calveria.android.core.ReflectionCheck;
import com.calveria.android.core.Settings;
import com.calveria.android.core.ShieldLog;
import com.calveria.android.internal.Encryptor;
import com.calveria.android.internal.JsonConverter;
import com.calveria.android.internal.NativeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the device endpoint; getParams builds the body from the params given to setParams,
 * and setResponse parses the reply into settings, result and error.
 */
public final class SecureRequest extends HttpRequest {
    private final String siteId;
    private final String secretKey;
    private final Logger logger;
    private final Encryptor encryptor;
    private final NativeUtils nativeUtils;
    private final String environment;
    /**
     * Shared header map returned by getHeaders; getParams adds timestamp-v2, x-ph and x-ph-v2 to
     * it in plain mode, and they stay until replaced by the next plain call.
     */
    private final HashMap<String, String> headers = new HashMap<>();
    private final HashMap<String, Object> params = new HashMap<>();
    private String baseUrl;
    private String apiVersion;
    /**
     * Starts as an empty object and is replaced only on a success code; optJSONObject yields null
     * when "result" is absent or not an object, so it can become null.
     */
    public JSONObject result = new JSONObject();
    public Settings settings;
    private Map<String, Object> extraParams;
    /**
     * Last failure seen: cleared at the start of setResponse, and set there on a non-success code
     * or unparsable reply, or by setError.
     */
    public ShieldException error;
    private boolean encrypted = true;

    public SecureRequest(String siteId, String secretKey, String sessionId, Logger logger, Encryptor encryptor,
                         NativeUtils utils, String environment) {
        this.siteId = siteId;
        this.secretKey = secretKey;
        this.logger = logger;
        this.encryptor = encryptor;
        this.nativeUtils = utils;
        this.environment = environment;
        headers.put("Accept-Encoding", "gzip");
        headers.put("SESSION_ID", sessionId);
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // Whole seconds, e.g. 5999 ms becomes 5, used for both the Timestamp header and its
        // signature.
        long timestamp = System.currentTimeMillis() / 1000;
        headers.put("Timestamp", String.valueOf(timestamp));
        headers.put("Site-Id", siteId);
        String signature = HmacUtils.sign(timestamp, siteId, secretKey);
        headers.put("Shield-Signature", signature);
        return headers;
    }

    public void addHeaders(HashMap<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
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
    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public String getPath() {
        // The path is fixed; unlike the plain request there is no setter for it.
        return "/device/v2/mobile";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.TEXT;
    }

    @Override
    public Map<String, Object> getParams() {
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // True only for "Dev" in any letter case, e.g. "dev" or "DEV"; a null environment
            // gives false.
            jsonObject.put("test", this.environment != null && this.environment.equalsIgnoreCase("Dev"));

            // Values are stored as their string forms, so the number 5 becomes "5"; if setParams
            // was never called this throws, the outer catch logs it, and the body goes out as data
            // set to the empty string.
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                if (entry.getValue() != null) {
                    jsonObject.put(entry.getKey(), entry.getValue().toString());
                } else {
                    //has nil params
                    jsonObject.put(entry.getKey(), JSONObject.NULL);
                }
            }

            try {
                // Add a generated id under the native key when it is missing or empty
                if (nativeUtils.isLoaded() && (!jsonObject.has(nativeUtils.getKeyValue("c")) || jsonObject.getString(nativeUtils.getKeyValue("c")).length() == 0)) {
                    // The fallback strips the hyphens from a random UUID, turning its 36
                    // characters into 32.
                    String sessionToken = ReflectionCheck.isAvailable() ? IdGenerator.generate(nativeUtils, encryptor) : UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9]", "");
                    JSONObject session = new JSONObject();
                    session.put(nativeUtils.getKeyValue("ef"), sessionToken);
                    // The id is wrapped in a nested object and stored as that object's JSON
                    // string, not as a nested JSON value.
                    jsonObject.put(nativeUtils.getKeyValue("c"), session.toString());
                }
            } catch (Exception ignored) {
            }

            String requestParams = jsonObject.toString();
            if (encrypted) {
                // In encrypted mode the whole JSON string becomes the data value and no
                // body-signature headers are added.
                data = encryptor.encrypt(requestParams);
            } else {
                JsonObject postData = JsonConverter.convert(jsonObject, true);
                long tsV2 = System.currentTimeMillis() / 1000;

                // signature
                String postDataSignature = HmacUtils.sign(tsV2, postData.toString(), secretKey);
                String bodyDigest = HmacUtils.hmacSha256(postData.toString(), secretKey);

                HashMap<String, String> httpHeaders = new HashMap<>();
                httpHeaders.put("timestamp-v2", String.valueOf(tsV2));
                httpHeaders.put("x-ph", bodyDigest);
                httpHeaders.put("x-ph-v2", postDataSignature);

                addHeaders(httpHeaders);
                data = requestParams;
            }
        } catch (Exception e) {
            // On any failure data keeps its empty-string start value and is still returned.
            logger.info(e, "error serializing data");
        }
        params.clear();
        // The body always has exactly one key, data, holding either ciphertext or the plain JSON
        // string.
        params.put("data", data);
        Logger.getInstance(Shield.LOG_LEVEL).info("SHIELD FP PROCESS -> payload processed and sent to server");
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.extraParams = params;
    }

    @Override
    public void setError(ShieldException error) {
        if (error.kind == ShieldException.Kind.HTTP)
            logger.info(error, "%s - %s", error.message, error.body);
        else
            logger.info(error, error.message);
        // Kept so the caller can read the failure after the request finishes.
        this.error = error;
    }

    @Override
    public void setResponse(String responseString) {
        try {
            Logger.getInstance(Shield.LOG_LEVEL).info("SHIELD FP PROCESS -> getting response: " + responseString);
            // Reset first so a failure from an earlier attempt does not outlive a successful
            // reply.
            error = null;
            JSONObject jsonObject = new JSONObject(responseString);
            // getBoolean throws when status is missing or not a boolean, so such a reply ends in
            // the catch with error set and settings untouched.
            boolean status = jsonObject.getBoolean("status");
            String code = jsonObject.optString("code", "");

            if (settings == null) {
                settings = new Settings();
            }

            // Each flag falls back to its current value, so keys absent from the reply leave
            // settings unchanged.
            boolean autoBlock = jsonObject.optBoolean("auto_block", settings.autoBlock);
            boolean autoCaptcha = jsonObject.optBoolean("auto_captcha", settings.autoCaptcha);
            boolean callback = jsonObject.optBoolean("callback", settings.callback);
            long featureVersion = jsonObject.optLong("feature_version", settings.featureVersion);
            boolean mismatchFpSettingVersion = jsonObject.optBoolean("mismatch-fp-setting-version", settings.mismatchFpSettingVersion);

            settings.autoBlock = autoBlock;
            settings.autoCaptcha = autoCaptcha;
            settings.callback = callback;
            settings.featureVersion = featureVersion;
            settings.mismatchFpSettingVersion = mismatchFpSettingVersion;

            // Any other code, including a missing one, stores an error built from message, which
            // becomes the empty string when absent.
            if (code.equals("001")) {
                result = jsonObject.optJSONObject("result");
            } else {
                error = ShieldException.unexpectedError(new Throwable(jsonObject.optString("message")));
            }
        } catch (JSONException e) {
            // Covers a malformed body and a missing status alike; result keeps its earlier value.
            error = ShieldException.unexpectedError(e);
            ShieldLog.getDefault().error(e);
        }
    }
}

/*
 * Describes a signed POST request whose base URL, path, API version and body parameters are set by
 * the caller before it is sent. Each getHeaders call writes the current Unix time in seconds, the
 * site id and an HMAC signature over both into one shared header map, so the signature matches the
 * moment the headers are read. getParams hands back the map given to setParams, copied into a
 * reused map. setResponse copies the reply's flags into a Settings object, creating one on first
 * use.
 */
package com.calveria.android.http;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;
import com.calveria.android.core.Logger;
import com.calveria.android.core.Settings;
import com.calveria.android.core.ShieldLog;
import com.calveria.android.internal.Encryptor;
import com.calveria.android.internal.NativeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainRequest extends HttpRequest {
  private final String siteId;
  private final String secretKey;
  private final Logger logger;
  /**
   * One map instance is changed by the constructor, addHeaders and every getHeaders call, and that
   * same instance is returned, so a caller holding it sees later changes.
   */
  private final HashMap<String, String> headers = new HashMap<>();
  private final HashMap<String, Object> params = new HashMap<>();
  private String path;
  private String baseUrl;
  private String apiVersion;
  /**
   * Public so a caller can supply existing settings; any flag missing from a reply then keeps the
   * caller's value rather than a fresh default.
   */
  public Settings settings;
  private Map<String, Object> extraParams;

  public PlainRequest(
      String siteId,
      String secretKey,
      String sessionId,
      Logger logger,
      Encryptor encryptor,
      NativeUtils utils,
      String environment) {
    this.siteId = siteId;
    this.secretKey = secretKey;
    this.logger = logger;
    headers.put("Accept-Encoding", "gzip");
    headers.put("SESSION_ID", sessionId);
  }

  @Override
  public HashMap<String, String> getHeaders() {
    // Integer division drops the milliseconds, e.g. 5999 ms becomes 5, and this same value is both
    // sent as Timestamp and signed.
    long timestamp = System.currentTimeMillis() / 1000;
    headers.put("Timestamp", String.valueOf(timestamp));
    headers.put("Site-Id", siteId);
    // The signature uses the timestamp just stored, so each call replaces Timestamp and
    // Shield-Signature together and they stay consistent.
    String signature = HmacUtils.sign(timestamp, siteId, secretKey);
    headers.put("Shield-Signature", signature);
    return headers;
  }

  public void addHeaders(HashMap<String, String> headers) {
    // Keys already present are replaced, but Timestamp, Site-Id and Shield-Signature set here are
    // overwritten again on the next getHeaders call.
    this.headers.putAll(headers);
  }

  @Override
  public String getUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override
  public String getApiVersion() {
    return apiVersion;
  }

  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  @Override
  public String getSiteId() {
    return siteId;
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
    try {
      JSONObject jsonObject = new JSONObject();
      // setParams must be called first; a null extraParams throws here, is caught, and then
      // throws again at putAll below.
      for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
        if (entry.getValue() == null) {
          jsonObject.put(entry.getKey(), JSONObject.NULL);
        } else {
          jsonObject.put(entry.getKey(), entry.getValue().toString());
        }
      }
    } catch (Exception e) {
      logger.info(e, "error serializing data");
    }
    // Clearing first keeps keys from an earlier call out of the result; the same map object is
    // returned each time, so its contents change on every call.
    params.clear();
    params.putAll(extraParams);
    Logger.getInstance(Shield.LOG_LEVEL)
        .info("SHIELD FP PROCESS -> payload processed and sent to server");
    return params;
  }

  public void setParams(Map<String, Object> params) {
    this.extraParams = params;
  }

  @Override
  public void setError(ShieldException error) {
    // HTTP failures log the message together with the response body; every other kind logs only
    // the message.
    if (error.kind == ShieldException.Kind.HTTP)
      logger.info(error, "%s - %s", error.message, error.body);
    else logger.info(error, error.message);
  }

  @Override
  public void setResponse(String responseString) {
    try {
      Logger.getInstance(Shield.LOG_LEVEL)
          .info("SHIELD FP PROCESS -> getting response: " + responseString);
      JSONObject jsonObject = new JSONObject(responseString);
      // A missing code becomes the empty string, which takes the else branch below.
      String code = jsonObject.optString("code", "");

      if (settings == null) {
        settings = new Settings();
      }

      // Each lookup falls back to the current setting, so a key that is absent or not readable as
      // the expected type leaves that setting unchanged.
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

      if (code.equals("001")) {
        JSONObject result = jsonObject.optJSONObject("result");
      } else {
        ShieldException.unexpectedError(new Throwable(jsonObject.optString("message")));
      }
    } catch (JSONException e) {
      // A reply that is not a JSON object throws at the parse, before settings is created or
      // touched.
      ShieldException.unexpectedError(e);
      ShieldLog.getDefault().error(e);
    }
  }
}

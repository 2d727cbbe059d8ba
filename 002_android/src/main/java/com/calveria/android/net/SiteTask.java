/*
 * Builds a GET request for a site whose path and headers come from the payload string. The URL and
 * version are set from outside through setUrl and setVersion before the request is issued. A
 * loader calls onSuccess, which only logs the body at warn level, or onError, which logs the
 * failure and stores it in the public error field.
 */
package com.calveria.android.net;

import com.calveria.android.CheckResult;
import com.calveria.android.internal.TaggedLogger;

import java.util.HashMap;
import java.util.Map;

public final class SiteTask extends BaseRequest {
  public boolean enabled;
  private final String payload;
  private final String siteId;
  private final String token;
  private final String region;
  private String url;
  private String version;

  public CheckResult error;

  public SiteTask(String siteId, String token, String payload, String region) {
    this.enabled = false;
    this.payload = payload;
    this.siteId = siteId;
    this.token = token;
    this.region = region;
  }

  @Override
  public final HashMap<String, String> getHeaders() {
    // Unlike ConfigTask, this passes the payload rather than a secret key as the second argument
    // to createHeaders.
    return createHeaders(siteId, payload);
  }

  @Override
  public final String getUrl() {
    // Returns null until setUrl has been called.
    return url;
  }

  public final void setUrl(String url) {
    this.url = url;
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
    return String.format(decodeString(""), this.payload);
  }

  @Override
  public final BaseRequest.Kind getMethod() {
    return BaseRequest.Kind.GET;
  }

  @Override
  public final BaseRequest.Extra getResponseFormat() {
    return null;
  }

  @Override
  public final Map<String, Object> getParams() {
    // Each call builds a new map with one string entry and one boolean entry set to true, so
    // callers can change it freely.
    Map<String, Object> body = new HashMap<>();
    String firstKey = decodeString("");
    String firstValue = decodeString("");
    body.put(firstKey, firstValue);

    String flagKey = decodeString("");
    boolean flagValue = true;
    body.put(flagKey, flagValue);

    return body;
  }

  @Override
  public final void onSuccess(String body) {
    // Nothing is parsed and error is not cleared, so an earlier failure stays recorded after a
    // later success.
    TaggedLogger.getDefault().warn(decodeString(""));
    TaggedLogger.getDefault().warn(body);
  }

  @Override
  public final void onError(CheckResult status) {
    // error is assigned only after logging succeeds; if logging throws, the exception is swallowed
    // and error keeps its previous value.
    try {
      if (status.type == CheckResult.EventType.HTTP) {
        TaggedLogger.getDefault().error(status, decodeString(""), status.message, status.detail);
      } else {
        TaggedLogger.getDefault().error(status, status.message);
      }
      this.error = status;
    } catch (Exception _ex) {
    }
  }

  private static long[] keys = new long[6];

  static {
    keys[0] = 637146862L;
    keys[1] = 1834409455L;
    keys[2] = 139523262L;
    keys[3] = 41781101L;
    keys[4] = 1296309876L;
    keys[5] = 900909981L;
  }

  public static String decodeString(String obfuscated) {
    int seed = (int) keys[3] ^ 0x27d068d;
    StringBuilder sb = new StringBuilder();
    for (int i = (int) keys[0] ^ 0x25fa16ee; i < obfuscated.length(); i += ((int) keys[1]
        ^ 0x6d56ddee)) {
      // Steps a 16-bit shift register and XORs its state into each character.
      char bit = (char) (((seed >> ((int) keys[0] ^ 0x25fa16ee)) ^ (seed >> ((int) keys[2] ^ 0x850f4bc))
          ^ (seed >> ((int) keys[4] ^ 0x4d441e77)) ^ (seed >> 5)) & ((int) keys[1] ^ 0x6d56ddee));
      seed = (char) ((seed >> ((int) keys[1] ^ 0x6d56ddee)) | (bit << ((int) keys[5] ^ 0x35b2cb92)));
      char c = obfuscated.charAt(i);
      sb.append((char) (c ^ seed));
    }
    return sb.toString();
  }
}

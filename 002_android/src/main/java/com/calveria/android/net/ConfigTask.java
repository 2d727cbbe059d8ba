/*
 * Builds a GET request that fetches configuration for a site and turns the JSON reply into an
 * endpoint pair or an error. A loader reads getUrl, getPath, getHeaders and getMethod to issue the
 * call, then calls onSuccess with the body or onError with the failure. Callers read the public
 * endpoint and error fields afterwards. onSuccess and onError both write error, so it reflects the
 * most recent outcome.
 */
package com.calveria.android.net;

import com.calveria.android.CheckResult;
import com.calveria.android.Environment;
import com.calveria.android.Logger;
import com.calveria.android.internal.KeyValuePair;
import com.calveria.android.internal.ShieldHelper;
import com.calveria.android.internal.TaggedLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ConfigTask extends BaseRequest {
  private final String siteId;
  private final String environment;
  private final String environmentString;
  private final boolean useTimestamp;
  private final String secretKey;
  private final String token;
  private String version;

  public KeyValuePair endpoint;
  public CheckResult error;

  public ConfigTask(String siteId,
                    String environment,
                    String environmentString,
                    boolean useTimestamp,
                    String secretKey,
                    String token) {
    this.siteId = siteId;
    this.environment = environment;
    this.environmentString = environmentString;
    this.useTimestamp = useTimestamp;
    this.secretKey = secretKey;
    this.token = token;
  }

  @Override
  public final HashMap<String, String> getHeaders() {
    // Copies the map from createHeaders into a new HashMap, so a caller can change the returned
    // headers without touching the map createHeaders built.
    return new HashMap<>(createHeaders(this.siteId, this.secretKey));
  }

  @Override
  public final String getUrl() {
    // Chooses between two base URLs: the first when environmentString equals the staging URL
    // ignoring case, the second for any other value, including null.
    String environmentUrl = ShieldHelper.getEnvironmentUrl(Environment.STAGING);
    if (environmentUrl.equalsIgnoreCase(this.environmentString)) {
      return decodeString(
          "");
    } else {
      return decodeString("");
    }
  }

  @Override
  public final String getPath() {
    // With useTimestamp, the current time in milliseconds is appended to the format pattern before
    // siteId is substituted, so calls in different milliseconds give different paths. Digits hold
    // no format specifiers, so the appended time cannot disturb String.format.
    if (this.useTimestamp) {
      String unixTime = String.valueOf(System.currentTimeMillis());
      return String.format(decodeString("")
          + unixTime, this.siteId);
    } else {
      return String.format(
          decodeString(
              ""),
          this.siteId);
    }
  }

  @Override
  public final BaseRequest.Kind getMethod() {
    return Kind.GET;
  }

  @Override
  public final BaseRequest.Extra getResponseFormat() {
    // With no response format and no parameters, the request is a plain GET.
    return null;
  }

  @Override
  public final Map<String, Object> getParams() {
    return null;
  }

  @Override
  public final String getSiteId() {
    return this.siteId;
  }

  @Override
  public final String getVersion() {
    return this.version;
  }

  @Override
  public final void onSuccess(String body) {
    try {
      String debugString =
          decodeString("")
              + body;
      TaggedLogger.getDefault().debug(debugString);

      // Clearing error before parsing means a good body wipes out any earlier failure; if parsing
      // then throws, the catch sets error again.
      this.error = null;

      TaggedLogger.getDefault().debug(body);

      JSONObject resultJson = new JSONObject(body);

      // optString gives an empty string when the key is absent, and optInt falls back to 0, so a
      // reply without the number yields "0". Only a body that is not a JSON object reaches the
      // catch.
      String textValue =
          resultJson.optString(
              decodeString(
                  ""));

      String numberValue =
          String.valueOf(
              resultJson.optInt(
                  decodeString(
                      ""),
                  0));

      this.endpoint = new KeyValuePair(textValue, numberValue);
    } catch (Exception ex) {

      Logger.error(
          ex,
          decodeString(
              ""));
      // On failure, endpoint keeps whatever value it held before.
      this.error = CheckResult.fromException(ex);
    }
  }

  @Override
  public final void onError(CheckResult status) {
    // HTTP failures log the detail as well as the message, and every other type logs only the
    // message; error is assigned in both cases.
    if (status.type == CheckResult.EventType.HTTP) {

      Logger.error(status,
          decodeString(
              ""),
          status.message,
          status.detail);
    } else {
      Logger.error(status,
          decodeString(
              ""),
          status.message);
    }

    this.error = status;
  }

  private static long[] keys = new long[6];

  static {
    keys[0] = 948117296L;
    keys[1] = 530360079L;
    keys[2] = 518105373L;
    keys[3] = 1263168778L;
    keys[4] = 1415664378L;
    keys[5] = 357510023L;
  }

  public static String decodeString(String obfuscated) {
    int seed = (int) keys[3] ^ 0x4b4ae212;
    StringBuilder sb = new StringBuilder();
    for (int i = (int) keys[1] ^ 0x1f9ca70f; i < obfuscated.length(); i += ((int) keys[0]
        ^ 0x38831f31)) {
      // Steps a 16-bit shift register and XORs its state into each character.
      char bit = (char) (((seed >> ((int) keys[1] ^ 0x1f9ca70f)) ^ (seed >> ((int) keys[2] ^ 0x1ee1a91f))
          ^ (seed >> ((int) keys[4] ^ 0x546152f9)) ^ (seed >> 5))
          & ((int) keys[0] ^ 0x38831f31));
      seed = (char) ((seed >> ((int) keys[0] ^ 0x38831f31)) | (bit << ((int) keys[5] ^ 0x154f2b88)));
      char c = obfuscated.charAt(i);
      sb.append((char) (c ^ seed));
    }
    return sb.toString();
  }
}

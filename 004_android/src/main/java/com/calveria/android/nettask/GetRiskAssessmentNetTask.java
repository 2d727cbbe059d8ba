/*
 * Sends a signed JSON POST to the risk-score endpoint on a per-site host and keeps the outcome in
 * two public fields. Each request carries the site id, a Unix-seconds timestamp and a signature
 * from HMACUtils computed from the timestamp, site id and secret key. The body is whatever was
 * last passed to setRequestObject, and the environment picks the live or devtest path. A reply
 * with code "001" fills result, while any other code, unparsable reply or request failure fills
 * responseError.
 */
package com.calveria.android.nettask;

import com.calveria.android.ShieldException;
import com.calveria.android.internal.CSLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class GetRiskAssessmentNetTask extends NetTask {
    private final String siteId;
    private final String secretKey;
    private final String environment;

    private static final String RISK_URL = "risk_score.php";
    private final Map<String, Object> params = new HashMap<>();

    private final CSLogger logger;
    private static final List<String> environments = Arrays.asList("PROD", "DEV");

    /**
     * Set by onSuccess only when the reply code is "001".
     */
    public JSONObject result;
    /**
     * Filled by onFail, or by onSuccess for a non-"001" code or a parse error.
     */
    public ShieldException responseError;

    public GetRiskAssessmentNetTask(String siteId, String secretKey, String environment, CSLogger logger) {
        this.siteId = siteId;
        this.secretKey = secretKey;
        this.environment = environment;
        this.logger = logger;
    }

    /**
     * Has no effect, because getBaseUrl derives the host from siteId instead.
     */
    @Override
    public void setBaseUrl(String baseUrl) {

    }

    @Override
    protected String getSiteId() {
        return null;
    }

    @Override
    public void setVersion(String version) {

    }

    @Override
    protected String getVersion() {
        return null;
    }

    @Override
    protected HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("SEND_FROM_SDK", "1");
        headers.put("Site-Id", this.siteId);

        // Converted to whole seconds, and this same value is both sent in the Timestamp header and
        // passed into the signature.
        long timeStamp = System.currentTimeMillis() / 1000L;
        headers.put("Timestamp", String.valueOf(timeStamp));

        String shieldSignature = HMACUtils.getShieldSignature(timeStamp, this.siteId,
                this.secretKey);
        headers.put("Shield-Signature", shieldSignature);

        return headers;
    }

    @Override
    protected String getBaseUrl() {
        return String.format("https://%s.riskservice.example", this.siteId);
    }

    @Override
    protected String getUrl() {
        // Any known environment other than PROD goes to the test endpoint
        String chosenEnv = !("PROD".equals(environment)) && environments.contains(environment) ? "devtest" : "live";
        // For example, "DEV" gives "/devtest/risk_score.php", while "PROD", null or an unlisted
        // value such as "QA" gives "/live/risk_score.php".
        return String.format("/%s/%s", chosenEnv, RISK_URL);
    }

    @Override
    protected Method getMethod() {
        return Method.POST;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.JSON;
    }

    @Override
    protected Map<String, Object> getRequestObject() {
        return params;
    }

    public void setRequestObject(Map<String, Object> requestObject) {
        // Clearing first means keys from an earlier call never leak into the next request.
        params.clear();
        params.putAll(requestObject);
    }

    @Override
    protected void onSuccess(String response) {
        logger.debug(response);
        try {
            // A missing code or result key, or a non-numeric code that makes Integer.valueOf
            // throw, lands in the catch below as an unexpected error.
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.getString("code");
            if ("001".equals(code)) {
                this.result = jsonObject.getJSONObject("result");
            } else {
                this.responseError = ShieldException.httpError(getUrl(),
                        Integer.valueOf(code), jsonObject.getString("message"), response);
            }
        } catch (Exception ex) {
            this.responseError = ShieldException.unexpectedError(ex);
        }
    }

    @Override
    protected void onFail(ShieldException exception) {
        // HTTP failures also log the response body, while other kinds log only the message.
        if (exception.kind == ShieldException.Kind.HTTP) {
            logger.error(exception, "%s - %s", exception.message, exception.body);
        } else {
            logger.error(exception, exception.message);
        }
        this.responseError = exception;
    }
}

/*
 * ConfigRequest is a JSON ReportBase request for a site's configuration. Its path is a decoded
 * pattern filled with siteId, optionally followed by the current time. Its base URL is one of two
 * decoded literals, chosen by whether environmentString names the staging environment. Headers
 * come from createHeaders with siteId and secretKey. After the exchange, onSuccess parses the body
 * into endpoint and clears error, while onError and parse failures record a ShieldException in
 * error. Callers therefore read endpoint and error once the request has completed.
 */
package com.calveria.android.network;

import com.calveria.android.DnsResult;
import com.calveria.android.Environment;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.KeyValuePair;
import com.calveria.android.internal.Logger;
import com.calveria.android.internal.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ConfigRequest extends ReportBase {
    private final String siteId;
    private final String environment;
    private final String secretKey;
    private final String environmentString;
    private final boolean useTimestamp;
    /**
     * Set only when a response body parses. The key is an optional string field from the JSON, and
     * the value is the decimal string of an optional int field. If no response has parsed, it
     * keeps its previous value, which starts as null.
     */
    public KeyValuePair endpoint;
    /**
     * Set to null by a successful parse and set to the ShieldException from onError or from a
     * failed parse, so it always reflects the outcome of the most recent response.
     */
    public ShieldException error;
    private String version;
    private final String token;
    /**
     * Static integers that are XORed with fixed constants to give the array sizes, argument slots
     * and shift amounts used throughout this class.
     */
    private static long[] keys = new long[6];

    static {
        ConfigRequest.keys[0] = 597526111L;
        ConfigRequest.keys[1] = 390088754L;
        ConfigRequest.keys[2] = 1104570497L;
        ConfigRequest.keys[3] = 1345815229L;
        ConfigRequest.keys[4] = 1042071096L;
        ConfigRequest.keys[5] = 1919504826L;
    }

    public ConfigRequest(String siteId, String environment, String environmentString, boolean useTimestamp, String secretKey, String token) {
        super();
        this.siteId = siteId;
        this.environmentString = environmentString;
        this.environment = environment;
        this.useTimestamp = useTimestamp;
        this.secretKey = secretKey;
        this.token = token;
    }

    @Override
    public final ReportBase.Format getMethod() {
        return Format.JSON;
    }

    @Override
    public final String getPath() {
        String format;
        // Slot in the format arguments that receives siteId. Both branches use the same slot.
        int index = (int) ConfigRequest.keys[1] ^ 0x17404832;
        // With useTimestamp set, the current epoch milliseconds are appended to the pattern text
        // itself rather than passed as an argument. String.format copies those digits through
        // literally, so each call produces a different path.
        if (this.useTimestamp) {
            format = ConfigRequest.decodeString("") + System.currentTimeMillis();
            int k = (int) ConfigRequest.keys[0] ^ 0x239D865E;
            Object[] args = new Object[k];
            args[index] = this.siteId;

            return String.format(format, args);
        }

        format = ConfigRequest.decodeString("");
        int k = (int) ConfigRequest.keys[0] ^ 0x239D865E;
        Object[] args = new Object[k];
        args[index] = this.siteId;
        return String.format(format, args);
    }

    @Override
    public final HashMap<String, String> getHeaders() {
        // Wraps the result of createHeaders in a new HashMap, so the caller gets its own map and
        // can change it without affecting the source.
        return new HashMap<>(this.createHeaders(this.siteId, this.secretKey));
    }

    @Override
    public final String getUrl() {
        String url;
        // Compares case-insensitively against the staging environment's string. Any value that
        // does not match, including null, takes the first branch.
        if (!SecurityUtils.getEnvironmentString(Environment.STAGING).equalsIgnoreCase(this.environmentString)) {
            url = ConfigRequest.decodeString("");
        }
        else {
            url = ConfigRequest.decodeString("");
        }

        return url;
    }

    @Override
    public final Map<String, Object> getParams() {
        // This request supplies no parameters, and it returns null rather than an empty map.
        return null;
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
        // API errors carry server details, so the log pattern receives two arguments, the message
        // and the details. Every other error kind logs only the message.
        if (e.errorType == ShieldException.ErrorCode.API) {
            String format = ConfigRequest.decodeString("");
            int i = (int) ConfigRequest.keys[2] ^ 0x41D66883;
            Object[] args = new Object[i];
            args[(int) ConfigRequest.keys[1] ^ 0x17404832] = e.message;
            args[(int) ConfigRequest.keys[0] ^ 0x239D865E] = e.details;
            DnsResult.logError(e, format, args);
        } else {
            String format = ConfigRequest.decodeString("");
            Object[] args = new Object[(int) ConfigRequest.keys[0] ^ 0x239D865E];
            args[(int) ConfigRequest.keys[1] ^ 0x17404832] = e.message;
            DnsResult.logError(e, format, args);
        }

        // Assigned after logging, so error holds the failure whatever its kind.
        this.error = e;
    }

    @Override
    public final void onSuccess(String serialized_data) {
        try {
            Logger.getDefault().debug(ConfigRequest.decodeString("") + serialized_data, new Object[(int) ConfigRequest.keys[1] ^ 0x17404832]);
            // Cleared before parsing. If parsing throws, the catch block sets error again, so a
            // stale failure never survives a good response.
            this.error = null;
            Logger.getDefault().debug(serialized_data, new Object[(int) ConfigRequest.keys[1] ^ 0x17404832]);
            JSONObject jsonObj = new JSONObject(serialized_data);
            // optString and optInt do not throw on missing keys. A missing string field gives an
            // empty string, and a missing int field gives the default supplied here, which
            // String.valueOf then turns into text.
            this.endpoint = new KeyValuePair(jsonObj.optString(ConfigRequest.decodeString("")), String.valueOf(jsonObj.optInt(ConfigRequest.decodeString(""), (int) ConfigRequest.keys[1] ^ 0x17404832)));
            return;
        }
        catch(Exception e) {
            DnsResult.logError(e, ConfigRequest.decodeString(""), new Object[(int) ConfigRequest.keys[1] ^ 0x17404832]);
            this.error = ShieldException.fromThrowable(e);
            return;
        }
    }

    // Decodes an obfuscated string literal.
    public static String decodeString(String encodedString) {
        // Seeds a 16-bit feedback register from the key table and advances it once per input
        // character. Each output character is computed from the input character and the current
        // register value, so the output has the same length as the input, and an empty input
        // returns an empty string.
        int state = (int) ConfigRequest.keys[3] ^ 0x5037C9D6;
        StringBuilder builder = new StringBuilder();
        // In the step expression the two bracketed terms cancel, so the index advances by a single
        // key-derived amount on each pass.
        for (int index = (int) ConfigRequest.keys[1] ^ 0x17404832; index < encodedString.length(); index = index + ((int) ConfigRequest.keys[0] ^ 0x239D865E)
                - (index + ((int) ConfigRequest.keys[0] ^ 0x239D865E) + ((int) ConfigRequest.keys[0] ^ 0x239D865E) + (~index | ~((int) ConfigRequest.keys[0] ^ 0x239D865E)))
                + (index + ((int) ConfigRequest.keys[0] ^ 0x239D865E) + ((int) ConfigRequest.keys[0] ^ 0x239D865E) + (~index | ~((int) ConfigRequest.keys[0] ^ 0x239D865E)))) {
            // The feedback bit is the XOR of four right shifts of state, masked down to one bit.
            char bit = (char) ((state >> ((int) ConfigRequest.keys[1] ^ 0x17404832) ^ state >> ((int) ConfigRequest.keys[2] ^ 0x41D66883)
                    ^ state >> ((int) ConfigRequest.keys[4] ^ 0x3E1CBE3B) ^ state >> 5) & ((int) ConfigRequest.keys[0] ^ 0x239D865E));
            // The char cast keeps state within 16 bits as it shifts right and takes the feedback
            // bit in at the top.
            state = (char) (state >> ((int) ConfigRequest.keys[0] ^ 0x239D865E) | bit << ((int) ConfigRequest.keys[5] ^ 0x726951B5));
            char ch = encodedString.charAt(index);
            // This arithmetic combines ch with the current state and narrows the result to one
            // char per input character.
            builder.append((char) (ch + state + ((int) ConfigRequest.keys[0] ^ 0x239D865E) + (~ch | ~state)
                    - (ch + state - (ch + state + ((int) ConfigRequest.keys[0] ^ 0x239D865E) + (~ch | ~state)))));
        }

        return builder.toString();
    }
}

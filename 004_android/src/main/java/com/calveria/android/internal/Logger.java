/*
 * Wraps android.util.Log for a fixed tag and offers a helper that flattens org.json objects into a
 * one-level Gson JsonObject. flatten hands the input to flattenInto, which builds composite keys
 * from parent keys, a decoded separator and array indexes, and can strip String values down to
 * ASCII letters and digits through keepBasicLatin. The flat result is then reordered by key
 * through a TreeMap and converted with Gson. One static Logger instance is shared and replaced
 * whenever a different tag is requested.
 */
package com.calveria.android.internal;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Logger {

    /**
     * Variables
     */

    private static long[] keys = new long[] {0x12E8484E, 0x744484EE, 0x17678F3B};

    private static Logger instance;
    private final String tag;
    private final boolean enabled;

    /**
     * Public Static Methods
     */

    // Flattens nested objects and arrays into a single-level object with sorted keys
    public static JsonObject flatten(JSONObject json, boolean enableFilter) {
        // Errors during the walk are swallowed, so a failure partway through returns whatever keys
        // were already flattened.
        JSONObject flattendJson = new JSONObject();
        try {
            flattenInto(json, flattendJson, decode(""), enableFilter);
        } catch (Exception e) {
        }
        Map<String, Object> map = new HashMap<>();
        Iterator keys = flattendJson.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                map.put(key, flattendJson.get(key));
            } catch (Exception e) {
            }
        }
        // TreeMap orders keys as plain text, so array keys sort as strings; for example a key
        // ending in b10 comes before one ending in b2.
        Map<String, Object> sorted = new TreeMap<>(map);
        JsonObject res = new JsonObject();
        for(Map.Entry<String,Object> entry : sorted.entrySet()){
            try {
                // A new Gson converts each value; an entry whose conversion throws is left out of
                // the result.
                res.add(entry.getKey(), new Gson().toJsonTree(entry.getValue()));
            }catch (Exception e){
            }
        }
        return res;
    }

    // Recursive; prefix carries the path built so far. When two paths produce the same composite
    // key, JSONObject.put keeps whichever value is written last.
    private static void flattenInto(JSONObject json, JSONObject flattendJson, String prefix, boolean enableFilter) throws JSONException {
        Object v;
        for (Iterator it = json.keys(); it.hasNext();) {
            String k = (String) it.next();
            if ((v = json.get(k)) instanceof JSONObject) {
                JSONObject child = (JSONObject) v;
                // A nested object extends the prefix with its key and the decoded separator.
                flattenInto(child, flattendJson, prefix + k + decode(""), enableFilter);
            } else if (v instanceof JSONArray) {
                JSONArray array = (JSONArray) v;
                for (int i = (int) keys[0] ^ 0x12E8484E; i < array.length(); i = i + ((int) keys[1] ^ 0x744484EF) - (i + ((int) keys[1] ^ 0x744484EF) + ((int) keys[1] ^ 0x744484EF) + (~i | ~((int) keys[1] ^ 0x744484EF))) + (i + ((int) keys[1] ^ 0x744484EF) + ((int) keys[1] ^ 0x744484EF) + (~i | ~((int) keys[1] ^ 0x744484EF)))) {
                    if(array.get(i) instanceof JSONObject){
                        JSONObject element = (JSONObject) array.get(i);
                        // An object inside an array uses the key plus its index, then the
                        // separator, as its prefix segment.
                        flattenInto(element, flattendJson, prefix + k + i + decode(""), enableFilter);
                    }else{
                        Object val = array.get(i);
                        try {
                            if (enableFilter) {
                                if(array.get(i) instanceof String)
                                    val = keepBasicLatin(String.valueOf(val));
                            }
                        }catch (Throwable t){
                        }
                        // Primitive array elements are stored under key plus index with no
                        // separator; an array nested in an array is stored whole rather than
                        // flattened further.
                        flattendJson.put(prefix + k + i, val);
                    }
                }
            } else {
                try {
                    if(enableFilter){
                        if( v instanceof String) {
                            v = keepBasicLatin(String.valueOf(v));
                        }
                    }
                }catch (Throwable t){
                }
                flattendJson.put(prefix + k, v);
            }
        }
    }

    // Keeps only ASCII letters and digits
    private static String keepBasicLatin(String data){
        StringBuilder stringBuilder = new StringBuilder();
        for( char c : data.toCharArray()){
            // isLetterOrDigit alone accepts letters of any script, so the block test narrows it to
            // ASCII; for example "Ab-1é" becomes "Ab1".
            if( Character.isLetterOrDigit(c) && Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN ){
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    public static Logger forTag(String tag) {
        // Only one instance is cached; requesting another tag replaces it, while references
        // obtained earlier keep their old tag.
        if (instance == null || !instance.tag.equals(tag)) {
            instance = new Logger(tag);
        }

        return instance;
    }

    public static Logger getDefault() {
        if (instance == null || !instance.tag.equals(decode(""))) {
            instance = new Logger(decode(""));
        }
        return instance;
    }

    /**
     * Constructors
     */

    private Logger(String tag) {
        // A tag that SecurityUtils.isBlank rejects falls back to the decoded default tag.
        if (SecurityUtils.isBlank(tag)) this.tag = decode("");
        else this.tag = tag;

        this.enabled = (((int) keys[0] ^ 0x12E8484E) & 0x1) != 0;
    }

    /**
     * Public Methods
     */

    public void debug(String format, Object... parameters) {
    }

    public void info(boolean print, String format, Object... parameters) {
        // The print flag is not consulted; a format that does not match its parameters makes
        // String.format throw IllegalFormatException to the caller.
        Log.i(tag, String.format(format, parameters));
    }

    public void verbose(String format, Object... parameters) {
    }

    public void warn(Throwable t, String format, Object... parameters) {
    }

    public void logError(boolean print, Throwable throwable, String msg, Object... params) {
        // Same as info but at error level, with the throwable's stack trace attached by Log.e.
        Log.e(tag, String.format(msg, params), throwable);
    }

    public void trace(Throwable throwable) {
    }

    // XOR-decodes an obfuscated string with a fixed key
    public static String decode(String data) {
        StringBuilder stringBuilder = new StringBuilder();

        // Each char is combined with one fixed derived key; no state carries between chars, so
        // equal input chars always give equal output.
        for (int i = (int) keys[0] ^ 0x12E8484E; i < data.length(); i = i + ((int) keys[1] ^ 0x744484EF) - (i + ((int) keys[1] ^ 0x744484EF) + ((int) keys[1] ^ 0x744484EF) + (~i | ~((int) keys[1] ^ 0x744484EF))) + (i + ((int) keys[1] ^ 0x744484EF) + ((int) keys[1] ^ 0x744484EF) + (~i | ~((int) keys[1] ^ 0x744484EF)))) {
            char c = data.charAt(i);
            stringBuilder.append((char) (c + ((int) keys[2] ^ 0x1767202A) + ((int) keys[1] ^ 0x744484EF) + (~c | ~((int) keys[2] ^ 0x1767202A)) - (c + ((int) keys[2] ^ 0x1767202A) - (c + ((int) keys[2] ^ 0x1767202A) + ((int) keys[1] ^ 0x744484EF) + (~c | ~((int) keys[2] ^ 0x1767202A))))));
        }

        return stringBuilder.toString();
    }
}

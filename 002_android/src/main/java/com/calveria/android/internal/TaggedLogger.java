/*
 * Logs through android.util.Log under a tag and flattens nested JSON into a single sorted,
 * one-level Gson object. One static logger instance is shared and replaced whenever a different
 * tag is requested. flatten calls flattenInto recursively to build combined keys, then sorts them.
 * In SDK events, string leaves are reduced to ASCII letters and digits.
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

public class TaggedLogger {
    private final String tag;
    private final boolean enabled;

    /**
     * A blank tag falls back to the default tag from decodeString, so getDefault and forTag with a
     * blank tag end up with the same tag.
     */
    private TaggedLogger(String tag) {
        if (ShieldHelper.isBlank(tag)) {
            this.tag = TaggedLogger.decodeString("");
        } else {
            this.tag = tag;
        }
        this.enabled = false;
    }

    /**
     * Only one logger is held at a time; requesting another tag discards it.
     */
    private static TaggedLogger instance;

    /**
     * Alternating between two tags builds a new logger on every switch, and earlier references
     * keep their own tag.
     */
    public static TaggedLogger forTag(String tag) {
        if (instance == null || !instance.tag.equals(tag)) {
            instance = new TaggedLogger(tag);
        }
        return instance;
    }

    public static TaggedLogger getDefault() {
        if (instance == null || !instance.tag.equals(TaggedLogger.decodeString(""))) {
            instance = new TaggedLogger(TaggedLogger.decodeString(""));
        }
        return instance;
    }

    public void debug(String format, Object... args) {
    }

    /**
     * isEvent does not affect output; String.format throws if the arguments do not fit the format.
     */
    public void info(boolean isEvent, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public void warn(String format, Object... args) {
    }

    public void error(Throwable e, String format, Object... args) {
    }

    public void logError(boolean isEvent, Throwable e, String format, Object... args) {
        Log.e(tag, String.format(format, args), e);
    }

    public void logThrowable(Throwable e) {
    }

    /**
     * Returns a flat Gson object whose keys are sorted. Failures partway through are swallowed, so
     * a partial result is returned rather than an exception.
     */
    public static JsonObject flatten(JSONObject jsonObject, boolean isSdkEvent) {
        JSONObject flat = new JSONObject();
        try {
            flattenInto(jsonObject, flat, TaggedLogger.decodeString(""), isSdkEvent);
        } catch (Exception ignored) {
        }
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keyIterator = flat.keys();
        while (keyIterator.hasNext()) {
            String combinedKey = keyIterator.next();
            try {
                Object value = flat.get(combinedKey);
                map.put(combinedKey, value);
            } catch (Exception ignored) {
            }
        }
        // TreeMap orders keys as Strings, so "c10" sorts before "c2".
        Map<String, Object> sortedMap = new TreeMap<>(map);
        JsonObject output = new JsonObject();
        Iterator entryIterator = sortedMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            try {
                Map.Entry<String, Object> entry = (Map.Entry) entryIterator.next();
                // Each value is converted through Gson reflection; an entry that fails to convert
                // is skipped.
                output.add(entry.getKey(), new Gson().toJsonTree(entry.getValue()));
            } catch (Exception ignored) {
            }
        }
        return output;
    }

    /**
     * Walks jsonObject and writes each leaf into outputMap under a path key. Example with
     * separator S: {"a":{"b":1},"c":[5,{"d":2}]} yields "aSb", "c0" and "c1Sd". Colliding paths,
     * such as key "a1" and index 1 of array "a", overwrite each other.
     */
    private static void flattenInto(JSONObject jsonObject, JSONObject outputMap, String currentKey,
            boolean isSdkEvent) throws JSONException {
        Iterator i = jsonObject.keys();
        while (i.hasNext()) {
            String nextKey = (String) i.next();
            Object nextVal = jsonObject.get(nextKey);
            if (nextVal instanceof JSONObject) {
                // Nested objects extend the prefix with their key and the separator before
                // recursing.
                flattenInto((JSONObject) nextVal, outputMap, currentKey + nextKey + TaggedLogger.decodeString(""),
                        isSdkEvent);
            } else if (nextVal instanceof JSONArray) {
                JSONArray array = (JSONArray) nextVal;
                for (int j = 0; j < array.length(); ++j) {
                    if (array.get(j) instanceof JSONObject) {
                        // Object elements of an array get key, index and separator as their
                        // prefix.
                        flattenInto((JSONObject) array.get(j), outputMap,
                                currentKey + nextKey + j + TaggedLogger.decodeString(""),
                                isSdkEvent);
                    } else {
                        Object val = array.get(j);
                        try {
                            // Only string elements of SDK events are stripped; other leaf types
                            // pass through unchanged.
                            if (isSdkEvent && array.get(j) instanceof String) {
                                val = stripNonAscii(val.toString());
                            }
                        } catch (Throwable ignore) {
                        }
                        outputMap.put(currentKey + nextKey + j, val);
                    }
                }
            } else {
                try {
                    if (isSdkEvent && nextVal instanceof String)
                        nextVal = stripNonAscii(nextVal.toString());
                } catch (Throwable ignore) {
                }
                // Scalar leaves are stored under prefix plus key, with no separator after it.
                outputMap.put(currentKey + nextKey, nextVal);
            }
        }
    }

    /**
     * Keeps only characters that are letters or digits in the Basic Latin block, e.g. "Café-1"
     * becomes "Caf1".
     */
    private static String stripNonAscii(String inputStr) {
        StringBuilder sb = new StringBuilder();
        for (char c : inputStr.toCharArray()) {
            if (Character.isLetterOrDigit(c) && Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN)
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Decodes an obfuscated string by XOR-ing each char with a 16-bit LFSR keystream.
     */
    public static String decodeString(String str) {
        // Same LFSR as the other decodeString, but from a different seed: the first step gives
        // feedback 1 and state 0xF7B4.
        int key = 0xef69;
        StringBuilder sb=new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char bit = (char) ((key ^ key >> 2 ^ key >> 3 ^ key >> 5) & 1);
            key = (char) (key >> 1 | bit << 15);
            char raw1 = str.charAt(i);
            sb.append((char) (raw1 ^ key));
        }
        return sb.toString();
    }

}

/*
 * Static helpers that turn nested maps and lists into one bracketed text form, read Android
 * System, Global and Secure settings as strings, check whether a package is installed, and build a
 * time-based token and random numbers of a chosen parity. serializeMap and serializeList call each
 * other to handle nesting. Every fixed text piece, including the fallback returned by the settings
 * readers, comes from decodeString. Each settings reader catches any Throwable, passes it to the
 * caller's onException hook and returns the fallback instead of rethrowing.
 */
package com.calveria.android.internal

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Base64
import androidx.annotation.RequiresApi
import kotlin.random.Random

class SettingsUtils {

    @JvmField
    var autoBlock = false
    @JvmField
    var callback = false
    @JvmField
    var mismatchFpSettingVersion = true
    @JvmField
    var featureVersion = 2020000L
    @JvmField
    var autoCaptcha = false

    companion object {
        @JvmStatic
        fun serializeMap(map: Map<String, Any?>): String {
            val sb = StringBuilder()
            sb.append(decodeString(""))
            // For each entry, the key is placed between two decoded strings and the value is
            // written by its type: Booleans as bare text, and lists and maps recursively. Anything
            // else, null included (written as "null"), goes after a decoded prefix and is closed
            // with a double quote.
            map.entries.forEach { entry ->
                val key = entry.key
                val value = entry.value
                sb.append("${decodeString("")}${key}${decodeString("")}")
                when (value) {
                    is Boolean -> sb.append(value.toString())
                    is List<*> -> sb.append(serializeList(value as List<Any>))
                    is Map<*, *> -> sb.append(serializeMap(value as Map<String, Any>))
                    else -> sb.append("${decodeString("")}${value}\"")
                }
                // The separator follows every entry, including the last one, and one character is
                // trimmed after the loop.
                sb.append(decodeString(""))
            }
            // Drop the trailing separator
            if (sb.length > 1) sb.deleteCharAt(sb.length - 1)
            sb.append(decodeString(""))
            return sb.toString()
        }

        @JvmStatic
        fun serializeList(list: List<Any>): String {
            val sb = StringBuilder()
            sb.append(decodeString(""))
            // Unlike serializeMap, this adds separators only between items, so nothing needs
            // trimming afterwards.
            list.forEachIndexed { i, item ->
                when (item) {
                    is Boolean -> sb.append(item.toString())
                    is Map<*, *> -> sb.append(serializeMap(item as Map<String, Any>))
                    is List<*> -> sb.append(serializeList(item as List<Any>))
                    else -> sb.append("${decodeString("")}${item}\"")
                }
                // For three items, separators follow indexes 0 and 1 only.
                if (i != list.size - 1) sb.append(decodeString(""))
            }
            sb.append(decodeString(""))
            return sb.toString()
        }

        @JvmStatic
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            return try {
                // Flags 0 asks for no extra package details. An unknown package throws
                // NameNotFoundException, which gives false, while any other exception propagates.
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        @JvmStatic
        fun getSystemSetting(context: Context, name: String, onException: (Throwable) -> Unit): String {
            return try {
                // An unset setting returns null, which becomes the decoded fallback. Failures
                // reach the caller only through onException.
                Settings.System.getString(context.contentResolver, name) ?: decodeString("")
            } catch (e: Throwable) {
                onException(e)
                decodeString("")
            }
        }

        @JvmStatic
        fun getSystemSettingInt(context: Context, name: String, onException: (Throwable) -> Unit): String {
            return try {
                // getInt throws SettingNotFoundException when the setting is missing or not an
                // integer. That goes to onException, and a successful read returns decimal text.
                Settings.System.getInt(context.contentResolver, name).toString()
            } catch (e: Throwable) {
                onException(e)
                decodeString("")
            }
        }

        /**
         * Settings.Global exists only from API 17, and the annotation lets lint enforce that at
         * call sites.
         */
        @RequiresApi(17)
        @JvmStatic
        fun getGlobalSetting(context: Context, name: String, onException: (Throwable) -> Unit): String {
            return try {
                Settings.Global.getString(context.contentResolver, name) ?: decodeString("")
            } catch (e: Throwable) {
                onException(e)
                decodeString("")
            }
        }

        @RequiresApi(17)
        @JvmStatic
        fun getGlobalSettingInt(context: Context, name: String, onException: (Throwable) -> Unit): String {
            return try {
                Settings.Global.getInt(context.contentResolver, name).toString()
            } catch (e: Throwable) {
                onException(e)
                decodeString("")
            }
        }

        @JvmStatic
        fun getSecureSetting(context: Context, name: String, onException: (Throwable) -> Unit): String {
            return try {
                Settings.Secure.getString(context.contentResolver, name) ?: decodeString("")
            } catch (e: Throwable) {
                onException(e)
                decodeString("")
            }
        }

        @JvmStatic
        fun getSecureSettingInt(context: Context, name: String, onException: (Throwable) -> Unit): String {
            return try {
                Settings.Secure.getInt(context.contentResolver, name).toString()
            } catch (e: Throwable) {
                onException(e)
                decodeString("")
            }
        }

        @JvmStatic
        fun generateTimeToken(): String {
            val ts = System.currentTimeMillis().toString()
            val b64 = base64Encode(ts)
            val filtered = b64.filter { it != '=' }
            // Base64.DEFAULT ends its output with a newline, so the dropped last character is that
            // newline. For a 13-digit timestamp, 13 bytes encode to 20 characters ending in two
            // '=', plus the newline. That is 19 after filtering, and the result has 18.
            return if (filtered.length > 5) {
                // Move the three characters before the last one to the front and drop the last one
                filtered.substring(filtered.length - 4, filtered.length - 1) + filtered.substring(0, filtered.length - 4)
            } else {
                filtered
            }
        }

        @JvmStatic
        fun base64Encode(input: String): String {
            // encodeToByteArray uses UTF-8, and DEFAULT wraps lines at 76 characters.
            return android.util.Base64.encodeToString(input.encodeToByteArray(), Base64.DEFAULT)
        }

        // Prefix of a collector's entry in the error lists: its tag and a separator
        @JvmStatic
        fun formatTag(tag: String): String = "$tag: "

        // Random value in [-256, 256], adjusted to be even or odd as requested
        @JvmStatic
        fun randomNumberString(even: Boolean): String {
            // nextInt(513) yields 0..512, so n starts in -256..256. Adding 1 can push it to 257,
            // for example 256 with an odd result requested.
            var n = Random.nextInt(513) - 256
            // For a negative odd n, n % 2 is -1, not 0, so it correctly takes the odd branch. For
            // example, -3 with even requested becomes -2.
            if (n % 2 == 0) {
                if (!even) n += 1
            } else if (even) {
                n += 1
            }
            return n.toString()
        }

        // Strings are stored with every character XOR-ed with a fixed key
        @JvmStatic
        fun decodeString(encoded: String): String {
            val sb = StringBuilder()
            for (ch in encoded) {
                // XOR with the same constant undoes itself, so applying this twice returns the
                // input. Both values fit in 16 bits, so toChar loses nothing.
                sb.append((ch.code xor 15526).toChar())
            }
            return sb.toString()
        }
    }
}

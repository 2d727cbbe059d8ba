/*
 * Checks a fixed table of file paths and, when its library is loaded, a native probe, then reports
 * what it found as one encoded string. The collected values go into a list, and an empty list gets
 * a single default entry. The list is wrapped in a one-key map and encoded by MapEncoder, with the
 * map's toString as a fallback. The class exposes this through one CollectionTask whose block
 * calls collectReport each time it runs.
 */
package com.calveria.android.context

import com.calveria.android.error.ErrorData
import com.calveria.android.internal.MapEncoder
import com.calveria.android.internal.NativeLibLoader
import com.calveria.android.internal.NativeUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Reports the values of those probe paths that exist on the device, plus the
 * native check's result when the native library is loaded, or a single default
 * entry when nothing is found.
 */
internal class RootProbeCollector(
    errorData: ErrorData,
    private val nativeUtils: NativeUtils,
) : Logger(errorData) {
    companion object {
        private val tag: String = RootProbeCollector::class.java.simpleName

        // Decodes an obfuscated literal by XOR with a 16-bit LFSR keystream.
        @JvmStatic
        fun decode(s: String): String {
            var key = 0xD561
            val builder = StringBuilder()
            for (c in s) {
                // Feedback bit is the XOR of key bits 0, 2, 3 and 5; for the seed 0xD561 these are
                // 1, 0, 0 and 1, giving 0.
                val bit = (key xor (key shr 2) xor (key shr 3) xor (key shr 5)) and 1
                // Shifts right and puts the feedback bit in bit 15, so the seed becomes 0x6AB0;
                // the mask keeps the key within 0..0xFFFF.
                key = ((key shr 1) or (bit shl 15)) and 0xFFFF
                // Each char is XORed with the updated key, so running the result through decode
                // again returns the input.
                builder.append((c.code xor key).toChar())
            }
            return builder.toString()
        }
    }

    /* Maps each probed file path to the value reported when that path exists. */
    private val probePaths: Map<String, String> = mapOf(
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
        decode("") to decode(""),
    )

    /**
     * The getter builds a new list on every read; the task's block runs collectReport afresh each
     * time the block is called.
     */
    override val tasks: List<CollectionTask>
        get() = listOf(
            CollectionTask(
                key = tag to decode(""),
                block = { ConcurrentHashMap<String, Any>().apply { put("", collectReport()) } },
            )
        )

    private fun collectReport(): String {
        val detected = mutableListOf<String>()
        // mapOf keeps declaration order, so the values found are listed in the table's order.
        probePaths.forEach { (path, type) -> if (File(path).exists()) detected.add(type) }
        // The nativeUtils call runs only after NativeLibLoader reports the library as loaded, and
        // an empty probe result is dropped.
        if (NativeLibLoader.isLoaded()) {
            val probe = nativeUtils.m3kt()
            if (probe.isNotEmpty()) detected.add(probe)
        }
        // This keeps the reported list from ever being empty.
        if (detected.isEmpty()) detected.add(MapEncoder.defaultEntry())
        val report = mapOf(decode("") to detected)
        // Catching Throwable means any failure in encoding is logged and the report's plain
        // toString is returned instead.
        return try { MapEncoder.encode(report) }
        catch (t: Throwable) { log(decode("")); report.toString() }
    }

}

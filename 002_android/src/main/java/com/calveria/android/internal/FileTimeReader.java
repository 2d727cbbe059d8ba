/*
 * Reads and caches the last-modified, last-access and creation times of two files, each divided by
 * a fixed divisor. All six getters share static fields and the timesLoaded flag. A getter calls
 * loadFileTimes while the flag is false, and once it is set, the getters return the cached values.
 * loadFileTimes gets its paths from decode, which rewrites each character with a value tied to its
 * index. All state is static, so every caller sees the same values.
 */
package com.calveria.android.internal;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;

public final class FileTimeReader {
    /**
     * Each entry is XORed with a literal to give the loop bounds, array size, indices, API level
     * and divisor used below, so changing one entry changes every place that uses it.
     */
    private static long[] masks = {1417505038L, 236059162L, 1962347123L, 1172282830L, 1649952463L, 1007342137L, 113516158L};
    @NotNull
    public static final FileTimeReader INSTANCE = new FileTimeReader();
    private static boolean timesLoaded = false;
    /**
     * These fields stay 0 for a file that is missing or whose attributes cannot be read, so a 0
     * cannot be told apart from a real zero timestamp.
     */
    private static long firstModifiedTime = 0;
    private static long firstAccessTime = 0;
    private static long firstCreationTime = 0;
    private static long secondModifiedTime = 0;
    private static long secondAccessTime = 0;
    private static long secondCreationTime = 0;

    // Decodes an obfuscated string by XOR with a fixed key and the character index.
    public static String decode(String encoded) {
        StringBuilder result = new StringBuilder();
        // The step adds a mask-derived constant, then subtracts and re-adds the same bracketed
        // term, which leaves the index advanced by that constant alone.
        for (int i = (int) masks[1] ^ 0xe11fa1a; i < encoded.length(); i = i + ((int) masks[2] ^ 0x74f70a72)
                - (i + ((int) masks[2] ^ 0x74f70a72) + ((int) masks[2] ^ 0x74f70a72) + (~i | ~((int) masks[2] ^ 0x74f70a72)))
                + (i + ((int) masks[2] ^ 0x74f70a72) + ((int) masks[2] ^ 0x74f70a72) + (~i | ~((int) masks[2] ^ 0x74f70a72)))) {
            char ch = encoded.charAt(i);
            // Each character is combined with mask-derived values and then XORed with the index
            // modulo another mask value. One character is produced per input character, so the
            // output has the same length as the input.
            result.append((char) (ch + ((int) masks[5] ^ 0x3c0a31d0) + ((int) masks[2] ^ 0x74f70a72)
                    + (~ch | ~((int) masks[5] ^ 0x3c0a31d0)) - (ch + ((int) masks[5] ^ 0x3c0a31d0) - (ch
                    + ((int) masks[5] ^ 0x3c0a31d0) + ((int) masks[2] ^ 0x74f70a72) + (~ch | ~((int) masks[5] ^ 0x3c0a31d0))))
                    ^ i % ((int) masks[6] ^ 0x6c4e181)));
        }
        return result.toString();
    }

    private FileTimeReader() {
    }

    // Reads the timestamps (in seconds) of two files; older API levels only offer the last-modified time.
    private static void loadFileTimes() {
        String firstPath = decode("");
        String secondPath = decode("");
        // The array size and the two slot indices all come from masks, and the while loop below
        // walks the same bound.
        String[] paths = new String[(int) masks[0] ^ 0x547d690c];
        paths[(int) masks[1] ^ 0xe11fa1a] = firstPath;
        paths[(int) masks[2] ^ 0x74f70a72] = secondPath;
        int i = (int) masks[1] ^ 0xe11fa1a;
        while (i < ((int) masks[0] ^ 0x547d690c)) {
            String filePath = paths[i];
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    // On newer API levels java.nio gives three distinct times. Otherwise
                    // File.lastModified is the only time available, and it fills all three fields
                    // of that file.
                    if (Build.VERSION.SDK_INT >= ((int) masks[3] ^ 0x45df9dd4)) {
                        Path path = Paths.get(filePath, new String[(int) masks[1] ^ 0xe11fa1a]);
                        BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class, new LinkOption[(int) masks[1] ^ 0xe11fa1a]);
                        // Index 0 writes the first* fields and every other index writes the
                        // second* fields.
                        if (i == 0) {
                            firstModifiedTime = attrs.lastModifiedTime().toMillis() / (masks[4] ^ 0x62584527L);
                            firstAccessTime = attrs.lastAccessTime().toMillis() / (masks[4] ^ 0x62584527L);
                            firstCreationTime = attrs.creationTime().toMillis() / (masks[4] ^ 0x62584527L);
                        } else {
                            secondModifiedTime = attrs.lastModifiedTime().toMillis() / (masks[4] ^ 0x62584527L);
                            secondAccessTime = attrs.lastAccessTime().toMillis() / (masks[4] ^ 0x62584527L);
                            secondCreationTime = attrs.creationTime().toMillis() / (masks[4] ^ 0x62584527L);
                        }
                    } else {
                        long lastModified = file.lastModified() / (masks[4] ^ 0x62584527L);
                        if (i == 0) {
                            firstModifiedTime = lastModified;
                            firstAccessTime = lastModified;
                            firstCreationTime = lastModified;
                        } else {
                            secondModifiedTime = lastModified;
                            secondAccessTime = lastModified;
                            secondCreationTime = lastModified;
                        }
                    }
                }
            } catch (Exception e) {
            }
            i = i + ((int) masks[2] ^ 0x74f70a72)
                    - (i + ((int) masks[2] ^ 0x74f70a72) + ((int) masks[2] ^ 0x74f70a72) + (~i | ~((int) masks[2] ^ 0x74f70a72)))
                    + (i + ((int) masks[2] ^ 0x74f70a72) + ((int) masks[2] ^ 0x74f70a72) + (~i | ~((int) masks[2] ^ 0x74f70a72)));
        }
        // The flag is set from a fixed mask expression rather than from whether either file was
        // found. Missing files therefore do not force a reread on every getter call.
        timesLoaded = (((int) masks[2] ^ 0x74f70a72) & 1) != 0;
    }

    /**
     * This getter and the five below it share the same lazy-load check, so whichever one runs
     * first triggers the read for all six values.
     */
    public final long getFirstModifiedTime() {
        if (!timesLoaded) {
            loadFileTimes();
        }
        return firstModifiedTime;
    }

    public final long getFirstAccessTime() {
        if (!timesLoaded) {
            loadFileTimes();
        }
        return firstAccessTime;
    }

    public final long getFirstCreationTime() {
        if (!timesLoaded) {
            loadFileTimes();
        }
        return firstCreationTime;
    }

    public final long getSecondModifiedTime() {
        if (!timesLoaded) {
            loadFileTimes();
        }
        return secondModifiedTime;
    }

    public final long getSecondAccessTime() {
        if (!timesLoaded) {
            loadFileTimes();
        }
        return secondAccessTime;
    }

    public final long getSecondCreationTime() {
        if (!timesLoaded) {
            loadFileTimes();
        }
        return secondCreationTime;
    }
}

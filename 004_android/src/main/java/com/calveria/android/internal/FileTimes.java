/*
 * Caches the modified, accessed and created times of two files in static fields, filled lazily by
 * the first getter call that finds the cache not yet marked initialized. loadTimes decodes the two
 * paths, reads each existing file's times and divides the millisecond values by a derived divisor
 * before storing them. On newer SDK levels all three times come from java.nio BasicFileAttributes;
 * on older ones the single File.lastModified value fills all three fields. Each getter triggers
 * the load itself, so any of them may be called first.
 */
package com.calveria.android.internal;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;

public final class FileTimes{

    @NotNull
    public static final FileTimes INSTANCE = new FileTimes();

    /**
     * These six fields start at zero and keep their value when a file is missing or reading it
     * throws, so a zero result means no time was read for that field.
     */
    private static long fileOneModified = 0;
    private static long fileOneAccessed = 0;
    private static long fileOneCreated = 0;
    private static long fileTwoModified = 0;
    private static long fileTwoAccessed = 0;
    private static long fileTwoCreated = 0;
    /**
     * Checked by every getter; loadTimes sets it at the end from a derived expression, not from
     * whether any read succeeded.
     */
    private static boolean initialized = false;

    private static long[] keys = new long[] {0x0AFA5055, 0x3859E561, 0x33342D1C, 0x2BD70CAC, 0x1B4201C7, 0x244C6795, 0x7731B7CA, 0x18251DA2};

    // Reads the modification, access and creation times (in seconds) of two files
    private static void loadTimes(){
        String file1 = decode("");
        String file2 = decode("");

        // The array size doubles as the loop bound; the two slots hold the decoded paths in the
        // order the loop visits them.
        String[] files = new String[(int) keys[0] ^ 0xAFA5057];
        files[(int) keys[1] ^ 0x3859E561] = file1;
        files[(int) keys[2] ^ 0x33342D1D] = file2;

        // The step reduces to i plus one derived constant, because the long bracketed term is
        // subtracted and then added back unchanged.
        for(int i = (int) keys[1] ^ 0x3859E561; i < ((int) keys[0] ^ 0xAFA5057); i = i + ((int) keys[2] ^ 0x33342D1D) - (i + ((int) keys[2] ^ 0x33342D1D) + ((int) keys[2] ^ 0x33342D1D) + (~i | ~((int) keys[2] ^ 0x33342D1D))) + (i + ((int) keys[2] ^ 0x33342D1D) + ((int) keys[2] ^ 0x33342D1D) + (~i | ~((int) keys[2] ^ 0x33342D1D)))) {
            String checkFile = files[i];
            try {
                File f = new File(checkFile);
                // A missing file is skipped, leaving that file's three fields at their earlier
                // values.
                if(!f.exists()) {
                    continue;
                }
                // Files and BasicFileAttributes need a newer API level; older devices fall back to
                // java.io.File, which exposes only the modification time.
                if(Build.VERSION.SDK_INT >= ((int) keys[3] ^ 0x2BD70CB6)){
                    BasicFileAttributes basicFileAttributes = Files.readAttributes(
                            Paths.get(checkFile, new String[((int) keys[1] ^ 0x3859E561)]),
                            BasicFileAttributes.class,
                            new LinkOption[(int) keys[1] ^ 0x3859E561]
                    );
                    // Index zero fills the first file's fields; any other index fills the second
                    // file's.
                    if(i == 0) {
                        fileOneModified = basicFileAttributes.lastModifiedTime().toMillis() / (keys[4] ^ 0x1B42022F);
                        fileOneAccessed = basicFileAttributes.lastAccessTime().toMillis() / (keys[4] ^ 0x1B42022F);
                        fileOneCreated = basicFileAttributes.creationTime().toMillis() / (keys[4] ^ 0x1B42022F);
                        continue;
                    }else{
                        fileTwoModified = basicFileAttributes.lastModifiedTime().toMillis() / (keys[4] ^ 0x1B42022F);
                        fileTwoAccessed = basicFileAttributes.lastAccessTime().toMillis() / (keys[4] ^ 0x1B42022F);
                        fileTwoCreated = basicFileAttributes.creationTime().toMillis() / (keys[4] ^ 0x1B42022F);
                        continue;
                    }
                }else {
                    // java.io.File offers no access or creation time, so the one modification time
                    // is copied into all three fields.
                    long fileModTime = f.lastModified() / (keys[4] ^ 0x1B42022F);
                    if(i == 0) {
                        fileOneModified = fileModTime;
                        fileOneAccessed = fileModTime;
                        fileOneCreated = fileModTime;
                        continue;
                    }else{
                        fileTwoModified = fileModTime;
                        fileTwoAccessed = fileModTime;
                        fileTwoCreated = fileModTime;
                        continue;
                    }
                }
            } catch (Exception e) {
                // Any error, such as an IOException from readAttributes or a SecurityException,
                // skips only this file and the loop moves on.
                continue;
            }
        }
        initialized = (((int) keys[2] ^ 0x33342D1D) & 0x1) != 0;
    }

    /**
     * While initialized is set, this and the other getters return the cached value without
     * touching the file system, so later changes to the files are not seen.
     */
    public final long getFileOneModified() {
        if(!initialized){
            loadTimes();
        }
        return fileOneModified;
    }

    public final long getFileOneAccessed() {
        if(!initialized){
            loadTimes();
        }
        return fileOneAccessed;
    }

    public final long getFileOneCreated() {
        if(!initialized){
            loadTimes();
        }
        return fileOneCreated;
    }

    public final long getFileTwoModified() {
        if(!initialized){
            loadTimes();
        }
        return fileTwoModified;
    }

    public final long getFileTwoAccessed() {
        if(!initialized){
            loadTimes();
        }
        return fileTwoAccessed;
    }

    public final long getFileTwoCreated() {
        if(!initialized){
            loadTimes();
        }
        return fileTwoCreated;
    }

    // XOR-decodes an obfuscated string with a shift-register keystream
    public static String decode(String data) {
        // Seeds the keystream state, which the char cast below keeps within 16 bits each round.
        int keyhsh = (int) keys[5] ^ 0x244CD58A;
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = (int) keys[1] ^ 0x3859E561; i < data.length(); i = i + ((int) keys[2] ^ 0x33342D1D) - (i + ((int) keys[2] ^ 0x33342D1D) + ((int) keys[2] ^ 0x33342D1D) + (~i | ~((int) keys[2] ^ 0x33342D1D))) + (i + ((int) keys[2] ^ 0x33342D1D) + ((int) keys[2] ^ 0x33342D1D) + (~i | ~((int) keys[2] ^ 0x33342D1D)))) {
            // Folds four shifted copies of the state into a single feedback bit.
            int bit = (keyhsh >> ((int) keys[1] ^ 0x3859E561) ^ (keyhsh >> ((int) keys[0] ^ 0xAFA5057)) ^ (keyhsh >> ((int) keys[6] ^ 0x7731B7C9)) ^ (keyhsh >> 0x5)) & ((int) keys[2] ^ 0x33342D1D);
            // Shifts the state right and inserts the feedback bit at a high position; the char
            // cast drops anything above 16 bits.
            keyhsh = (char) ((char) bit << ((int) keys[7] ^ 0x18251DAD) | (keyhsh >> ((int) keys[2] ^ 0x33342D1D)));
            char c = data.charAt(i);
            // Mixes the input char with the freshly advanced state; since the state changes before
            // every char, equal input chars at different positions give different output.
            stringBuilder.append((char) (c + keyhsh + ((int) keys[2] ^ 0x33342D1D) + (~c | ~keyhsh) - (c + keyhsh - (c + keyhsh + ((int) keys[2] ^ 0x33342D1D) + (~c | ~keyhsh)))));
        }

        return stringBuilder.toString();
    }
}

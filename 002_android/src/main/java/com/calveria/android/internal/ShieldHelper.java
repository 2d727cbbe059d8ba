/*
 * Static helpers for an Android SDK: permission and system-service queries, probes for Google Play
 * services and for classes, captcha bitmaps drawn over random noise, hex encoding, capture of a
 * shell command's output, shared-preferences access and a string chosen per environment. Nearly
 * every string constant is passed through unscramble first, which XORs each character with a fixed
 * key. registerPool and registerBackgroundPool each build a NamedThreadPool and file it under a
 * channel key. Each pool's NamedThreadFactory names its threads with a prefix and a counter. Every
 * thread it makes is a PriorityThread, which runs at background priority.
 */
package com.calveria.android.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calveria.android.CheckResult;
import com.calveria.android.Environment;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShieldHelper {

    /**
     * checkCallingOrSelfPermission also passes when the process calling in over IPC holds the
     * permission, whereas checkSelfPermission below checks only this app's own grant.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True for null, for empty and for whitespace-only text. For example, "  " trims to length 0.
     */
    public static boolean isBlank(CharSequence s) {
        return TextUtils.isEmpty(s) || TextUtils.getTrimmedLength(s) == 0;
    }


    /**
     * The cast is unchecked and its target type comes from the caller, so a type mismatch surfaces
     * as a ClassCastException at the caller's assignment, not here.
     */
    public static <T> T getService(Context context, String s) {
        return (T) context.getSystemService(s);
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Loads the class by name, finds a declared method taking one String and calls it statically
     * with a null receiver. Any failure, such as a missing class, a missing method or a non-String
     * return, yields the fallback string instead of throwing.
     */
    @SuppressLint("PrivateApi")
    public static String invokeStaticString(String className, String arg) {
        try {
            Method m = Class.forName(className).getDeclaredMethod(unscramble(""), String.class);
            return (String) m.invoke(null, arg);
        } catch (Exception e) {
            return unscramble("");
        }

    }

    /**
     * File names joined to a directory prefix in createTextCaptcha, where one is picked at random
     * for each character.
     */
    private final static String[] fontFiles = {
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble("")
    };

    /**
     * Each character gets its own random colour, font, size and vertical jitter, and is placed 24
     * px after the previous one starting at x=30. For the six characters from randomString, the
     * last lands at x = 30 + 5*24 = 150, inside the 200 px width.
     */
    public static Bitmap createTextCaptcha(String captchaString) {
        Bitmap bitmap = createNoiseBitmap();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, null);

        Paint paint = new Paint();
        for (int i = 0; i < captchaString.toCharArray().length; i++) {
            char x = captchaString.toCharArray()[i];

            paint.setColor(colors[new Random().nextInt(colors.length)]);
            try {
                // If the font file cannot be loaded, the exception is swallowed and the paint
                // keeps its previous typeface, which is the default one for the first character.
                Typeface tf = Typeface.createFromFile(unscramble("") + fontFiles[new Random().nextInt(fontFiles.length)]);
                paint.setTypeface(tf);
            } catch (Exception ignored) {
            }
            // nextInt(8) yields 0..7, so text sizes range from 24 to 31.
            paint.setTextSize(new Random().nextInt(8) + 24);

            // nextInt(10) - 5 yields -5..4, so the baseline falls between 45 and 54.
            canvas.drawText(String.valueOf(x), 30 + i * 24,
                    50 + new Random().nextInt(10) - 5,
                    paint);
        }

        return bitmap;
    }

    /**
     * Draws a, a fixed separator, b and a fixed trailing string as one black 24 px line at (30,
     * 50) over the noise background.
     */
    public static Bitmap createNumberCaptcha(int a, int b) {
        Bitmap bitmap = createNoiseBitmap();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, null);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24f);

        canvas.drawText(a + unscramble("") + b + unscramble(""),
                30, 50,
                paint);
        return bitmap;
    }

    /**
     * Builds a 200x120 grey bitmap and brightens random pixels. nextInt(101) >= 60 accepts 41 of
     * 101 values, about 40% of pixels. Because each chosen pixel is ORed with a grey of 0..254,
     * bits can only be set, so pixels get lighter or stay the same and alpha stays opaque.
     */
    private static Bitmap createNoiseBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        // Get the image's width and height
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Get the original image's pixel information
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Processing each pixel randomly
        Random random = new Random();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Generate a random number for each pixel and decide whether to process it
                if (random.nextInt(101) >= 60) {
                    int index = y * width + x;
                    int gray = random.nextInt(255);
                    pixels[index] |= Color.rgb(gray, gray, gray);
                }
            }
        }

        // Generate a new bitmap based on the processed pixel information
        bitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        return bitmap;
    }

    /**
     * Opaque ARGB colours, with alpha 0xFF, for the per-character text in createTextCaptcha.
     */
    private static final int[] colors = {
            0xFFFFFF00,
            0xFFFF0000,
            0xFF00FFFF,
            0xFF0000FF,
            0xFF00FF00,
            0xFF000000
    };

    /**
     * Picks six characters from indexes 0..35 of the unscrambled source string, so that string
     * must hold at least 36 characters or charAt throws.
     */
    public static String randomString() {
        StringBuilder captchaBuilder = new StringBuilder(6);
        for (int i = 0; i < 6; i++) {
            captchaBuilder.append(unscramble("").charAt(new Random().nextInt(36)));
        }
        return captchaBuilder.toString();
    }

    /**
     * Splits the text by a pattern and returns the first piece that matches the regex in full,
     * since String.matches needs the whole piece to match. The result is null for null or empty
     * input, or when no piece matches.
     */
    public static String firstSingleMatch(String text) {
        if (text == null || text.isEmpty()) return null;
        int count = 0;
        String result = null;
        for (String t : text.split(unscramble(""))) {
            if (t.matches(unscramble(""))) {
                count++;
                if (count == 1) {
                    result = t;
                }
            }
        }
        return result;
    }

    /**
     * Any exception while getting or querying the location service is reported as location being
     * disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(unscramble(""));
            return LocationManagerCompat.isLocationEnabled(locationManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both classes must load before Play services are queried. A missing class throws
     * ClassNotFoundException, which is caught and gives false.
     */
    public static boolean isPlayServicesReady(Context context) {
        try {
            Class.forName(unscramble(""));
            Class.forName(unscramble(""));
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int result = instance.isGooglePlayServicesAvailable(context);
            return result == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Like isPlayServicesReady, but probes only one class before querying availability.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        try {
            Class.forName(unscramble(""));
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int result = instance.isGooglePlayServicesAvailable(context);
            return result == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isClassPresent() {
        try {
            Class.forName(unscramble(""));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A result counts as valid only when it is non-null and its status is 0.
     */
    public static boolean isValid(CheckResult checkResult) {
        if (checkResult == null) {
            return false;
        } else {
            try {
                return checkResult.status == 0;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF stops sign
     * extension, so the byte -1 gives "FF" and 0x3F gives "3F". The output is always twice the
     * input length.
     */
    public static String toHex(byte[] bytes) {
        final char[] digits = {'0', '1', '2', '3', '4',
                '5', '6', '7',
                '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'};
        final char[] hexChars = new char[bytes.length << 1];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j << 1] = digits[v >>> 4];
            hexChars[(j << 1) + 1] = digits[v & 0x0f];
        }
        return new String(hexChars);
    }

    /**
     * The first registration for a channel creates its list, and later ones append to it. The map
     * keeps a reference to every pool registered here, since nothing in this class removes one.
     */
    public static NamedThreadPool registerPool(String channel, int poolSize, String threadNamePrefix) {
        NamedThreadPool pool = new NamedThreadPool(poolSize, threadNamePrefix);
        List<ExecutorService> pools = ShieldHelper.pools.get(channel);
        if (pools == null) {
            pools = new ArrayList<>();
            pools.add(pool);
            ShieldHelper.pools.put(channel, pools);
        } else {
            pools.add(pool);
        }
        return pool;
    }


    public static NamedThreadPool registerBackgroundPool(String channel, int poolSize, String threadNamePrefix) {
        NamedThreadPool pool = new NamedThreadPool(poolSize, threadNamePrefix);
        List<ExecutorService> pools = backgroundPools.get(channel);
        if (pools == null) {
            pools = new ArrayList<>();
            pools.add(pool);
            backgroundPools.put(channel, pools);
        } else {
            pools.add(pool);
        }
        return pool;
    }

    /**
     * Two separate registries from channel to pools, one for each register method.
     */
    private final static Map<String, List<ExecutorService>> pools = new ConcurrentHashMap<>();
    private final static Map<String, List<ExecutorService>> backgroundPools = new ConcurrentHashMap<>();

    public static final class NamedThreadPool extends ThreadPoolExecutor {

        /**
         * Core size is 1 when maximumPoolSize is below 2, otherwise 2. With an unbounded queue,
         * ThreadPoolExecutor adds threads beyond core size only when the queue refuses a task, so
         * at most the core count run. For example, poolSize 8 gives 2 threads. A maximumPoolSize
         * of 0 or less makes the superclass throw IllegalArgumentException, because the core size
         * of 1 then exceeds the maximum.
         */
        private NamedThreadPool(int maximumPoolSize, String threadNamePrefix) {
            super(maximumPoolSize < 2 ? 1 : 2, maximumPoolSize, 2, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory(threadNamePrefix));
        }
    }

    static final class NamedThreadFactory implements ThreadFactory {

        /**
         * Starts at 1, so threads are named prefix1, prefix2 and so on; getAndIncrement keeps
         * names unique across concurrent calls.
         */
        private final AtomicInteger mThreadNum = new AtomicInteger(1);

        private final String mPrefix;

        public NamedThreadFactory(String prefix) {
            mPrefix = prefix;
        }

        @Override
        public final Thread newThread(Runnable r) {
            return new PriorityThread(r, mPrefix + mThreadNum.getAndIncrement());
        }
    }


    static final class PriorityThread extends Thread {

        public PriorityThread(Runnable runnable, String threadName) {
            super(runnable, threadName);
        }

        @Override
        public final void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }

    /**
     * Reads the process's standard output in 1024-byte chunks until EOF and decodes each chunk
     * with the default charset. Standard error is not read. Any Throwable, including a failure to
     * start the process, returns the fallback string.
     */
    public static String execCommand(String[] command) {
        try {
            StringBuilder s = new StringBuilder();
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            byte[] bytes = new byte[1024];
            int read;
            while ((read = inputStream.read(bytes)) != -1) {
                s.append(new String(bytes, 0, read));
            }

            inputStream.close();
            return s.toString();
        } catch (Throwable e) {
            return unscramble("");
        }
    }

    /**
     * Falls back to MODE_NORMAL when the service is null or the lookup throws.
     */
    public static int getAudioMode(Context context) {
        int audioMode = AudioManager.MODE_NORMAL;
        try {
            AudioManager am = (AudioManager) context.getSystemService(unscramble(""));
            if (am != null) {
                audioMode = am.getMode();
            }
        } catch (Exception ignored) {
        }
        return audioMode;
    }

    /**
     * Calls invokeStaticString with a fixed class name, passing str as its argument.
     */
    public static String invokeStringMethod(String str) {
        return invokeStaticString(unscramble(""), str);
    }

    /**
     * The preferences file name is keyPrefix plus a fixed suffix, opened in private mode, so
     * callers with different prefixes get separate files.
     */
    public static SharedPreferences getPrefs(@NonNull Context context, @NonNull String keyPrefix) {
        return context.getSharedPreferences(keyPrefix + unscramble(""), Context.MODE_PRIVATE);
    }

    /**
     * Constants not listed keep the initial value. A null environment throws NullPointerException
     * at the switch.
     */
    public static String getEnvironmentString(Environment environment) {
        String value = unscramble("");
        switch (environment) {
            case UAT:
                value = unscramble("");
                break;
            case DAILY:
                value = unscramble("");
                break;
            case PROD:
                value = unscramble("");
                break;
            default:
                break;
        }
        return value;
    }

    // Each character is XOR-ed with a fixed key.
    public static String unscramble(String obfuscated) {
        // XOR is its own inverse, so running the output back through this method returns the
        // input. The output length always equals the input length.
        StringBuilder deobfuscated = new StringBuilder();
        for (int i = 0; i < obfuscated.length(); i++) {
            char original = (char) (obfuscated.charAt(i) ^ 1654);
            deobfuscated.append(original);
        }
        return deobfuscated.toString();
    }
}

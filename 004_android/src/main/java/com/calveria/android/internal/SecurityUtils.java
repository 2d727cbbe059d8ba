/*
 * Static helpers shared by the Android side of the library: permission and system-service lookups,
 * reflective string lookups, checks for Google Play services and location, captcha-style bitmaps
 * drawn over random grey noise, hex encoding, shell command capture, and low-priority thread pools
 * filed under a key. The class holds no instances; its only shared mutable state is the two
 * concurrent maps of registered executors, which the register methods add to and never clear.
 * String constants pass through decodeString, a per-character XOR, before use. Most lookups catch
 * failures and return false, zero or a decoded fallback rather than throwing.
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
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calveria.android.Environment;
import com.calveria.android.ShieldException;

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

public final class SecurityUtils {
    /**
     * Font file names; renderRandomText picks one at random for each character and puts another
     * decoded string in front of it before loading the file.
     */
    private static final String[] fontPaths = new String[]{
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString(""),
    };

    /**
     * Palette for renderRandomText; each glyph gets one of these six colours, picked uniformly.
     */
    private static final int[] colors = new int[]{
            Color.YELLOW,
            Color.RED,
            Color.CYAN,
            Color.BLUE,
            Color.GREEN,
            Color.BLACK,
    };

    /**
     * checkCallingOrSelfPermission passes if either the current IPC caller or this process holds
     * the permission, unlike hasSelfPermission, which checks only this app's own grant.
     */
    public static boolean hasPermission(Context context, @NonNull String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True for null, for empty text, or for text made only of characters that getTrimmedLength
     * drops (those at or below a space); "  \t" is blank, " a " is not.
     */
    public static boolean isBlank(@Nullable CharSequence string) {
        return TextUtils.isEmpty(string) || TextUtils.getTrimmedLength(string) == 0;
    }


    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the call
     * site, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Context context, String name) {
        return (T) context.getSystemService(name);
    }

    public static boolean hasSelfPermission(Context context, @NonNull String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Loads the named class and calls its static one-String method named by the decoded constant,
     * returning the result; a missing class or method, or any thrown exception, yields the decoded
     * fallback instead.
     */
    @SuppressLint({"PrivateApi"})
    public static String invokeStringMethod(String classname, String args) {
        try {
            Class<?> cls = Class.forName(classname);
            Method method = cls.getDeclaredMethod(decodeString(""), new Class[]{String.class});
            return (String) method.invoke((Object) null, new Object[]{args});
        } catch (Exception e) {
            return decodeString("");
        }
    }

    //region Random
    private static Bitmap createNoiseBitmap() {
        // A 200 by 120 ARGB bitmap filled with mid grey, which the noise pass lightens.
        Bitmap b = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff888888);
        int w = b.getWidth();
        int h = b.getHeight();
        int[] pix = new int[w * h];
        b.getPixels(pix, 0, w, 0, 0, w, h);
        Random r = new Random();

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // nextInt(101) gives 0..100 and values 60..100 pass, so about 41 of every 101
                // pixels get noise.
                if (r.nextInt(101) >= 60) {
                    int pos = (i * w) + j;
                    int shade = r.nextInt(255);
                    // OR-ing onto 0xff888888 can only set bits, so noise only lightens a pixel;
                    // shade 0x11 gives 0x99 per channel and shade 0x70 gives 0xF8.
                    pix[pos] |= Color.rgb(shade, shade, shade);
                }
            }
        }

        // The noisy pixels go into a fresh bitmap of the same size and config, and that bitmap is
        // the one returned.
        b = Bitmap.createBitmap(w, h, b.getConfig());
        b.setPixels(pix, 0, w, 0, 0, w, h);
        Canvas c = new Canvas(b);
        Bitmap fin = b;
        c.drawBitmap(fin, 0, 0, null);
        return b;
    }

    /**
     * Each character gets its own random colour, font, size and vertical jitter; glyphs step 24
     * pixels right from x = 30, so only the first eight start inside the 200-pixel width (the
     * eighth at x = 198). A null txt throws NullPointerException.
     */
    public static Bitmap renderRandomText(String txt) {
        Bitmap bitmap = createNoiseBitmap();
        Canvas canvas = new Canvas(bitmap);
        Bitmap fin = bitmap;
        canvas.drawBitmap(fin, 0, 0, null);

        Paint paint = new Paint();
        for (int i = 0; i < txt.toCharArray().length; i++) {
            char c = txt.toCharArray()[i];
            paint.setColor(colors[new Random().nextInt(colors.length)]);
            // If the font file fails to load, the paint keeps the previous character's typeface,
            // or the default for the first character.
            try {
                paint.setTypeface(Typeface.createFromFile(decodeString("") + fontPaths[new Random().nextInt(fontPaths.length)]));
            } catch (Exception e) {
                // keep the current typeface if the font file cannot be loaded
            }
            // nextInt(8) gives 0..7, so the text size is 24..31.
            paint.setTextSize(new Random().nextInt(8) + 24);
            // The baseline is 50 + (0..9) - 5, so it falls between 45 and 54.
            canvas.drawText(String.valueOf(c), 30 + (i * 24), 50 + new Random().nextInt(10) - 5, paint);
        }

        return bitmap;
    }

    public static Bitmap renderNumbers(int rnd1, int rnd2) {
        // Draws both numbers joined by decoded separators in black, size 24, at x 30 and baseline
        // 50, on fresh noise.
        Bitmap bitmap = createNoiseBitmap();
        Canvas canvas = new Canvas(bitmap);
        Bitmap fin = bitmap;
        canvas.drawBitmap(fin, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(0xff000000);
        paint.setTextSize(24);
        canvas.drawText(rnd1 + decodeString("") + rnd2 + decodeString(""), 30, 50, paint);

        return bitmap;
    }

    public static String randomString() {
        // Each of the six characters is picked from the first 36 characters of the decoded
        // alphabet string, so that string needs at least 36 characters or charAt throws.
        StringBuilder sb = new StringBuilder(6);
        for (int i = 0; i < 6; i++) {
            sb.append(decodeString("").charAt(new Random().nextInt(36)));
        }
        return sb.toString();
    }
    //endregion

    public static String firstMatchingToken(String s) {
        // Splits on one decoded regex and returns the first token that fully matches a second one,
        // since String.matches anchors the whole token. It returns null for null or empty input,
        // or when no token matches. The counter is 1 only at the first match, so later matches
        // leave data unchanged.
        if (s == null || s.isEmpty()) {
            return null;
        }

        int i = 0;
        String data = null;
        String[] tokens = s.split(decodeString(""));
        for (String item : tokens) {
            if (item.matches(decodeString(""))) {
                if (++i == 1) {
                    data = item;
                }
            }
        }
        return data;
    }

    public static boolean isLocationEnabled(Context context) {
        try {
            // The service is fetched by a decoded name and cast; any exception, including a failed
            // cast, reports location as off.
            LocationManager locationManager = (LocationManager) context.getSystemService(decodeString(""));
            return LocationManagerCompat.isLocationEnabled(locationManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both class lookups must succeed before Play services is asked; ClassNotFoundException is
     * caught, so true means both classes exist and the status is SUCCESS.
     */
    public static boolean isGmsAvailableStrict(Context context) {
        try {
            Class.forName(decodeString(""));
            Class.forName(decodeString(""));
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int status = api.isGooglePlayServicesAvailable(context);
            return status == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isGmsAvailable(Context context) {
        try {
            // Same as isGmsAvailableStrict, but only one class must be loadable.
            Class.forName(decodeString(""));
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int status = api.isGooglePlayServicesAvailable(context);
            return status == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isClassAvailable() {
        try {
            // Class.forName also initializes the class, so a failing static initializer also leads
            // to false.
            Class.forName(decodeString(""));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSuccess(ShieldException e) {
        // A null exception, or any code other than zero, gives false.
        if (e != null) {
            try {
                return e.code == 0;
            } catch (Exception e2) {
            }
        }
        return false;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first; & 255 removes sign extension,
     * so -1 gives "FF" and 10 gives "0A".
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexStr = new char[(bytes.length << 1)];
        for (int k = 0; k < bytes.length; k++) {
            int i = bytes[k] & 255;
            hexStr[k << 1] = hexChars[i >>> 4];
            hexStr[(k << 1) + 1] = hexChars[i & 15];
        }
        return new String(hexStr);
    }

    //region Thread Pools
    private static final Map<String, List<ExecutorService>> primaryExecutors = new ConcurrentHashMap<>();
    /**
     * Both maps file pools under the model argument; nothing here removes entries or shuts pools
     * down, so registered pools stay reachable.
     */
    private static final Map<String, List<ExecutorService>> secondaryExecutors = new ConcurrentHashMap<>();

    /**
     * Threads are PriorityThreads named as the prefix followed by a counter starting at 1, such as
     * "pool1", "pool2".
     */
    static final class NamedThreadFactory implements ThreadFactory {
        private String prefix;
        /**
         * Atomic so that concurrent newThread calls still get distinct numbers.
         */
        private final AtomicInteger threadCount;

        public NamedThreadFactory(String prefix) {
            this.threadCount = new AtomicInteger(1);
            this.prefix = decodeString("");
            this.prefix = prefix;
        }

        @Override
        public final Thread newThread(Runnable iRunnable) {
            return new PriorityThread(iRunnable, new StringBuilder().append(prefix).append(threadCount.getAndIncrement()).toString());
        }

        /**
         * Inside this class, unqualified decodeString calls resolve here rather than to the outer
         * method. It uses key 0x90c6 with the index taken modulo 4863; XOR undoes itself, so
         * applying it twice returns the input.
         */
        public static String decodeString(String token) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < token.length(); ++i) {
                char ch = token.charAt(i);
                sb.append((char) (ch ^ 0x90c6 ^ i % 4863));
            }
            return sb.toString();
        }
    }

    static final class PriorityThread extends Thread {
        public PriorityThread(Runnable iRunnable, String name) {
            super(iRunnable, name);
        }

        @Override
        public final void run() {
            // Set from inside the new thread because setThreadPriority with no thread id applies
            // to the calling thread; 10 is Android's background level.
            android.os.Process.setThreadPriority(10);
            super.run();
        }
    }

    public static final class ThreadPool extends ThreadPoolExecutor {
        private ThreadPool(int pcount, String name) {
            // Core size is 1 when pcount < 2, else 2, and pcount is the maximum. With an unbounded
            // queue, threads beyond core size are never created, and a pcount below 1 makes
            // ThreadPoolExecutor throw IllegalArgumentException.
            super((pcount < 2) ? 1 : 2, pcount, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
        }
    }

    /**
     * Every call builds a new pool and appends it under model, creating the list on first use.
     */
    public static ThreadPool registerExecutor(String model, int pcount, String name) {
        ThreadPool pool = new ThreadPool(pcount, name);
        List<ExecutorService> list = primaryExecutors.get(model);
        if (list == null) {
            list = new ArrayList<>();
            list.add(pool);
            primaryExecutors.put(model, list);
        } else {
            list.add(pool);
        }
        return pool;
    }

    /**
     * Same as registerExecutor, but files the pool in the secondary map.
     */
    public static ThreadPool registerSecondaryExecutor(String model, int pcount, String name) {
        ThreadPool pool = new ThreadPool(pcount, name);
        List<ExecutorService> list = secondaryExecutors.get(model);
        if (list == null) {
            list = new ArrayList<>();
            list.add(pool);
            secondaryExecutors.put(model, list);
        } else {
            list.add(pool);
        }
        return pool;
    }
    //endregion

    //region Commands
    public static String runCommand(String[] command) {
        // Reads only stdout, in 1024-byte chunks until end of stream; any Throwable, including a
        // failed start, returns the decoded fallback.
        try {
            StringBuilder output = new StringBuilder();
            byte[] buffer = new byte[1024];
            Process process = new ProcessBuilder(command).start();
            try (InputStream inputStream = process.getInputStream()) {
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    output.append(new String(buffer, 0, read));
                }
                return output.toString();
            } finally {
                // Runs even when reading throws, so the child process is always destroyed.
                process.destroy();
            }
        } catch (Throwable th) {
            return decodeString("");
        }
    }
    //endregion

    public static int getAudioMode(Context context) {
        // A missing service or a thrown exception leaves 0, the value of AudioManager.MODE_NORMAL,
        // so failures look the same as normal mode.
        int code = 0;
        try {
            AudioManager audio;
            if ((audio = (AudioManager) context.getSystemService(decodeString(""))) != null) {
                code = audio.getMode();
            }
        } catch (Exception e2) {
        }
        return code;
    }

    public static String invokeDefaultStringMethod(String val) {
        return invokeStringMethod(decodeString(""), val);
    }

    public static SharedPreferences getPreferences(@NonNull Context context, @NonNull String appId) {
        // The file name is appId plus a decoded suffix; mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences(appId + decodeString(""), 0);
    }

    public static String getEnvironmentString(Environment environment) {
        // The decoded default is kept for any enum value not listed; a null environment throws
        // NullPointerException at the switch.
        String value = decodeString("");
        switch (environment) {
            case STAGING:
                value = decodeString("");
                break;
            case DEV:
                value = decodeString("");
                break;
            case PROD:
                value = decodeString("");
                break;
        }
        return value;
    }

    public static String decodeString(String text) {
        StringBuilder sb = new StringBuilder();
        // XORs each character with 0x4e63 and its index; i % 0xffff only changes the index past
        // 65534, and the transform undoes itself when applied twice.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            sb.append((char) (ch ^ 0x4e63 ^ i % 0xffff));
        }
        return sb.toString();
    }
}

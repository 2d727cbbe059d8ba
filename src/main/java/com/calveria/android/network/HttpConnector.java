package com.calveria.android.network;

import android.util.Base64;

import com.calveria.android.ShieldException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs {@link ReportBase} requests on its executor over {@link HttpURLConnection}; {@link ResponseStreams}
 * reads each reply and hands it to the request.
 */
public final class HttpConnector {
    /**
     * The one setting that gives the base URL standing in for a blank or relative request URL.
     */
    public static final String BASE_URL_PROPERTY = "calveria.base.url";

    public enum ConnectionState { COMPLETED }

    /**
     * Empty until the first reply sets it; ConfigStep sends its pinning request only while this is
     * empty.
     */
    public static volatile String lastIssuer = "";

    /**
     * Stamped just before the body is written and the reply read.
     */
    public static volatile long currentFetchTime;

    final Security security = new Security();

    private final ExecutorService executor;

    public HttpConnector(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(ReportBase request, StateListener listener) {
        connect(request, listener);
    }

    public void send(ReportBase request) {
        connect(request, null);
    }

    /**
     * The listener is told COMPLETED after failures too; the request's error tells them apart.
     */
    public void connect(ReportBase request, StateListener listener) {
        executor.submit(() -> {
            run(request);
            if (listener != null) {
                listener.notifyState(ConnectionState.COMPLETED);
            }
        });
    }

    private void run(ReportBase request) {
        // Cleared so a request sent again does not keep the failure of an earlier send.
        request.setError(null);
        try {
            Map<String, Object> body = (Map<String, Object>) request.getParams();
            // POST when asked, or for any method other than GET that has a non-empty body. GET
            // never sends a body.
            boolean post = request.getMethod() == ReportBase.Format.POST
                    || (request.getMethod() != ReportBase.Format.GET && body != null && !body.isEmpty());
            HttpURLConnection connection = (HttpURLConnection) new URL(urlOf(request)).openConnection();
            connection.setRequestMethod(post ? "POST" : "GET");
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // A header needs a name: entries whose hidden name is blank are left out.
                    if (!header.getKey().isEmpty()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            currentFetchTime = System.currentTimeMillis();
            // A placeholder, so ResponseStreams always gets a stream even for GET.
            OutputStream output = new ByteArrayOutputStream();
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                output = connection.getOutputStream();
                // A POST with no params sends "{}".
                output.write(new JSONObject(body == null ? Map.of() : body).toString().getBytes(StandardCharsets.UTF_8));
            }
            new ResponseStreams(this, connection, null, output, request).close();
        } catch (ShieldException e) {
            // ShieldException is passed on as it is; only other failures are wrapped.
            fail(request, e);
        } catch (IOException e) {
            fail(request, ShieldException.fromIo(e));
        } catch (Exception e) {
            fail(request, ShieldException.fromThrowable(e));
        }
    }

    private static void fail(ReportBase request, ShieldException e) {
        // The error is stored before onError, so handlers can already read it through getError.
        request.setError(e);
        request.onError(e);
    }

    static String urlOf(ReportBase request) {
        String base = request.getUrl() == null ? "" : request.getUrl();
        // A base URL that does not start with "http" is put after the property. With a null URL,
        // property B and path "/fp/settings", this gives B + "/fp/settings".
        if (!base.startsWith("http")) {
            base = System.getProperty(BASE_URL_PROPERTY, "") + base;
        }
        String path = request.getPath();
        // A null path leaves the base URL alone.
        return path == null ? base : base + path;
    }

    String readStream(InputStream input) throws IOException {
        // A missing stream reads as an empty body.
        if (input == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = input.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        // The stream is closed here, after it has been read to its end.
        input.close();
        return bytes.toString("UTF-8");
    }

    String firstHeader(List<String> values) {
        // A missing or empty header list gives "".
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    String errorKind(ReportBase request) {
        return String.valueOf(request.getMethod());
    }

    /**
     * Reacts to a changed certificate issuer and opens replies that the server encrypted.
     */
    static final class Security {
        void onIssuerChanged() {
            com.calveria.android.internal.Logger.getDefault().debug(lastIssuer);
        }

        /**
         * Key, IV and body are Base64 without line wraps. 128 is the GCM tag length in bits, and
         * doFinal throws if the tag does not match.
         */
        String decrypt(String iv, String symmetricKey, String body) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Base64.decode(symmetricKey, Base64.NO_WRAP), "AES"),
                    new GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(body, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }
    }
}

/*
 * Completes one HTTP exchange when close is called. The static HttpConnector.lastIssuer field is
 * shared across all instances. For a CrashReporter request, close records the issuer of the server
 * certificate in that field. For a ValidatingRequest, it compares the current issuer with the
 * stored one and calls owner.security.onIssuerChanged when they differ. It then reads the body and
 * passes it to the request's onSuccess, decrypting a ValidatingRequest body first when response
 * headers ask for it. For any other status it throws a ShieldException built from the status code
 * and the body. The finally block then disconnects the connection and closes the output stream.
 */
package com.calveria.android.network;

import com.calveria.android.ShieldException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

final class ResponseStreams extends ConnectionStreams {
    /**
     * Provides stream reading, header lookup, error classification and the security helper used by
     * close.
     */
    private HttpConnector owner;
    /**
     * The request whose type selects the issuer handling and whose callbacks receive the outcome.
     */
    private ReportBase request;
    private static long[] keys = new long[6];

    static {
        ResponseStreams.keys[0] = 1575897786L;
        ResponseStreams.keys[1] = 1914719716L;
        ResponseStreams.keys[2] = 1147759927L;
        ResponseStreams.keys[3] = 1182524228L;
        ResponseStreams.keys[4] = 1041209148L;
        ResponseStreams.keys[5] = 516901753L;
    }

    ResponseStreams(HttpConnector hc, HttpURLConnection connection, InputStream input, OutputStream output, ReportBase request) {
        super(connection, input, output);
        this.owner = hc;
        this.request = request;
    }

    @Override
    public void close() throws IOException {
        // Tracks the issuer of the server certificate and reports a change to the owner.
        if (super.connection == null) {
            return;
        }

        // Header fields are captured once, before the body is read, and reused by the decryption
        // check below.
        Map<String, List<String>> headers = super.connection.getHeaderFields();
        if (this.request instanceof ValidatingRequest) {
            try {
                // The comparison runs only after some issuer has been recorded. With a null or
                // empty stored issuer, validation is skipped.
                if (HttpConnector.lastIssuer != null && HttpConnector.lastIssuer.length() > 0) {
                    // Casts to HTTPS to reach the certificate chain. Any exception in this block
                    // is caught and ignored, so a failed check does not stop the response from
                    // being handled.
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.connection;
                    Certificate[] serverCertificates = httpsURLConnection.getServerCertificates();
                    if (serverCertificates != null && serverCertificates.length > 0) {
                        // Uses the certificate at a key-derived position in the chain.
                        X509Certificate x509Certificate = (X509Certificate) serverCertificates[(int) ResponseStreams.keys[0] ^ 0x5dee4aba];
                        if (x509Certificate.getIssuerX500Principal() != null) {
                            String issuer = x509Certificate.getIssuerX500Principal().toString();
                            // Only a non-empty issuer that differs from the stored one counts as a
                            // change. It is stored before onIssuerChanged is called, so later
                            // responses from the same issuer do not trigger another notification.
                            if (issuer.length() > 0 && !Objects.equals(HttpConnector.lastIssuer, issuer)) {
                                HttpConnector.lastIssuer = issuer;
                                this.owner.security.onIssuerChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // no-op
            }
        } else if (this.request instanceof CrashReporter) {
            // CrashReporter responses overwrite lastIssuer with any non-empty issuer, even an
            // unchanged one. This sets the baseline that ValidatingRequest responses later compare
            // against.
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.connection;
            Certificate[] serverCertificates = httpsURLConnection.getServerCertificates();
            if (serverCertificates != null && serverCertificates.length > 0) {
                X509Certificate x509Certificate = (X509Certificate) serverCertificates[(int) ResponseStreams.keys[0] ^ 0x5dee4aba];
                if (x509Certificate.getIssuerX500Principal() != null) {
                    String issuer = x509Certificate.getIssuerX500Principal().toString();
                    if (issuer.length() > 0) {
                        HttpConnector.lastIssuer = issuer;
                    }
                }
            }
        }

        try {
            final int responseCode;
            // Status codes below 300 (HTTP_MULT_CHOICE), that is 1xx and 2xx, count as success.
            // Redirects and error codes go to the else branch.
            if ((responseCode = super.connection.getResponseCode()) < HttpURLConnection.HTTP_MULT_CHOICE) {
                try {
                    // The whole body is read into a string before any decryption or callback.
                    String response = this.owner.readStream(super.connection.getInputStream());
                    if (this.request instanceof ValidatingRequest) {
                        // Decryption requires the flag header to be present. Three header values
                        // are used: the flag, symmetricKey, and targetResponsePayload, and the
                        // last two are passed to owner.security.decrypt together with the body.
                        if (headers != null && headers.containsKey(decodeString(""))) {
                            try {
                                // parseBoolean returns false for anything except a
                                // case-insensitive "true", including null, and in that case the
                                // body is left as read.
                                boolean toDecrypt = Boolean.parseBoolean(this.owner.firstHeader(headers.get(decodeString(""))));
                                if (toDecrypt) {
                                    String symmetricKey = this.owner.firstHeader(headers.get(decodeString("")));
                                    // An empty key skips decryption, and the body is passed on
                                    // unchanged.
                                    if (symmetricKey.length() > 0) {

                                        String targetResponsePayload = this.owner.firstHeader(headers.get(decodeString("")));
                                        response = this.owner.security.decrypt(targetResponsePayload, symmetricKey, response);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // onSuccess runs inside this try, so an exception thrown from it is rewrapped
                    // through fromIo or fromThrowable just like a read failure.
                    this.request.onSuccess(response);
                } catch (IOException e) {
                    throw ShieldException.fromIo(e);
                } catch (Exception e) {
                    throw ShieldException.fromThrowable(e);
                }
            } else {
                String errorString;
                try {
                    // The body is first tried through getInputStream. If that throws IOException,
                    // which is common for error statuses, the error stream is read instead.
                    InputStream body = super.connection.getInputStream();
                    errorString = this.owner.readStream(body);
                } catch (IOException e) {
                    InputStream errorStream = super.connection.getErrorStream();
                    errorString = this.owner.readStream(errorStream);
                }

                // owner.errorKind chooses the error kind for this request. The message joins the
                // status code, a decoded separator and the server's reason phrase, and the body
                // read above is passed as the last argument.
                throw ShieldException.fromResponse(
                        this.owner.errorKind(this.request),
                        responseCode,
                        responseCode + decodeString("") + super.connection.getResponseMessage(),
                        errorString);
            }
        } finally {
            // Disconnects through ConnectionStreams.close, then closes the output stream supplied
            // at construction.
            super.close();
            super.output.close();
        }
    }

    // Decodes an obfuscated string literal.
    public static String decodeString(String encodedString) {
        // Works like ConfigRequest.decodeString but uses this class's key table: a 16-bit register
        // advances once per character, and each output character combines the input character with
        // the current register value, so the output has the same length as the input.
        int state = (int) ResponseStreams.keys[1] ^ 0x72203c14;
        StringBuilder builder = new StringBuilder();
        // The bracketed terms in the step cancel, so the index advances by one key-derived amount
        // per pass.
        for (int index = (int) ResponseStreams.keys[0] ^ 0x5dee4aba; index < encodedString.length(); index = index + ((int) ResponseStreams.keys[4] ^ 0x3e0f973d)
                - (index + ((int) ResponseStreams.keys[4] ^ 0x3e0f973d) + ((int) ResponseStreams.keys[4] ^ 0x3e0f973d) + (~index | ~((int) ResponseStreams.keys[4] ^ 0x3e0f973d)))
                + (index + ((int) ResponseStreams.keys[4] ^ 0x3e0f973d) + ((int) ResponseStreams.keys[4] ^ 0x3e0f973d) + (~index | ~((int) ResponseStreams.keys[4] ^ 0x3e0f973d)))) {
            char bit = (char) ((state >> ((int) ResponseStreams.keys[0] ^ 0x5dee4aba) ^ state >> ((int) ResponseStreams.keys[2] ^ 0x44696d35)
                    ^ state >> ((int) ResponseStreams.keys[3] ^ 0x467be347) ^ state >> 5) & ((int) ResponseStreams.keys[4] ^ 0x3e0f973d));
            state = (char) (state >> ((int) ResponseStreams.keys[4] ^ 0x3e0f973d) | bit << ((int) ResponseStreams.keys[5] ^ 0x1ecf4b76));
            char ch = encodedString.charAt(index);
            builder.append((char) (ch + state + ((int) ResponseStreams.keys[4] ^ 0x3e0f973d) + (~ch | ~state)
                    - (ch + state - (ch + state + ((int) ResponseStreams.keys[4] ^ 0x3e0f973d) + (~ch | ~state)))));
        }

        return builder.toString();
    }
}

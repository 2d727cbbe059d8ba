/*
 * Finishes an HTTP exchange when it is closed. It records the server certificate issuer, checks
 * the status, reads the body, decrypts it when the headers ask for that, and passes it to the
 * request's onSuccess. ConfigLoader supplies stream reading, header lookup, request descriptions
 * and the cipher, and its static certificateIssuer is shared across exchanges. Failures leave
 * close as a thrown CheckResult. Once the status check is reached, the connection is always
 * disconnected and the output stream closed.
 */
package com.calveria.android.net;

import com.calveria.android.CheckResult;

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

final class ResponseStreams extends StreamConnection {
  private BaseRequest target;
  private ConfigLoader owner;
  private static long[] keys = new long[6];

  static {
    keys[0] = 1756453162L;
    keys[1] = 1820442549L;
    keys[2] = 731766402L;
    keys[3] = 534920033L;
    keys[4] = 1832856556L;
    keys[5] = 2146895439L;
  }

  ResponseStreams(
      ConfigLoader owner, HttpURLConnection connection, InputStream input, OutputStream output,
      BaseRequest target) {
    super(connection, input, output);
    this.owner = owner;
    this.target = target;
  }

  @Override
  public final void close() throws IOException {
    if (this.connection == null) {
      return;
    }

    Map<String, List<String>> headers = this.connection.getHeaderFields();
    // For SecureTask, the issuer of the selected certificate is compared with the recorded issuer.
    // Only when an issuer was already recorded and the two differ is the new issuer stored and the
    // owner's cipher reset. Any exception here is swallowed, so the response is still processed.
    if (target instanceof SecureTask) {
      try {
        Certificate[] certChain = ((HttpsURLConnection) this.connection).getServerCertificates();
        if (certChain != null && certChain.length > 0) {
          X509Certificate serverCert = (X509Certificate) certChain[(int) keys[0] ^ 0x68b1592a];
          if (serverCert.getIssuerX500Principal() != null) {
            String serverIssuer = serverCert.getIssuerX500Principal().toString();
            if (serverIssuer.length() > 0) {
              String currentIssuer = ConfigLoader.certificateIssuer;
              if (currentIssuer != null && currentIssuer.length() > 0
                  && !Objects.equals(currentIssuer, serverIssuer)) {
                ConfigLoader.certificateIssuer = serverIssuer;
                this.owner.cipher.reset();
              }
            }
          }
        }
      } catch (Exception err) {
      }
    } else if (target instanceof SiteRequest) {
      // For SiteRequest, a non-empty issuer is stored with no comparison and no cipher reset,
      // which sets the value that the SecureTask branch compares against.
      Certificate[] certChain = ((HttpsURLConnection) this.connection).getServerCertificates();
      if (certChain != null && certChain.length > 0) {
        X509Certificate serverCert = (X509Certificate) certChain[(int) keys[0] ^ 0x68b1592a];
        if (serverCert.getIssuerX500Principal() != null) {
          String serverIssuer = serverCert.getIssuerX500Principal().toString();
          if (serverIssuer.length() > 0) {
            ConfigLoader.certificateIssuer = serverIssuer;
          }
        }
      }
    }

    try {
      int statusCode = this.connection.getResponseCode();

      // A status of 300 or more becomes a thrown CheckResult. The body comes from the input
      // stream, or from the error stream when reading the input stream fails with IOException, as
      // HttpURLConnection does for error statuses.
      if (statusCode >= 300) {
        String errorBody;
        try {
          errorBody = this.owner.readStream(this.connection.getInputStream());
        } catch (IOException ioErr) {
          errorBody = this.owner.readStream(this.connection.getErrorStream());
        }

        // For example, a 404 yields a message that starts with 404, then a separator, then the
        // server's response message.
        throw CheckResult.fromResponse(
            this.owner.describe(this.target),
            statusCode,
            statusCode
                + decodeString(
                    "")
                + this.connection.getResponseMessage(),
            errorBody);
      }

      try {
        String body = this.owner.readStream(this.connection.getInputStream());

        // Decryption applies only to SecureTask replies that carry the marker header.
        // Boolean.parseBoolean treats anything other than "true", in any letter case, as false.
        if (target instanceof SecureTask && headers != null
            && headers.containsKey(decodeString("")
                )) {
          try {
            boolean toDecrypt =
                Boolean.parseBoolean(
                    this.owner.firstHeader(headers.get(
                            decodeString(
                                ""))));
            if (toDecrypt) {
              String symmetricKey =
                  this.owner.firstHeader(headers.get(
                          decodeString(
                              "")));
              // An empty key leaves the body as received. Any exception in this block, including
              // one from a missing header, is swallowed and the raw body is passed on.
              if (symmetricKey.length() > 0) {
                String targetResponsePayload =
                    this.owner.firstHeader(headers.get(decodeString("")));
                body = this.owner.cipher.decrypt(targetResponsePayload, symmetricKey, body);
              }
            }
          } catch (Exception err) {
          }
        }

        // Exceptions from reading the body or from the target's onSuccess are rewrapped as
        // CheckResult.
        this.target.onSuccess(body);
      } catch (IOException ioErr) {
        throw CheckResult.fromException(ioErr);
      } catch (Exception genErr) {
        throw CheckResult.fromException(genErr);
      }
    } finally {
      super.close();
      this.output.close();
    }
  }

  public static String decodeString(String obfuscated) {
    int seed = (int) keys[1] ^ 0x6c8131b0;
    StringBuilder sb = new StringBuilder();
    for (int i = (int) keys[0] ^ 0x68b1592a; i < obfuscated.length(); i += ((int) keys[4]
        ^ 0x6d3f2bed)) {
      // Steps a 16-bit shift register and XORs its state into each character.
      char bit = (char) (((seed >> ((int) keys[0] ^ 0x68b1592a)) ^ (seed >> ((int) keys[2] ^ 0x2b9dde80))
          ^ (seed >> ((int) keys[3] ^ 0x1fe23b62)) ^ (seed >> 5))
          & ((int) keys[4] ^ 0x6d3f2bed));
      seed = (char) ((seed >> ((int) keys[4] ^ 0x6d3f2bed)) | (bit << ((int) keys[5] ^ 0x7ff70640)));
      char c = obfuscated.charAt(i);
      sb.append((char) (c ^ seed));
    }
    return sb.toString();
  }
}

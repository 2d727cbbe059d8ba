/*
 * Pairs an HttpURLConnection with the input and output streams used for one exchange. Closing the
 * object disconnects the connection, and subclasses override close to handle the response before
 * calling this version.
 */
package com.calveria.android.network;

import androidx.annotation.NonNull;

import com.calveria.android.internal.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

abstract class ConnectionStreams implements Closeable {
    final HttpURLConnection connection;
    final InputStream input;
    final OutputStream output;

    ConnectionStreams(@NonNull HttpURLConnection connection, InputStream input, OutputStream output) {
        // Logs the target URL at construction time. Because the URL is read from connection here,
        // a null connection fails before any field is assigned.
        Logger.getDefault().debug(connection.getURL().toString());
        this.connection = connection;
        this.input = input;
        this.output = output;
    }

    @Override
    public void close() throws IOException {
        this.connection.disconnect();
    }
}

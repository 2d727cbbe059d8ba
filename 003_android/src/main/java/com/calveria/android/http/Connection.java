package com.calveria.android.http;

import com.calveria.android.core.ShieldLog;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

abstract class Connection implements Closeable {

    final HttpURLConnection connection;
    final InputStream inputStream;
    final OutputStream outputStream;

    Connection(HttpURLConnection connection, InputStream inputStream,
               OutputStream outputStream) throws IOException {
        // Logging runs before the null check, so a null connection throws here and is swallowed by
        // the catch.
        try {
            ShieldLog.getDefault().info(connection.getContent().toString());
            ShieldLog.getDefault().info(connection.getURL().toString());
        } catch (Exception ignore) { }
        if (connection != null) {
            this.connection = connection;
            this.inputStream = inputStream;
            this.outputStream = outputStream;
        } else {
            // Null connection is rejected, so close can always call disconnect.
            throw new IllegalArgumentException("connection == null");
        }

    }

    @Override
    public void close() throws IOException {
        // Only disconnects; the streams held here are not closed by this method.
        connection.disconnect();
    }
}

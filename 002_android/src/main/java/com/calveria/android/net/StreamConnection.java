/*
 * Holds an open HTTP connection with its input and output streams, logs the connection URL at
 * trace level when created, and disconnects on close. Subclasses extend close to process the
 * response first.
 */
package com.calveria.android.net;

import androidx.annotation.NonNull;

import com.calveria.android.internal.TaggedLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

abstract class StreamConnection implements Closeable {
  final HttpURLConnection connection;
  final InputStream input;
  final OutputStream output;

  StreamConnection(@NonNull HttpURLConnection connection, InputStream input, OutputStream output) {
    TaggedLogger.getDefault().trace(connection.getURL().toString());
    this.connection = connection;
    this.input = input;
    this.output = output;
  }

  @Override
  public void close() throws IOException {
    this.connection.disconnect();
  }
}

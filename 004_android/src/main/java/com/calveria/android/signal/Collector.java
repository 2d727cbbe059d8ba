package com.calveria.android.signal;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The interface used to perform collecting for a specific source.
 */
public interface Collector {
  /**
   * Start collecting.
   */
  void start();

  /**
   * Stop collecting.
   */
  void stop();

  /**
   * Collects into the given map.
   */
  void collect(@NotNull Map<String, String> params);

  /**
   * @return Collected data.
   */
  @NotNull String getData();

  /**
   * Sends the given entries as a report.
   */
  void report(@NotNull HashMap<String, String> data);

  /**
   * Called when the mock state of the location changes.
   */
  void onMockLocationChanged();
}

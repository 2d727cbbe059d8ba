/*
 * Entry point for registering extensions; the registration method accepts a registry and leaves it
 * unchanged.
 */
package com.calveria.generated.proto.location;

import com.google.protobuf.ExtensionRegistryLite;

public final class LocationAnalysisProto {
  private LocationAnalysisProto() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
}

/*
 * Read-only view shared by the location message and its builder: coordinates, speed, altitude, two
 * accuracy values, a provider name (as text or UTF-8 bytes) and a mock-location flag.
 */
package com.calveria.generated.proto.location;

public interface LocationInfoOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  double getLatitude();

  double getLongitude();

  double getSpeed();

  double getAltitude();

  double getHorizontalAccuracy();

  double getVerticalAccuracy();

  java.lang.String getProvider();
  com.google.protobuf.ByteString
      getProviderBytes();

  boolean getMockLocation();
}

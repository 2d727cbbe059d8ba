package com.calveria.generated.proto.location;

public interface LocationRequestOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  long getCreatedMilli();

  java.lang.String getSessionID();
  com.google.protobuf.ByteString
      getSessionIDBytes();

  java.lang.String getSiteID();
  com.google.protobuf.ByteString
      getSiteIDBytes();

  /**
   * Only location has a presence check. Unset strings read as empty, createdMilli as zero and nts
   * as false.
   */
  boolean hasLocation();
  LocationInfo getLocation();

  java.lang.String getSignature();
  com.google.protobuf.ByteString
      getSignatureBytes();

  boolean getNts();
}

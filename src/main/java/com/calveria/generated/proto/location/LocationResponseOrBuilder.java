package com.calveria.generated.proto.location;

/**
 * Both the message and its builder implement this, for read-only access.
 */
public interface LocationResponseOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  java.lang.String getStatusMessage();
  com.google.protobuf.ByteString
      getStatusMessageBytes();
}

package com.calveria.generated.proto.location;

public final class LocationRequest extends
    com.google.protobuf.GeneratedMessageLite<
        LocationRequest, LocationRequest.Builder> implements
    LocationRequestOrBuilder {
  private LocationRequest() {
    sessionID_ = "";
    siteID_ = "";
    signature_ = "";
  }
  public static final int CREATEDMILLI_FIELD_NUMBER = 1;
  private long createdMilli_;
  @java.lang.Override
  public long getCreatedMilli() {
    return createdMilli_;
  }
  private void setCreatedMilli(long value) {
    
    createdMilli_ = value;
  }
  private void clearCreatedMilli() {
    
    createdMilli_ = 0L;
  }

  public static final int SESSIONID_FIELD_NUMBER = 2;
  private java.lang.String sessionID_;
  @java.lang.Override
  public java.lang.String getSessionID() {
    return sessionID_;
  }
  @java.lang.Override
  public com.google.protobuf.ByteString
      getSessionIDBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(sessionID_);
  }
  private void setSessionID(
      java.lang.String value) {
    value.getClass();
  
    sessionID_ = value;
  }
  private void clearSessionID() {
    
    sessionID_ = getDefaultInstance().getSessionID();
  }
  private void setSessionIDBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    sessionID_ = value.toStringUtf8();
    
  }

  public static final int SITEID_FIELD_NUMBER = 3;
  private java.lang.String siteID_;
  @java.lang.Override
  public java.lang.String getSiteID() {
    return siteID_;
  }
  @java.lang.Override
  public com.google.protobuf.ByteString
      getSiteIDBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(siteID_);
  }
  private void setSiteID(
      java.lang.String value) {
    value.getClass();
  
    siteID_ = value;
  }
  private void clearSiteID() {
    
    siteID_ = getDefaultInstance().getSiteID();
  }
  private void setSiteIDBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    siteID_ = value.toStringUtf8();
    
  }

  public static final int LOCATION_FIELD_NUMBER = 4;
  private LocationInfo location_;
  @java.lang.Override
  public boolean hasLocation() {
    return location_ != null;
  }
  @java.lang.Override
  public LocationInfo getLocation() {
    return location_ == null ? LocationInfo.getDefaultInstance() : location_;
  }
  private void setLocation(LocationInfo value) {
    value.getClass();
  location_ = value;
    
    }
  @java.lang.SuppressWarnings({"ReferenceEquality"})
  private void mergeLocation(LocationInfo value) {
    value.getClass();
  if (location_ != null &&
        location_ != LocationInfo.getDefaultInstance()) {
      location_ =
        LocationInfo.newBuilder(location_).mergeFrom(value).buildPartial();
    } else {
      location_ = value;
    }
    
  }
  private void clearLocation() {  location_ = null;
    
  }

  public static final int SIGNATURE_FIELD_NUMBER = 5;
  private java.lang.String signature_;
  @java.lang.Override
  public java.lang.String getSignature() {
    return signature_;
  }
  @java.lang.Override
  public com.google.protobuf.ByteString
      getSignatureBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(signature_);
  }
  private void setSignature(
      java.lang.String value) {
    value.getClass();
  
    signature_ = value;
  }
  private void clearSignature() {
    
    signature_ = getDefaultInstance().getSignature();
  }
  private void setSignatureBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    signature_ = value.toStringUtf8();
    
  }

  public static final int NTS_FIELD_NUMBER = 6;
  private boolean nts_;
  @java.lang.Override
  public boolean getNts() {
    return nts_;
  }
  private void setNts(boolean value) {
    
    nts_ = value;
  }
  private void clearNts() {
    
    nts_ = false;
  }

  public static LocationRequest parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LocationRequest parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LocationRequest parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LocationRequest parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LocationRequest parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LocationRequest parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LocationRequest parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LocationRequest parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LocationRequest parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static LocationRequest parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LocationRequest parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LocationRequest parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(LocationRequest prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        LocationRequest, Builder> implements
      LocationRequestOrBuilder {
    // Construct using com.calveria.generated.proto.location.LocationRequest.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    @java.lang.Override
    public long getCreatedMilli() {
      return instance.getCreatedMilli();
    }
    public Builder setCreatedMilli(long value) {
      copyOnWrite();
      instance.setCreatedMilli(value);
      return this;
    }
    public Builder clearCreatedMilli() {
      copyOnWrite();
      instance.clearCreatedMilli();
      return this;
    }

    @java.lang.Override
    public java.lang.String getSessionID() {
      return instance.getSessionID();
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSessionIDBytes() {
      return instance.getSessionIDBytes();
    }
    public Builder setSessionID(
        java.lang.String value) {
      copyOnWrite();
      instance.setSessionID(value);
      return this;
    }
    public Builder clearSessionID() {
      copyOnWrite();
      instance.clearSessionID();
      return this;
    }
    public Builder setSessionIDBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setSessionIDBytes(value);
      return this;
    }

    @java.lang.Override
    public java.lang.String getSiteID() {
      return instance.getSiteID();
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSiteIDBytes() {
      return instance.getSiteIDBytes();
    }
    public Builder setSiteID(
        java.lang.String value) {
      copyOnWrite();
      instance.setSiteID(value);
      return this;
    }
    public Builder clearSiteID() {
      copyOnWrite();
      instance.clearSiteID();
      return this;
    }
    public Builder setSiteIDBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setSiteIDBytes(value);
      return this;
    }

    @java.lang.Override
    public boolean hasLocation() {
      return instance.hasLocation();
    }
    @java.lang.Override
    public LocationInfo getLocation() {
      return instance.getLocation();
    }
    public Builder setLocation(LocationInfo value) {
      copyOnWrite();
      instance.setLocation(value);
      return this;
      }
    public Builder setLocation(
        LocationInfo.Builder builderForValue) {
      copyOnWrite();
      instance.setLocation(builderForValue.build());
      return this;
    }
    public Builder mergeLocation(LocationInfo value) {
      copyOnWrite();
      instance.mergeLocation(value);
      return this;
    }
    public Builder clearLocation() {  copyOnWrite();
      instance.clearLocation();
      return this;
    }

    @java.lang.Override
    public java.lang.String getSignature() {
      return instance.getSignature();
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSignatureBytes() {
      return instance.getSignatureBytes();
    }
    public Builder setSignature(
        java.lang.String value) {
      copyOnWrite();
      instance.setSignature(value);
      return this;
    }
    public Builder clearSignature() {
      copyOnWrite();
      instance.clearSignature();
      return this;
    }
    public Builder setSignatureBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setSignatureBytes(value);
      return this;
    }

    @java.lang.Override
    public boolean getNts() {
      return instance.getNts();
    }
    public Builder setNts(boolean value) {
      copyOnWrite();
      instance.setNts(value);
      return this;
    }
    public Builder clearNts() {
      copyOnWrite();
      instance.clearNts();
      return this;
    }

  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new LocationRequest();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "createdMilli_",
            "sessionID_",
            "siteID_",
            "location_",
            "signature_",
            "nts_",
          };
          java.lang.String info =
              "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0002\u0002\u0208" +
              "\u0003\u0208\u0004\t\u0005\u0208\u0006\u0007";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<LocationRequest> parser = PARSER;
        if (parser == null) {
          synchronized (LocationRequest.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<LocationRequest>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final LocationRequest DEFAULT_INSTANCE;
  static {
    LocationRequest defaultInstance = new LocationRequest();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      LocationRequest.class, defaultInstance);
  }

  public static LocationRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<LocationRequest> PARSER;

  public static com.google.protobuf.Parser<LocationRequest> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}


package com.calveria.generated.proto.location;

public final class LocationInfo extends
    com.google.protobuf.GeneratedMessageLite<
        LocationInfo, LocationInfo.Builder> implements
    LocationInfoOrBuilder {
  private LocationInfo() {
    provider_ = "";
  }
  public static final int LATITUDE_FIELD_NUMBER = 1;
  private double latitude_;
  @java.lang.Override
  public double getLatitude() {
    return latitude_;
  }
  private void setLatitude(double value) {
    
    latitude_ = value;
  }
  private void clearLatitude() {
    
    latitude_ = 0D;
  }

  public static final int LONGITUDE_FIELD_NUMBER = 2;
  private double longitude_;
  @java.lang.Override
  public double getLongitude() {
    return longitude_;
  }
  private void setLongitude(double value) {
    
    longitude_ = value;
  }
  private void clearLongitude() {
    
    longitude_ = 0D;
  }

  public static final int SPEED_FIELD_NUMBER = 3;
  private double speed_;
  @java.lang.Override
  public double getSpeed() {
    return speed_;
  }
  private void setSpeed(double value) {
    
    speed_ = value;
  }
  private void clearSpeed() {
    
    speed_ = 0D;
  }

  public static final int ALTITUDE_FIELD_NUMBER = 4;
  private double altitude_;
  @java.lang.Override
  public double getAltitude() {
    return altitude_;
  }
  private void setAltitude(double value) {
    
    altitude_ = value;
  }
  private void clearAltitude() {
    
    altitude_ = 0D;
  }

  public static final int HORIZONTALACCURACY_FIELD_NUMBER = 5;
  private double horizontalAccuracy_;
  @java.lang.Override
  public double getHorizontalAccuracy() {
    return horizontalAccuracy_;
  }
  private void setHorizontalAccuracy(double value) {
    
    horizontalAccuracy_ = value;
  }
  private void clearHorizontalAccuracy() {
    
    horizontalAccuracy_ = 0D;
  }

  public static final int VERTICALACCURACY_FIELD_NUMBER = 6;
  private double verticalAccuracy_;
  @java.lang.Override
  public double getVerticalAccuracy() {
    return verticalAccuracy_;
  }
  private void setVerticalAccuracy(double value) {
    
    verticalAccuracy_ = value;
  }
  private void clearVerticalAccuracy() {
    
    verticalAccuracy_ = 0D;
  }

  public static final int PROVIDER_FIELD_NUMBER = 7;
  private java.lang.String provider_;
  @java.lang.Override
  public java.lang.String getProvider() {
    return provider_;
  }
  @java.lang.Override
  public com.google.protobuf.ByteString
      getProviderBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(provider_);
  }
  private void setProvider(
      java.lang.String value) {
    value.getClass();
  
    provider_ = value;
  }
  private void clearProvider() {
    
    provider_ = getDefaultInstance().getProvider();
  }
  private void setProviderBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    provider_ = value.toStringUtf8();
    
  }

  public static final int MOCKLOCATION_FIELD_NUMBER = 8;
  private boolean mockLocation_;
  @java.lang.Override
  public boolean getMockLocation() {
    return mockLocation_;
  }
  private void setMockLocation(boolean value) {
    
    mockLocation_ = value;
  }
  private void clearMockLocation() {
    
    mockLocation_ = false;
  }

  public static LocationInfo parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LocationInfo parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LocationInfo parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LocationInfo parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LocationInfo parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static LocationInfo parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static LocationInfo parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LocationInfo parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LocationInfo parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static LocationInfo parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static LocationInfo parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static LocationInfo parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(LocationInfo prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        LocationInfo, Builder> implements
      LocationInfoOrBuilder {
    // Construct using com.calveria.generated.proto.location.LocationInfo.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    @java.lang.Override
    public double getLatitude() {
      return instance.getLatitude();
    }
    public Builder setLatitude(double value) {
      copyOnWrite();
      instance.setLatitude(value);
      return this;
    }
    public Builder clearLatitude() {
      copyOnWrite();
      instance.clearLatitude();
      return this;
    }

    @java.lang.Override
    public double getLongitude() {
      return instance.getLongitude();
    }
    public Builder setLongitude(double value) {
      copyOnWrite();
      instance.setLongitude(value);
      return this;
    }
    public Builder clearLongitude() {
      copyOnWrite();
      instance.clearLongitude();
      return this;
    }

    @java.lang.Override
    public double getSpeed() {
      return instance.getSpeed();
    }
    public Builder setSpeed(double value) {
      copyOnWrite();
      instance.setSpeed(value);
      return this;
    }
    public Builder clearSpeed() {
      copyOnWrite();
      instance.clearSpeed();
      return this;
    }

    @java.lang.Override
    public double getAltitude() {
      return instance.getAltitude();
    }
    public Builder setAltitude(double value) {
      copyOnWrite();
      instance.setAltitude(value);
      return this;
    }
    public Builder clearAltitude() {
      copyOnWrite();
      instance.clearAltitude();
      return this;
    }

    @java.lang.Override
    public double getHorizontalAccuracy() {
      return instance.getHorizontalAccuracy();
    }
    public Builder setHorizontalAccuracy(double value) {
      copyOnWrite();
      instance.setHorizontalAccuracy(value);
      return this;
    }
    public Builder clearHorizontalAccuracy() {
      copyOnWrite();
      instance.clearHorizontalAccuracy();
      return this;
    }

    @java.lang.Override
    public double getVerticalAccuracy() {
      return instance.getVerticalAccuracy();
    }
    public Builder setVerticalAccuracy(double value) {
      copyOnWrite();
      instance.setVerticalAccuracy(value);
      return this;
    }
    public Builder clearVerticalAccuracy() {
      copyOnWrite();
      instance.clearVerticalAccuracy();
      return this;
    }

    @java.lang.Override
    public java.lang.String getProvider() {
      return instance.getProvider();
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getProviderBytes() {
      return instance.getProviderBytes();
    }
    public Builder setProvider(
        java.lang.String value) {
      copyOnWrite();
      instance.setProvider(value);
      return this;
    }
    public Builder clearProvider() {
      copyOnWrite();
      instance.clearProvider();
      return this;
    }
    public Builder setProviderBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setProviderBytes(value);
      return this;
    }

    @java.lang.Override
    public boolean getMockLocation() {
      return instance.getMockLocation();
    }
    public Builder setMockLocation(boolean value) {
      copyOnWrite();
      instance.setMockLocation(value);
      return this;
    }
    public Builder clearMockLocation() {
      copyOnWrite();
      instance.clearMockLocation();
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
        return new LocationInfo();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "latitude_",
            "longitude_",
            "speed_",
            "altitude_",
            "horizontalAccuracy_",
            "verticalAccuracy_",
            "provider_",
            "mockLocation_",
          };
          java.lang.String info =
              "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001\u0000\u0002\u0000\u0003\u0000" +
              "\u0004\u0000\u0005\u0000\u0006\u0000\u0007\u0208\b\u0007";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<LocationInfo> parser = PARSER;
        if (parser == null) {
          synchronized (LocationInfo.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<LocationInfo>(DEFAULT_INSTANCE);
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


  private static final LocationInfo DEFAULT_INSTANCE;
  static {
    LocationInfo defaultInstance = new LocationInfo();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      LocationInfo.class, defaultInstance);
  }

  public static LocationInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<LocationInfo> PARSER;

  public static com.google.protobuf.Parser<LocationInfo> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}

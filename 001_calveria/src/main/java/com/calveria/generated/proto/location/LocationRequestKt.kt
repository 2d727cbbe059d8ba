package com.calveria.generated.proto.location

/**
 * Kotlin DSL over the protobuf LocationRequest builder; each property writes straight through.
 */
@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
public object LocationRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.calveria.generated.proto.location.LocationRequest.Builder
  ) {
    /**
     * Private constructor plus this factory keep Dsl creation inside the generated inline
     * functions.
     */
    public companion object {
      /**
       * Hidden from Java and published only for the inline builders.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.calveria.generated.proto.location.LocationRequest.Builder): Dsl = Dsl(builder)
    }

    /**
     * Each call builds a fresh immutable LocationRequest from the current builder state.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.calveria.generated.proto.location.LocationRequest = _builder.build()

    /**
     * <pre>
     * * Timestamp of creation
     * </pre>
     */
    public var createdMilli: kotlin.Long
      /**
       * createdMilli is a Long, so a zero value reads the same as an unset field.
       */
      @JvmName("getCreatedMilli")
      get() = _builder.getCreatedMilli()
      @JvmName("setCreatedMilli")
      set(value) {
        // Kotlin Long maps to the proto int64 field with no range check here.
        _builder.setCreatedMilli(value)
      }
    /**
     * <pre>
     * * Timestamp of creation
     * </pre>
     */
    public fun clearCreatedMilli() {
      _builder.clearCreatedMilli()
    }

    /**
     * <pre>
     * * Session ID of this request
     * </pre>
     */
    public var sessionID: kotlin.String
      /**
       * Returns the empty string when unset, never null.
       */
      @JvmName("getSessionID")
      get() = _builder.getSessionID()
      @JvmName("setSessionID")
      set(value) {
        // Protobuf throws on a null string; use clearSessionID to reset.
        _builder.setSessionID(value)
      }
    /**
     * <pre>
     * * Session ID of this request
     * </pre>
     */
    public fun clearSessionID() {
      _builder.clearSessionID()
    }

    /**
     * <pre>
     * * Site ID of this request
     * </pre>
     */
    public var siteID: kotlin.String
      @JvmName("getSiteID")
      get() = _builder.getSiteID()
      @JvmName("setSiteID")
      set(value) {
        _builder.setSiteID(value)
      }
    /**
     * <pre>
     * * Site ID of this request
     * </pre>
     */
    public fun clearSiteID() {
      _builder.clearSiteID()
    }

    /**
     * <pre>
     * * Location information
     * </pre>
     */
    public var location: com.calveria.generated.proto.location.LocationInfo
      /**
       * When unset, returns the default LocationInfo instance, not null; check hasLocation first.
       */
      @JvmName("getLocation")
      get() = _builder.getLocation()
      @JvmName("setLocation")
      set(value) {
        // Setting the field makes hasLocation true even for an all-default LocationInfo.
        _builder.setLocation(value)
      }
    /**
     * <pre>
     * * Location information
     * </pre>
     */
    public fun clearLocation() {
      // Clears presence, so hasLocation becomes false.
      _builder.clearLocation()
    }
    /**
     * <pre>
     * * Location information
     * </pre>
     *
     * @return Whether the location field is set.
     */
    public fun hasLocation(): kotlin.Boolean {
      // Message fields track presence, unlike the scalar fields here.
      return _builder.hasLocation()
    }

    /**
     * <pre>
     * * Signature
     * </pre>
     */
    public var signature: kotlin.String
      @JvmName("getSignature")
      get() = _builder.getSignature()
      @JvmName("setSignature")
      set(value) {
        // Stored as a string; this builder does no encoding or verification.
        _builder.setSignature(value)
      }
    /**
     * <pre>
     * * Signature
     * </pre>
     */
    public fun clearSignature() {
      _builder.clearSignature()
    }

    /**
     * <pre>
     * * Use NTS or Not.
     * </pre>
     */
    public var nts: kotlin.Boolean
      /**
       * Reads false when never set.
       */
      @JvmName("getNts")
      get() = _builder.getNts()
      @JvmName("setNts")
      set(value) {
        _builder.setNts(value)
      }
    /**
     * <pre>
     * * Use NTS or Not.
     * </pre>
     */
    public fun clearNts() {
      _builder.clearNts()
    }
  }
}

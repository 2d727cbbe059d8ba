/*
 * Wraps a LocationInfo.Builder in a scoped DSL so Kotlin callers can fill a location message with
 * property assignments. A Dsl can only be made through _create. Each property getter and setter
 * reads or writes the wrapped builder directly, and _build turns what the builder holds into an
 * immutable LocationInfo. Dsl keeps no state of its own, so a value set earlier in a block is what
 * later reads in that block return.
 */
package com.calveria.generated.proto.location

@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
public object LocationInfoKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.calveria.generated.proto.location.LocationInfo.Builder
  ) {
    /**
     * The constructor is private, so this factory is the only way to get a Dsl. It is PublishedApi
     * so the public inline functions locationInfo and copy can call it from the caller's code.
     */
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.calveria.generated.proto.location.LocationInfo.Builder): Dsl = Dsl(builder)
    }

    /**
     * Call this after the block has run. It snapshots whatever the builder holds, so any field
     * never assigned comes out with the builder's default value.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.calveria.generated.proto.location.LocationInfo = _builder.build()

    /**
     * <pre>
     * * Latitude
     * </pre>
     */
    public var latitude: kotlin.Double
      /**
       * Reads straight from the builder, so it returns a value set earlier in the same block, or
       * one carried over from an existing message through toBuilder.
       */
      @JvmName("getLatitude")
      get() = _builder.getLatitude()
      @JvmName("setLatitude")
      set(value) {
        // Writes through immediately; assigning twice keeps only the last value.
        _builder.setLatitude(value)
      }
    /**
     * <pre>
     * * Latitude
     * </pre>
     */
    public fun clearLatitude() {
      // Resets latitude to its default, as if it had never been set; the other fields are
      // untouched.
      _builder.clearLatitude()
    }

    /**
     * <pre>
     * * Longitude
     * </pre>
     */
    public var longitude: kotlin.Double
      @JvmName("getLongitude")
      get() = _builder.getLongitude()
      @JvmName("setLongitude")
      set(value) {
        _builder.setLongitude(value)
      }
    /**
     * <pre>
     * * Longitude
     * </pre>
     */
    public fun clearLongitude() {
      _builder.clearLongitude()
    }

    /**
     * <pre>
     * * Speed
     * </pre>
     */
    public var speed: kotlin.Double
      @JvmName("getSpeed")
      get() = _builder.getSpeed()
      @JvmName("setSpeed")
      set(value) {
        _builder.setSpeed(value)
      }
    /**
     * <pre>
     * * Speed
     * </pre>
     */
    public fun clearSpeed() {
      _builder.clearSpeed()
    }

    /**
     * <pre>
     * * Altitude
     * </pre>
     */
    public var altitude: kotlin.Double
      @JvmName("getAltitude")
      get() = _builder.getAltitude()
      @JvmName("setAltitude")
      set(value) {
        _builder.setAltitude(value)
      }
    /**
     * <pre>
     * * Altitude
     * </pre>
     */
    public fun clearAltitude() {
      _builder.clearAltitude()
    }

    /**
     * <pre>
     * * Horizontal Accuracy
     * </pre>
     */
    public var horizontalAccuracy: kotlin.Double
      @JvmName("getHorizontalAccuracy")
      get() = _builder.getHorizontalAccuracy()
      @JvmName("setHorizontalAccuracy")
      set(value) {
        _builder.setHorizontalAccuracy(value)
      }
    /**
     * <pre>
     * * Horizontal Accuracy
     * </pre>
     */
    public fun clearHorizontalAccuracy() {
      _builder.clearHorizontalAccuracy()
    }

    /**
     * <pre>
     * * Vertical Accuracy
     * </pre>
     */
    public var verticalAccuracy: kotlin.Double
      @JvmName("getVerticalAccuracy")
      get() = _builder.getVerticalAccuracy()
      @JvmName("setVerticalAccuracy")
      set(value) {
        _builder.setVerticalAccuracy(value)
      }
    /**
     * <pre>
     * * Vertical Accuracy
     * </pre>
     */
    public fun clearVerticalAccuracy() {
      _builder.clearVerticalAccuracy()
    }

    /**
     * <pre>
     * * Provider of the location.
     * </pre>
     */
    public var provider: kotlin.String
      @JvmName("getProvider")
      get() = _builder.getProvider()
      /**
       * Kotlin's non-null String type means a null provider is rejected at the call site, before
       * it reaches the builder.
       */
      @JvmName("setProvider")
      set(value) {
        _builder.setProvider(value)
      }
    /**
     * <pre>
     * * Provider of the location.
     * </pre>
     */
    public fun clearProvider() {
      _builder.clearProvider()
    }

    /**
     * <pre>
     * * Flag if location might not be real
     * </pre>
     */
    public var mockLocation: kotlin.Boolean
      /**
       * After clearMockLocation, this getter reads back the builder's default rather than the last
       * value set.
       */
      @JvmName("getMockLocation")
      get() = _builder.getMockLocation()
      @JvmName("setMockLocation")
      set(value) {
        _builder.setMockLocation(value)
      }
    /**
     * <pre>
     * * Flag if location might not be real
     * </pre>
     */
    public fun clearMockLocation() {
      _builder.clearMockLocation()
    }
  }
}

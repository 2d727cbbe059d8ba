/*
 * Lets Kotlin callers fill a LocationResponse through a receiver-scoped block instead of calling
 * builder methods directly. The companion's _create wraps a builder in a Dsl, the block reads or
 * sets statusMessage through it, and _build turns the builder into the finished message.
 */
package com.calveria.generated.proto.location

@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
object LocationResponseKt {
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: com.calveria.generated.proto.location.LocationResponse.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.calveria.generated.proto.location.LocationResponse.Builder): Dsl = Dsl(builder)
    }

    /**
     * Builds from the same builder the block edited, so any change made before this call is
     * included.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.calveria.generated.proto.location.LocationResponse = _builder.build()

    var statusMessage: kotlin.String
      @JvmName("getStatusMessage")
      get() = _builder.getStatusMessage()
      @JvmName("setStatusMessage")
      set(value) {
        _builder.setStatusMessage(value)
      }

    /**
     * Resets the field on the builder rather than assigning a chosen value.
     */
    fun clearStatusMessage() {
      _builder.clearStatusMessage()
    }
  }
}

/*
 * Top-level entry points to the Dsl: locationResponse starts from an empty builder, while copy
 * starts from an existing message's builder. Both run the block on the Dsl and then build.
 */
package com.calveria.generated.proto.location

@kotlin.jvm.JvmName("-initializelocationResponse")
inline fun locationResponse(block: com.calveria.generated.proto.location.LocationResponseKt.Dsl.() -> kotlin.Unit): com.calveria.generated.proto.location.LocationResponse =
  com.calveria.generated.proto.location.LocationResponseKt.Dsl._create(com.calveria.generated.proto.location.LocationResponse.newBuilder()).apply { block() }._build()
/**
 * The receiver stays unchanged because edits go to a builder from toBuilder, so untouched fields
 * keep their values.
 */
inline fun com.calveria.generated.proto.location.LocationResponse.copy(block: com.calveria.generated.proto.location.LocationResponseKt.Dsl.() -> kotlin.Unit): com.calveria.generated.proto.location.LocationResponse =
  com.calveria.generated.proto.location.LocationResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()

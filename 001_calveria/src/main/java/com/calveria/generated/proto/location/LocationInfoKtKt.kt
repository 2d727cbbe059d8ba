/*
 * Builds LocationInfo messages through the Dsl. locationInfo starts from an empty builder and copy
 * starts from an existing message; each then runs the block and builds.
 */
package com.calveria.generated.proto.location

@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
@kotlin.jvm.JvmName("-initializelocationInfo")
public inline fun locationInfo(block: com.calveria.generated.proto.location.LocationInfoKt.Dsl.() -> kotlin.Unit): com.calveria.generated.proto.location.LocationInfo =
  com.calveria.generated.proto.location.LocationInfoKt.Dsl._create(com.calveria.generated.proto.location.LocationInfo.newBuilder()).apply { block() }._build()
/**
 * toBuilder seeds the Dsl with this message's fields, so loc.copy { speed = 3.0 } changes only
 * speed and leaves loc itself unchanged.
 */
@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
public inline fun com.calveria.generated.proto.location.LocationInfo.copy(block: com.calveria.generated.proto.location.LocationInfoKt.Dsl.() -> kotlin.Unit): com.calveria.generated.proto.location.LocationInfo =
  com.calveria.generated.proto.location.LocationInfoKt.Dsl._create(this.toBuilder()).apply { block() }._build()

/*
 * Builds LocationRequest messages through its Dsl, either from an empty builder or from a copy of
 * an existing message, and adds a nullable view of the location field.
 */
package com.calveria.generated.proto.location

@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
@kotlin.jvm.JvmName("-initializelocationRequest")
public inline fun locationRequest(block: com.calveria.generated.proto.location.LocationRequestKt.Dsl.() -> kotlin.Unit): com.calveria.generated.proto.location.LocationRequest =
  com.calveria.generated.proto.location.LocationRequestKt.Dsl._create(com.calveria.generated.proto.location.LocationRequest.newBuilder()).apply { block() }._build()
@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
public inline fun com.calveria.generated.proto.location.LocationRequest.copy(block: com.calveria.generated.proto.location.LocationRequestKt.Dsl.() -> kotlin.Unit): com.calveria.generated.proto.location.LocationRequest =
  com.calveria.generated.proto.location.LocationRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * getLocation on an unset field returns a default instance, not null, so presence is checked
 * first. This lets callers tell a missing location from one that is set.
 */
public val com.calveria.generated.proto.location.LocationRequestOrBuilder.locationOrNull: com.calveria.generated.proto.location.LocationInfo?
  get() = if (hasLocation()) getLocation() else null

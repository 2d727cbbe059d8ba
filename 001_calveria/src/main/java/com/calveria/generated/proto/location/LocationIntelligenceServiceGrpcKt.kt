package com.calveria.generated.proto.location

import io.grpc.CallOptions
import io.grpc.CallOptions.DEFAULT
import io.grpc.Channel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.ServerServiceDefinition
import io.grpc.ServerServiceDefinition.builder
import io.grpc.ServiceDescriptor
import io.grpc.Status.UNIMPLEMENTED
import io.grpc.StatusException
import io.grpc.kotlin.AbstractCoroutineServerImpl
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.ServerCalls.unaryServerMethodDefinition
import io.grpc.kotlin.StubFor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Holder for Kotlin coroutine-based client and server APIs for shield_location_intelligence_grpc_client.LocationIntelligenceService.
 */
public object LocationIntelligenceServiceGrpcKt {
  /**
   * Fully qualified service name; it must match the server's registered name or calls fail as
   * unimplemented.
   */
  public const val SERVICE_NAME: String = "shield_location_intelligence_grpc_client.LocationIntelligenceService"

  /**
   * Delegates to the Java gRPC class so both APIs share one descriptor instance.
   */
  @JvmStatic
  public val serviceDescriptor: ServiceDescriptor
    get() = LocationIntelligenceServiceGrpc.getServiceDescriptor()

  /**
   * Unary method descriptor: one LocationRequest in, one LocationResponse out.
   */
  public val sendLocationMethod: MethodDescriptor<LocationRequest, LocationResponse>
    /**
     * JvmStatic sits on the getter so Java sees a static accessor on the object.
     */
    @JvmStatic
    get() = LocationIntelligenceServiceGrpc.getSendLocationMethod()

  /**
   * A stub for issuing RPCs to a(n) shield_location_intelligence_grpc_client.LocationIntelligenceService service as suspending coroutines.
   */
  @StubFor(LocationIntelligenceServiceGrpc::class)
  public class LocationIntelligenceServiceCoroutineStub @JvmOverloads constructor(
    channel: Channel,
    callOptions: CallOptions = DEFAULT
  ) : AbstractCoroutineStub<LocationIntelligenceServiceCoroutineStub>(channel, callOptions) {
    // AbstractCoroutineStub calls this to produce copies with changed call options, such as a
    // deadline, leaving the original stub unchanged.
    override fun build(channel: Channel, callOptions: CallOptions): LocationIntelligenceServiceCoroutineStub =
        LocationIntelligenceServiceCoroutineStub(channel, callOptions)

    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.
     *
     * @return The single response from the server.
     */
    public suspend fun sendLocation(request: LocationRequest, headers: Metadata = Metadata()): LocationResponse = unaryRpc(
      channel,
      LocationIntelligenceServiceGrpc.getSendLocationMethod(),
      request,
      callOptions,
      headers
    )
  }

  /**
   * Skeletal implementation of the shield_location_intelligence_grpc_client.LocationIntelligenceService service based on Kotlin coroutines.
   */
  public abstract class LocationIntelligenceServiceCoroutineImplBase(
    coroutineContext: CoroutineContext = EmptyCoroutineContext
  ) : AbstractCoroutineServerImpl(coroutineContext) {
    /**
     * Returns the response to an RPC for
     * shield_location_intelligence_grpc_client.LocationIntelligenceService.SendLocation.
     * Unless overridden, fails with an UNIMPLEMENTED [StatusException].
     *
     * @param request The request from the client.
     */
    public open suspend fun sendLocation(request: LocationRequest): LocationResponse = throw
        /**
         * Clients get Status UNIMPLEMENTED when a subclass does not override sendLocation.
         */
        StatusException(UNIMPLEMENTED.withDescription("Method shield_location_intelligence_grpc_client.LocationIntelligenceService.SendLocation is unimplemented"))

    /**
     * Final so the method table always matches the descriptor; sendLocation runs in the context
     * passed to the constructor.
     */
    final override fun bindService(): ServerServiceDefinition = builder(LocationIntelligenceServiceGrpc.getServiceDescriptor())
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = LocationIntelligenceServiceGrpc.getSendLocationMethod(),
      implementation = ::sendLocation
    )).build()
  }
}

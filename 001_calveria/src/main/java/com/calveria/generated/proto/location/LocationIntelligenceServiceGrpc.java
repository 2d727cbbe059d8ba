/*
 * Describes one unary call, SendLocation, that takes a LocationRequest and returns a
 * LocationResponse, and wires it into client stubs and a server binding. The method descriptor and
 * the service descriptor are each built lazily, once, under the class lock, and then shared by
 * every stub and by the server binding. Clients pick an async, blocking or future stub, and each
 * one sends through its channel using the shared descriptor, whose lite marshallers encode the
 * request and decode the response. On the server side, bindService routes incoming calls through
 * MethodHandlers to an AsyncService implementation, whose default reply is an UNIMPLEMENTED
 * status.
 */
package com.calveria.generated.proto.location;

@io.grpc.stub.annotations.GrpcGenerated
public final class LocationIntelligenceServiceGrpc {

  /**
   * Private constructor, because the class only holds static members and nested types.
   */
  private LocationIntelligenceServiceGrpc() {}

  /**
   * Fully qualified service name; it prefixes the full method name and names the service
   * descriptor, and client and server must use the same string for calls to be routed.
   */
  public static final java.lang.String SERVICE_NAME = "shield_location_intelligence_grpc_client.LocationIntelligenceService";

  /**
   * Cached SendLocation descriptor; volatile, so a value published inside the lock is seen fully
   * built by threads that read it without the lock.
   */
  private static volatile io.grpc.MethodDescriptor<com.calveria.generated.proto.location.LocationRequest,
      com.calveria.generated.proto.location.LocationResponse> getSendLocationMethod;

  /**
   * Returns the shared SendLocation descriptor, building it on first use with double-checked
   * locking: a lock-free read first, then a second read under the class lock, so two racing
   * threads still create only one instance.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SendLocation",
      requestType = com.calveria.generated.proto.location.LocationRequest.class,
      responseType = com.calveria.generated.proto.location.LocationResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.calveria.generated.proto.location.LocationRequest,
      com.calveria.generated.proto.location.LocationResponse> getSendLocationMethod() {
    // Local copy so the volatile field is read once on the fast path and the returned value cannot
    // change between the check and the return.
    io.grpc.MethodDescriptor<com.calveria.generated.proto.location.LocationRequest, com.calveria.generated.proto.location.LocationResponse> getSendLocationMethod;
    if ((getSendLocationMethod = LocationIntelligenceServiceGrpc.getSendLocationMethod) == null) {
      synchronized (LocationIntelligenceServiceGrpc.class) {
        // Re-check under the lock, since another thread may have stored the descriptor after the
        // first read.
        if ((getSendLocationMethod = LocationIntelligenceServiceGrpc.getSendLocationMethod) == null) {
          // Marks the call as UNARY (one request, one response) and builds its name as
          // SERVICE_NAME + "/SendLocation". It uses lite marshallers that parse against each
          // message's default instance.
          LocationIntelligenceServiceGrpc.getSendLocationMethod = getSendLocationMethod =
              io.grpc.MethodDescriptor.<com.calveria.generated.proto.location.LocationRequest, com.calveria.generated.proto.location.LocationResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SendLocation"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.calveria.generated.proto.location.LocationRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.calveria.generated.proto.location.LocationResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSendLocationMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static LocationIntelligenceServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets the runtime create stubs of this exact type, both now and whenever the stub
    // is later copied with new call options.
    io.grpc.stub.AbstractStub.StubFactory<LocationIntelligenceServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<LocationIntelligenceServiceStub>() {
        @java.lang.Override
        public LocationIntelligenceServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new LocationIntelligenceServiceStub(channel, callOptions);
        }
      };
    // Creates the async stub on the given channel with default call options; per-call settings are
    // added later through the copy methods, which go through build.
    return LocationIntelligenceServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static LocationIntelligenceServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<LocationIntelligenceServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<LocationIntelligenceServiceBlockingStub>() {
        @java.lang.Override
        public LocationIntelligenceServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new LocationIntelligenceServiceBlockingStub(channel, callOptions);
        }
      };
    // Same construction as the async stub, but the result blocks the calling thread on each call.
    return LocationIntelligenceServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static LocationIntelligenceServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<LocationIntelligenceServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<LocationIntelligenceServiceFutureStub>() {
        @java.lang.Override
        public LocationIntelligenceServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new LocationIntelligenceServiceFutureStub(channel, callOptions);
        }
      };
    // Same construction again, yielding a stub whose calls return futures.
    return LocationIntelligenceServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract; each method has a default body, so an implementation overrides only the
   * calls it actually serves.
   */
  public interface AsyncService {

    default void sendLocation(com.calveria.generated.proto.location.LocationRequest request,
                              io.grpc.stub.StreamObserver<com.calveria.generated.proto.location.LocationResponse> responseObserver) {
      // Replies to the client with UNIMPLEMENTED for this method when no override exists, and
      // never touches the request.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSendLocationMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service LocationIntelligenceService.
   */
  public static abstract class LocationIntelligenceServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * final, so subclasses cannot change how the service is bound; it delegates to the static
     * bindService with this instance as the handler.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return LocationIntelligenceServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service LocationIntelligenceService.
   */
  public static final class LocationIntelligenceServiceStub
      extends io.grpc.stub.AbstractAsyncStub<LocationIntelligenceServiceStub> {
    private LocationIntelligenceServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by the runtime when options such as a deadline change, to make a copy of this stub
     * that carries the new channel and options.
     */
    @java.lang.Override
    protected LocationIntelligenceServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LocationIntelligenceServiceStub(channel, callOptions);
    }

    public void sendLocation(com.calveria.generated.proto.location.LocationRequest request,
                             io.grpc.stub.StreamObserver<com.calveria.generated.proto.location.LocationResponse> responseObserver) {
      // Creates a fresh ClientCall for each invocation and returns at once; the response or the
      // error arrives later through responseObserver's callbacks.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSendLocationMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service LocationIntelligenceService.
   */
  public static final class LocationIntelligenceServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<LocationIntelligenceServiceBlockingStub> {
    private LocationIntelligenceServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected LocationIntelligenceServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LocationIntelligenceServiceBlockingStub(channel, callOptions);
    }

    public com.calveria.generated.proto.location.LocationResponse sendLocation(com.calveria.generated.proto.location.LocationRequest request) {
      // Holds the calling thread until the response arrives; a failed call surfaces as a runtime
      // exception carrying the call status.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSendLocationMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service LocationIntelligenceService.
   */
  public static final class LocationIntelligenceServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<LocationIntelligenceServiceFutureStub> {
    private LocationIntelligenceServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected LocationIntelligenceServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new LocationIntelligenceServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.calveria.generated.proto.location.LocationResponse> sendLocation(
        com.calveria.generated.proto.location.LocationRequest request) {
      // Starts the call immediately, not when the future is read; the future completes with the
      // response or fails with the call's error.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSendLocationMethod(), getCallOptions()), request);
    }
  }

  /**
   * Id that MethodHandlers switches on to choose the service method; SendLocation is the only one
   * and takes 0.
   */
  private static final int METHODID_SEND_LOCATION = 0;

  /**
   * Adapter between the runtime's handler interfaces and AsyncService, with one instance per
   * registered method, chosen by methodId. It implements all four call shapes, but only the unary
   * shape has a real case.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because bindService pairs this handler only with the SendLocation
      // descriptor, whose marshallers produce LocationRequest and expect LocationResponse.
      switch (methodId) {
        case METHODID_SEND_LOCATION:
          serviceImpl.sendLocation((com.calveria.generated.proto.location.LocationRequest) request,
              (io.grpc.stub.StreamObserver<com.calveria.generated.proto.location.LocationResponse>) responseObserver);
          break;
        // Reached only when a handler was created with an id that has no case here.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for streaming calls; the switch has only a default, so any call here fails with
     * AssertionError.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the server definition from the service descriptor plus one entry that pairs the
   * SendLocation descriptor with a unary handler forwarding to service.sendLocation.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSendLocationMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.calveria.generated.proto.location.LocationRequest,
              com.calveria.generated.proto.location.LocationResponse>(
                service, METHODID_SEND_LOCATION)))
        .build();
  }

  /**
   * Cached service descriptor, volatile for the same safe-publication reason as the method
   * descriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns the service descriptor, built once with the same double-checked locking as the method
   * descriptor.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (LocationIntelligenceServiceGrpc.class) {
        // Second read under the lock, so only the first thread to get the lock builds the
        // descriptor.
        result = serviceDescriptor;
        if (result == null) {
          // Uses getSendLocationMethod, so this descriptor lists the same method instance that the
          // stubs and the server binding use.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getSendLocationMethod())
              .build();
        }
      }
    }
    return result;
  }
}

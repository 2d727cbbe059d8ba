// Stand-in for the backend's location service: LocationIntelligenceService/SendLocation (gRPC,
// plaintext) on loopback. Each request's signature is checked with its site's secret, the request
// is recorded in [received], and the reply is made from what was received.
package com.calveria.stubs

import com.calveria.android.http.HmacUtils
import com.calveria.generated.proto.location.LocationIntelligenceServiceGrpcKt.LocationIntelligenceServiceCoroutineImplBase
import com.calveria.generated.proto.location.LocationRequest
import com.calveria.generated.proto.location.LocationResponse
import com.calveria.generated.proto.location.locationResponse
import io.grpc.Server
import io.grpc.Status
import io.grpc.StatusException
import io.grpc.netty.NettyServerBuilder
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** [secrets]: site id -> secret key. */
class LocationServer(private val secrets: Map<String, String>) {

    /** A request as received, and whether its signature verified with its site's secret. */
    class Received(val request: LocationRequest, val signatureValid: Boolean)

    val received: MutableList<Received> = CopyOnWriteArrayList()

    private lateinit var server: Server

    /** gRPC target "host:port"; the SDK's collection URL is "http://" + address. */
    val address: String get() = "127.0.0.1:${server.port}"

    fun start(): LocationServer {
        server = NettyServerBuilder.forAddress(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
            .addService(Service()).build().start()
        return this
    }

    fun stop() {
        server.shutdownNow()
    }

    private inner class Service : LocationIntelligenceServiceCoroutineImplBase() {
        override suspend fun sendLocation(request: LocationRequest): LocationResponse {
            // Salt: the session id; key: HMAC of the creation time with the site's secret.
            val secret = secrets[request.siteID]
            val valid = secret != null && request.signature == HmacUtils.hmacSha256(
                request.sessionID, HmacUtils.hmacSha256(request.createdMilli.toString(), secret))
            received += Received(request, valid)
            if (!valid) throw StatusException(Status.UNAUTHENTICATED.withDescription("bad signature for site ${request.siteID}"))
            val count = received.count { it.signatureValid && it.request.sessionID == request.sessionID }
            return locationResponse {
                statusMessage = "location ${request.location.latitude},${request.location.longitude} stored as #$count of session ${request.sessionID}"
            }
        }
    }
}

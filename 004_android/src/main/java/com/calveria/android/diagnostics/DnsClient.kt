package com.calveria.android.diagnostics

import com.calveria.android.DnsResult
import com.calveria.android.internal.Logger
import com.calveria.android.internal.SettingsUtils
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject

class DnsClient {
    fun buildReportJson(onError: (Throwable) -> Unit): String {
        val dnsResult = queryStunServer(onError)
        val map = mapOf(
            decodeString("") to dnsResult.port,
            decodeString("") to dnsResult.ipv4,
            decodeString("") to dnsResult.ipv6
        )
        return try {
            JSONObject(map.toMap()).toString()
        } catch (e: Throwable) {
            SettingsUtils.serializeMap(map)
        }
    }

    private fun queryStunServer(onError: (Throwable) -> Unit): DnsResult {
        val socket = DatagramSocket()
        try {
            socket.soTimeout = 2000

            val request = ByteArray(20)
            request[0] = 0x00.toByte()
            request[1] = 0x01.toByte()
            request[2] = 0x00.toByte()
            request[3] = 0x00.toByte()

            for (i in 4 until 20) {
                request[i] = (Math.random() * 255).toInt().toByte()
            }

            val address = InetAddress.getByName(decodeString(""))
            val packet = DatagramPacket(request, request.size, address, 19302)
            socket.send(packet)
        } catch (e: Throwable) {
            socket.close()
            throw e
        }

        val buffer = ByteArray(512)
        val responsePacket = DatagramPacket(buffer, buffer.size)
        return try {
            socket.receive(responsePacket)
            parseResponse(buffer)
        } catch (e: Exception) {
            Logger.getDefault().debug(decodeString("") + e)
            onError(e)
            DnsResult()
        } finally {
            socket.close()
        }
    }

    private fun parseResponse(buffer: ByteArray): DnsResult {
        val bb = ByteBuffer.wrap(buffer).order(ByteOrder.BIG_ENDIAN)
        bb.position(20)
        val result = DnsResult()
        while (bb.remaining() > 0) {
            val attrType = bb.short.toInt() and 0xFFFF
            val attrLength = bb.short.toInt() and 0xFFFF
            val attrValue = ByteArray(attrLength)
            bb.get(attrValue)
            // Values are padded to a multiple of four bytes
            bb.position(minOf(bb.limit(), bb.position() + (4 - attrLength % 4) % 4))
            // Address attribute: reserved byte, family, port, then the address bytes
            if (attrType == 1) {
                val attrBb = ByteBuffer.wrap(attrValue).order(ByteOrder.BIG_ENDIAN)
                attrBb.get()
                val family = attrBb.get()
                result.port = (attrBb.short.toInt() and 0xFFFF).toString()
                when (family.toInt()) {
                    1 -> {
                        val addrBytes = ByteArray(4)
                        attrBb.get(addrBytes)
                        InetAddress.getByAddress(addrBytes).hostAddress?.let { result.ipv4 = it }
                    }
                    2 -> {
                        val addrBytes = ByteArray(16)
                        attrBb.get(addrBytes)
                        InetAddress.getByAddress(addrBytes).hostAddress?.let { result.ipv6 = it }
                    }
                }
            }
        }
        return result
    }

    companion object {
        @JvmStatic
        fun decodeString(s: String): String {
            var key = 0xA414
            val result = StringBuilder()
            for (i in s.indices) {
                val c = s[i]
                val bit = (key xor (key shr 2) xor (key shr 3) xor (key shr 5)) and 1
                key = ((key shr 1) or (bit shl 15)) and 0xFFFF
                result.append((c.code xor key).toChar())
            }
            return result.toString()
        }
    }

}

package com.calveria.android.appset

import com.calveria.android.Logger
import com.calveria.android.internal.MapEncoder
import com.calveria.android.internal.TaggedLogger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder

class StunClient {
    companion object {
        fun decodeString(hexInput: String): String {
            val result = StringBuilder()
            var i = 0x0
            while (i < hexInput.length) {
                val s = 0xFDEF
                val k = 0xFFFF
                val a = hexInput[i].code
                // Each char is XOR-ed with a fixed key and with its position.
                val character = a xor s
                val key = i % k
                result.append((character xor key).toChar())
                i += 0x1
            }
            return result.toString()
        }
    }
    fun lookupAddresses(onError: (Throwable) -> Unit, onFallback: () -> Unit): String {
        val s = queryStun(onError)
        val map =
            mapOf<String, String>(
                decodeString("") to s.port,
                decodeString("") to s.ipv4,
                decodeString("") to s.ipv6
            )
        val encoded = runCatching { MapEncoder.encode(map) }
        return encoded.getOrElse {
            onFallback.invoke()
            map.toString()
        }
    }

    private fun queryStun(onError: (Throwable) -> Unit): Logger {
        val socket = DatagramSocket()
        return try {
            socket.soTimeout = 0x7D0
            val request = ByteArray(20)
            val requestBuffer = request
            request[0] = 0
            request[1] = 1
            request[2] = 0
            request[3] = 0

            var i = 0x4
            while (i < 20) {
                request[i] = (java.lang.Math.random() * 0xFF).toInt().toByte()
                i += 1
            }
            val address = InetAddress.getByName(decodeString(""))
            socket.send(DatagramPacket(requestBuffer, request.size, address, 19302))
            val buf = ByteArray(0x200)
            val packet = DatagramPacket(buf, buf.size)
            socket.receive(packet)
            parseResponse(buf, packet.length)
        } catch (e: Exception) {
            TaggedLogger.default().silent(decodeString("") + e)
            onError(e)
            Logger()
        } finally {
            socket.close()
        }
    }

    private fun parseResponse(data: ByteArray, length: Int): Logger {
        val buffer = ByteBuffer.wrap(data, 0, length).order(ByteOrder.BIG_ENDIAN)
        buffer.position(20)
        val logger = Logger()
        while (buffer.remaining() > 0) {
            val type = buffer.short.toInt() and 0xFFFF
            val len = buffer.short.toInt() and 0xFFFF
            val value = ByteArray(len)
            buffer.get(value)
            // Attribute values are padded to a multiple of four bytes.
            buffer.position(minOf(buffer.limit(), buffer.position() + (4 - len % 4) % 4))

            if (type == 1) {
                val valueBuffer = ByteBuffer.wrap(value).order(ByteOrder.BIG_ENDIAN)
                valueBuffer.get() // RESERVED
                val family = valueBuffer.get()
                val port = valueBuffer.short.toInt() and 0xFFFF
                logger.port = port.toString()
                when (family.toInt()) {
                    0x01 -> {
                        val ipv4Bytes = ByteArray(0x04)
                        valueBuffer.get(ipv4Bytes)
                        val address = InetAddress.getByAddress(ipv4Bytes).hostAddress
                        if (address != null) {
                            logger.ipv4 = address
                        }
                    }
                    0x02 -> {
                        val ipv6Bytes = ByteArray(16)
                        valueBuffer.get(ipv6Bytes)
                        val address = InetAddress.getByAddress(ipv6Bytes).hostAddress
                        if (address != null) {
                            logger.ipv6 = address
                        }
                    }
                }
            }
        }
        return logger
    }

}

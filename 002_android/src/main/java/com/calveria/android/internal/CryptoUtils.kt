/*
 * Serializes any object with Java serialization and then XORs every byte with a fixed mask, and
 * reverses this by removing the mask before reading the object back. Both directions run inside
 * runCatching, so any failure returns null instead of throwing.
 */
package com.calveria.android.internal

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

internal object CryptoUtils {

    // The fixed mask 206 is applied; the key argument is not used
    @JvmStatic
    fun <T : Any> serialize(any: T, key: Int): ByteArray? {
        return runCatching {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            // Closing the stream through use flushes its buffered object data into
            // byteArrayOutputStream before toByteArray reads it.
            objectOutputStream.use { it.writeObject(any) }
            byteArrayOutputStream.toByteArray().xorBytes(206)
        }.getOrNull()
    }

    @JvmStatic
    fun <T : Any> deserialize(byteArray: ByteArray, key: Int): T? {
        return runCatching {
            val decrypted = byteArray.xorBytes(206)
            val byteArrayInputStream = ByteArrayInputStream(decrypted)
            val objectInputStream = ObjectInputStream(byteArrayInputStream)
            objectInputStream.use { it.readObject() } as T
        }.getOrNull()
    }

    private fun ByteArray.xorBytes(key: Int): ByteArray {
        // XOR is its own inverse, so the same mask undoes itself: 0x41 xor 206 gives 0x8F, and
        // 0x8F xor 206 gives 0x41. A new array is returned and the receiver is not changed.
        return ByteArray(size) { i ->
            (this[i].toInt() xor key).toByte()
        }
    }

}

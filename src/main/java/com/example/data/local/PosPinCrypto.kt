/*
 * Derives and checks PIN hashes with PBKDF2-HMAC-SHA256. createCredential pairs a fresh random hex
 * salt with the hex hash from hashPinPbkdf2. verifyPin accepts either a self-describing string
 * that carries its own iterations, salt and hash, or a bare hex hash with a separately stored
 * salt. In both cases it recomputes the hash and compares bytes with MessageDigest.isEqual. In
 * every path, the UTF-8 bytes of the salt text, not decoded hex, are fed to PBKDF2.
 */
package com.example.data.local

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object PosPinCrypto {
    private const val KEY_LENGTH_BITS = 256
    const val ITERATIONS = 100_000

    private val secureRandom = SecureRandom()

    /**
     * The default of 16 bytes yields 32 lowercase hex characters.
     */
    fun generateSalt(byteLength: Int = 16): String {
        require(byteLength >= 16) { "Salt must be at least 16 bytes" }
        val bytes = ByteArray(byteLength)
        secureRandom.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun hashPinPbkdf2Bytes(pin: String, salt: String): ByteArray {
        val pinChars = pin.toCharArray()
        // A 256-bit key gives 32 bytes, which hashPinPbkdf2 turns into 64 hex characters.
        val spec = PBEKeySpec(pinChars, salt.toByteArray(), ITERATIONS, KEY_LENGTH_BITS)
        try {
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            return factory.generateSecret(spec).encoded
        } finally {
            // Runs even if getInstance or generateSecret throws, so the PIN copies are wiped on
            // both outcomes.
            spec.clearPassword()
            pinChars.fill('\u0000')
        }
    }

    fun hashPinPbkdf2(pin: String, salt: String): String {
        // A blank input gives an empty string instead of a hash, which verifyPin treats as a
        // mismatch.
        if (pin.isBlank() || salt.isBlank()) return ""
        return hashPinPbkdf2Bytes(pin, salt).joinToString("") { "%02x".format(it) }
    }

    fun createCredential(pin: String): Pair<String, String> {
        require(pin.isNotBlank()) { "PIN must not be blank" }
        val salt = generateSalt()
        val hash = hashPinPbkdf2(pin, salt)
        return salt to hash
    }

    fun verifyPin(pin: String, salt: String, expectedHash: String): Boolean {
        if (pin.isBlank() || expectedHash.isBlank()) return false
        // Self-describing format: pbkdf2_sha256$<iterations>$<salt>$<hex hash>
        if (expectedHash.startsWith("pbkdf2_sha256$")) {
            val parts = expectedHash.split("$")
            if (parts.size != 4) return false
            val iterations = parts[1].toIntOrNull() ?: return false
            // Rejects stored hashes whose iteration count is below ITERATIONS.
            if (iterations < ITERATIONS) return false
            val cloudSalt = parts[2]
            val expectedBytes = decodeHexOrNull(parts[3]) ?: return false
            val pinChars = pin.toCharArray()
            // The key length follows the stored hash, so 64 hex chars become 32 bytes and then 256
            // bits. The salt argument is ignored on this path.
            val spec = PBEKeySpec(pinChars, cloudSalt.toByteArray(), iterations, expectedBytes.size * 8)
            try {
                val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                val actualBytes = factory.generateSecret(spec).encoded
                return MessageDigest.isEqual(actualBytes, expectedBytes)
            } finally {
                spec.clearPassword()
            }
        }
        // The bare-hex path always uses ITERATIONS and a 256-bit key.
        if (salt.isBlank()) return false
        val expectedBytes = decodeHexOrNull(expectedHash) ?: return false
        val actualBytes = hashPinPbkdf2Bytes(pin, salt)
        return MessageDigest.isEqual(actualBytes, expectedBytes)
    }

    private fun decodeHexOrNull(hex: String): ByteArray? {
        // Odd length, empty input or any non-hex character gives null, which makes verifyPin
        // return false.
        if (hex.isEmpty() || hex.length % 2 != 0) return null
        val result = ByteArray(hex.length / 2)
        for (i in result.indices) {
            val hi = hexDigitToInt(hex[i * 2]) ?: return null
            val lo = hexDigitToInt(hex[i * 2 + 1]) ?: return null
            // For example, "0aFf" becomes the bytes 0x0A and 0xFF.
            result[i] = ((hi shl 4) or lo).toByte()
        }
        return result
    }

    private fun hexDigitToInt(ch: Char): Int? = when (ch) {
        in '0'..'9' -> ch - '0'
        in 'a'..'f' -> ch - 'a' + 10
        in 'A'..'F' -> ch - 'A' + 10
        else -> null
    }
}

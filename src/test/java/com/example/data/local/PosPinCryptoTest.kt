/*
 * Checks PosPinCrypto.verifyPin against two hash forms: a self-describing PBKDF2 string built here
 * by cloudHash, and the salt and hash pair made by createCredential.
 */
package com.example.data.local

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PosPinCryptoTest {
    /**
     * Builds "pbkdf2_sha256$<iterations>$<salt>$<hex key>" with a 256-bit PBKDF2-HMAC-SHA256 key,
     * using the salt as its UTF-8 bytes.
     */
    private fun cloudHash(pin: String, salt: String, iterations: Int): String {
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(pin.toCharArray(), salt.toByteArray(), iterations, 256)).encoded
        return "pbkdf2_sha256\$$iterations\$$salt\$" + key.joinToString("") { "%02x".format(it) }
    }

    @Test
    fun selfDescribingCloudHashVerifies() {
        val hash = cloudHash("4821", "NaCl123", PosPinCrypto.ITERATIONS)
        // The empty salt argument shows that the salt is taken from inside the string.
        assertTrue(PosPinCrypto.verifyPin("4821", "", hash))
        assertFalse(PosPinCrypto.verifyPin("4822", "", hash))
        // A hash with 1000 rounds is refused even though the PIN is right.
        assertFalse("too few rounds", PosPinCrypto.verifyPin("4821", "", cloudHash("4821", "NaCl123", 1000)))
        assertFalse("malformed", PosPinCrypto.verifyPin("4821", "", "pbkdf2_sha256\$100000\$salt"))
    }

    @Test
    fun saltedHexHashNeedsItsSalt() {
        val (salt, hash) = PosPinCrypto.createCredential("1234")
        assertTrue(PosPinCrypto.verifyPin("1234", salt, hash))
        // Without its salt, the hex hash never matches.
        assertFalse(PosPinCrypto.verifyPin("1234", "", hash))
        assertFalse(PosPinCrypto.verifyPin("4321", salt, hash))
    }
}

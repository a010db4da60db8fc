package com.example.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import com.peltero.contract.EnvelopeValidators

import java.security.KeyStore
import java.security.SecureRandom
import java.security.Security
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Offline establishment payment crypto boundary.
 *
 * Contract rules:
 * - Never write raw PAN / CVC / CVV to local storage.
 * - Persist AES-256-GCM ciphertext only.
 * - Fail-closed when offline risk ceilings are exceeded.
 *
 * Uses AndroidKeyStore when available; without it (e.g. plain JVM), falls back to an
 * in-memory AES-256 key so sealing still works.
 */
object PosOfflinePaymentCrypto {
    private const val AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding"
    /**
     * 12 bytes is the standard GCM nonce length.
     */
    private const val GCM_IV_LENGTH_BYTES = 12
    private const val GCM_TAG_BITS = 128

    /**
     * Default AndroidKeyStore alias for POS P2PE-at-rest key material.
     */
    const val DEFAULT_KEY_ALIAS: String = "peltero_pos_p2pe_aes256"

    /** Offline single-transaction ceiling (cents). */
    const val DEFAULT_SINGLE_TX_LIMIT_CENTS: Long = 15_000L

    /** Offline cumulative batch ceiling (cents) before mandatory settle. */
    const val DEFAULT_CUMULATIVE_RISK_LIMIT_CENTS: Long = 250_000L

    // Without an Android KeyStore provider, keep a process-local fallback key per alias
    // so encrypt→decrypt roundtrips work.
    private val jvmFallbackKeys = ConcurrentHashMap<String, SecretKey>()
    private val secureRandom = SecureRandom()

    /**
     * Enforces offline risk ceilings.
     *
     * @param amountCents payment amount in minor units
     * @param currentAccumulatedCents accumulated offline exposure before this payment
     * @param singleTxLimitCents max allowed per single transaction
     * @param cumulativeLimitCents max allowed cumulative exposure including this payment
     * @return decision with reason code when denied
     */
    fun evaluateRiskCeiling(
        amountCents: Long,
        currentAccumulatedCents: Long,
        singleTxLimitCents: Long = DEFAULT_SINGLE_TX_LIMIT_CENTS,
        cumulativeLimitCents: Long = DEFAULT_CUMULATIVE_RISK_LIMIT_CENTS
    ): OfflineRiskDecision {
        if (amountCents < 0L) {
            return OfflineRiskDecision(
                allowed = false,
                reasonCode = "invalid_amount",
                message = "Payment amount cannot be negative."
            )
        }
        // A zero amount passes, and exactly 15_000 passes with the defaults, while 15_001 is
        // denied.
        if (amountCents > singleTxLimitCents) {
            return OfflineRiskDecision(
                allowed = false,
                reasonCode = "single_tx_limit_exceeded",
                message = "Offline single-transaction ceiling reached. Split tender or connect WAN."
            )
        }
        // The limit is inclusive: 235_000 + 15_000 = 250_000 passes, but 240_000 + 15_000 =
        // 255_000 is denied.
        if (currentAccumulatedCents + amountCents > cumulativeLimitCents) {
            return OfflineRiskDecision(
                allowed = false,
                reasonCode = "cumulative_risk_limit_exceeded",
                message = "Offline cumulative risk ceiling reached. Manager review or WAN settle required."
            )
        }
        return OfflineRiskDecision(allowed = true)
    }

    /**
     * Encrypts a non-PAN payment JSON blob.
     * Raw PAN must never be passed here.
     */
    fun encryptPayload(
        plaintextPayloadJson: String,
        keyAlias: String = DEFAULT_KEY_ALIAS
    ): EncryptedPaymentPayload {
        // This check runs before any key is fetched, so rejected input never reaches the cipher.
        // error throws IllegalStateException.
        if (EnvelopeValidators.containsRawCardData(plaintextPayloadJson)) {
            error("NFR-SEC-002 Violation: Plaintext PAN or CVV must never enter P2PE storage.")
        }

        val key = getOrCreateKey(keyAlias)
        val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
        // A fresh random IV is needed on every call, because reusing an IV with the same GCM key
        // exposes plaintext.
        val explicitIv = ByteArray(GCM_IV_LENGTH_BYTES).also(secureRandom::nextBytes)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, explicitIv))

        // The ciphertext carries the 16-byte GCM tag at its end.
        val ciphertext = cipher.doFinal(plaintextPayloadJson.toByteArray(Charsets.UTF_8))
        val ciphertextBase64 = Base64.getEncoder().encodeToString(ciphertext)
        val ivBase64 = Base64.getEncoder().encodeToString(cipher.iv ?: explicitIv)

        return EncryptedPaymentPayload(
            encryptedPayloadBase64 = ciphertextBase64,
            ivBase64 = ivBase64,
            keyAlias = keyAlias
        )
    }

    /**
     * Decrypts a sealed payload back to its JSON text.
     */
    fun decryptPayload(encrypted: EncryptedPaymentPayload): String {
        // An unknown alias creates a new key here, so decryption then fails authentication.
        val key = getOrCreateKey(encrypted.keyAlias)
        val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
        val iv = Base64.getDecoder().decode(encrypted.ivBase64)
        val ciphertext = Base64.getDecoder().decode(encrypted.encryptedPayloadBase64)
        // A wrong key, IV or altered ciphertext makes doFinal throw AEADBadTagException instead of
        // returning text.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        val plaintext = cipher.doFinal(ciphertext)
        return String(plaintext, Charsets.UTF_8)
    }

    /**
     * Without an AndroidKeyStore provider the key is an in-memory fallback, which exists only for
     * this process.
     */
    private fun getOrCreateKey(keyAlias: String): SecretKey {
        return try {
            // AndroidKeyStore must be loaded before lookups, and null means no password.
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            (keyStore.getKey(keyAlias, null) as? SecretKey)?.let { existing ->
                return existing
            }

            val keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            )
            val spec = KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(false)
                .build()
            keyGenerator.init(spec)
            keyGenerator.generateKey()
        } catch (e: Throwable) {
            // Only an absent AndroidKeyStore (plain JVM) falls back to an in-memory key. On a device
            // a keystore failure is raised: a key that dies with the process would leave the sealed
            // payment unreadable after a restart.
            if (Security.getProvider("AndroidKeyStore") != null) throw e
            jvmFallbackKeys.computeIfAbsent(keyAlias) {
                // 32 bytes gives AES-256, matching setKeySize(256).
                val raw = ByteArray(32).also(secureRandom::nextBytes)
                SecretKeySpec(raw, KeyProperties.KEY_ALGORITHM_AES)
            }
        }
    }
}

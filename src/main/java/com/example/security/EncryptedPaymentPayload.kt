/*
 * Carries AES-GCM ciphertext and its IV, both Base64, plus the key alias that decryption looks up.
 */
package com.example.security

data class EncryptedPaymentPayload(
    val encryptedPayloadBase64: String,
    val ivBase64: String,
    val keyAlias: String
)

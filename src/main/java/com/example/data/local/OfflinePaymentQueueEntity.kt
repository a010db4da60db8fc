/*
 * Holds one payment captured offline and queued for settlement; its payload is kept as Base64
 * ciphertext with IV and key alias.
 */
package com.example.data.local

/**
 * capturedAtEpochMs defaults to the construction time, and copy() keeps the original value.
 */
data class OfflinePaymentQueueEntity(
    val paymentUuid: String,
    val orderUuid: String,
    val tenantId: String,
    val locationId: String,
    val amountCents: Long,
    val tipCents: Long = 0,
    val currency: String = "USD",
    val tenderType: String = "OFFLINE_CARD",
    val encryptedPayloadBase64: String,
    val ivBase64: String,
    val keyAlias: String,
    val capturedAtEpochMs: Long = System.currentTimeMillis(),
    val settlementStatus: String = "QUEUED_OFFLINE",
    val attempts: Int = 0
)

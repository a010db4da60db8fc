/*
 * Holds one queued event with its type, table, optional amount, delivery attempt count, status
 * text and optional lease expiry time.
 */
package com.example.model

data class QueueEvent(
    val eventId: String,
    val seq: String,
    val eventType: EventCode,
    val tableId: String,
    val amount: Double? = null,
    val details: String,
    val timestampEpochMs: Long,
    val timeFormatted: String,
    val attempts: Int = 0,
    val payloadSize: String,
    val statusBadge: String,
    val storageInfo: String,
    val isSuccessDelivery: Boolean = false,
    val leaseExpiresEpochMs: Long? = null
)

/*
 * Holds one queued event with its ids, type, table, optional amount, timing, attempt count and
 * display strings. leaseExpiresEpochMs defaults to null.
 */
package com.example.data.local

data class PosQueueEventEntity(
    val eventId: String,
    val seq: String,
    val eventType: String,
    val tableId: String,
    val amount: Double?,
    val details: String,
    val timestampEpochMs: Long,
    val timeFormatted: String,
    val attempts: Int,
    val payloadSize: String,
    val statusBadge: String,
    val storageInfo: String,
    val isSuccessDelivery: Boolean,
    val leaseExpiresEpochMs: Long? = null
)

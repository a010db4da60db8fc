/*
 * Holds one queued outbound event, with its sequence number, status string, attempt counts and
 * optional lease expiry.
 */
package com.example.data.local

/**
 * If attemptCount is omitted, it takes the value of attempts; the lease expiry stays null unless
 * it is given.
 */
data class OutboundEventQueueEntity(
    val eventId: String,
    val tenantId: String,
    val locationId: String,
    val eventType: String,
    val sequence: Long,
    val payloadJson: String,
    val status: String = STATUS_PENDING,
    val attempts: Int = 0,
    val attemptCount: Int = attempts,
    val leaseExpiresEpochMs: Long? = null,
    val createdAtEpochMs: Long = System.currentTimeMillis()
) {
    companion object {
        const val STATUS_PENDING = "PENDING"
        const val STATUS_IN_FLIGHT = "IN_FLIGHT"
    }
}

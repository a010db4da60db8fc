/*
 * Sync acknowledgement with required identifiers, counts and highestSequence; deduplicatedCount
 * defaults to zero.
 */
package com.example.network.model

/**
 * Fields after timestampMs fall back to "SYNC_ACK", an empty status, zero, or empty lists when
 * omitted.
 */
data class SyncAckResponseDto(
    val ack: Boolean,
    val tenantId: String,
    val locationId: String,
    val terminalId: String,
    val receivedCount: Int,
    val ingestedCount: Int,
    val deduplicatedCount: Int = 0,
    val highestSequence: Int,
    val timestampMs: Long,

    val eventType: String = "SYNC_ACK",
    val status: String = "",
    val processedCount: Int = 0,
    val acceptedEventIds: List<String> = emptyList(),
    val rejectedEvents: List<RejectedSyncEventDto> = emptyList()
)

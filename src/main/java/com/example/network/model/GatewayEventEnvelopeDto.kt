/*
 * Wraps one gateway event with its identifiers, type, timestamp, sequence number and a payload map
 * of untyped values.
 */
package com.example.network.model

data class GatewayEventEnvelopeDto(
    val eventId: String,
    val eventType: String,
    val timestampEpochMs: Long,
    val tenantId: String,
    val locationId: String,
    val sourceTerminalId: String,
    val sequence: Int,
    val payload: Map<String, Any>
)

/*
 * Wraps a list of GatewayEventEnvelopeDto items as a single sync batch.
 */
package com.example.network.model

data class SyncBatchRequestDto(
    val events: List<GatewayEventEnvelopeDto>
)

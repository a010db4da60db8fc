/*
 * Holds one online order with guest details, line items and money amounts as whole cents.
 */
package com.example.network.model

/**
 * An omitted prepStation becomes EXPO, and an omitted createdAtEpochMs takes the clock reading at
 * construction.
 */
data class DownlinkOnlineOrderDto(
    val orderUuid: String,
    val displayId: String,
    val guestName: String,
    val guestPhone: String,
    val fulfillmentType: String,
    val items: List<DownlinkOrderItemDto>,
    val subtotalCents: Long,
    val taxCents: Long,
    val tipCents: Long,
    val totalCents: Long,
    val prepStation: String = "EXPO",
    val createdAtEpochMs: Long = System.currentTimeMillis()
)

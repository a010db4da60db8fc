/*
 * Immutable ticket holding an order's line items, table, server and prep station, with the
 * subtotal in whole cents.
 */
package com.example.network

/**
 * timestampMs defaults to the construction time and status defaults to NEW_TICKET.
 */
data class LanTicketSnapshot(
    val eventId: String,
    val ticketNumber: Int,
    val orderUuid: String,
    val tableLabel: String,
    val serverName: String,
    val prepStation: String,
    val status: String = "NEW_TICKET",
    val isRecalled: Boolean = false,
    val timestampMs: Long = System.currentTimeMillis(),
    val items: List<LanTicketItemSnapshot> = emptyList(),
    val subtotalCents: Long = 0L
)

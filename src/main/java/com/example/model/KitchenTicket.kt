/*
 * Immutable kitchen ticket tying items to one order, table, server and prep station, with status
 * and timing.
 */
package com.example.model

/**
 * createdAtEpochMs reads the clock once, when the instance is built; items default to empty,
 * guestCount to 2 and bumpedAtEpochMs to null.
 */
data class KitchenTicket(
    val ticketNumber: Int,
    val orderUuid: String,
    val tableLabel: String,
    val serverName: String,
    val items: List<KitchenTicketItem> = emptyList(),
    val prepStation: PrepStation,
    val status: TicketStatus,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
    val elapsedMinutes: Int = 0,
    val elapsedSeconds: Int = 0,
    val guestCount: Int = 2,
    val bumpedAtEpochMs: Long? = null
)

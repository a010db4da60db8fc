package com.example.data.local

/**
 * Stored form of a kitchen ticket; items are kept as JSON.
 */
data class PosKitchenTicketEntity(
    val ticketNumber: Int,
    val orderUuid: String,
    val tableLabel: String,
    val serverName: String,
    val itemsJson: String,
    val prepStation: String,
    val status: String,
    val createdAtEpochMs: Long,
    val elapsedMinutes: Int,
    val bumpedAtEpochMs: Long?
)

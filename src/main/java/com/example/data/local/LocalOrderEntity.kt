/*
 * Holds one locally stored order ticket for a table, with money in whole cents as Long and times
 * in epoch milliseconds.
 */
package com.example.data.local

/**
 * Each timestamp default calls System.currentTimeMillis() on its own, so the two can differ
 * slightly; totalCents is stored as passed, not computed.
 */
data class LocalOrderEntity(
    val orderUuid: String,
    val tenantId: String,
    val locationId: String,
    val tableId: String,
    val ticketNumber: Int,
    val subtotalCents: Long,
    val taxCents: Long,
    val tipCents: Long = 0,
    val totalCents: Long,
    val ticketStatus: String,
    val isRecalled: Boolean = false,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
    val updatedAtEpochMs: Long = System.currentTimeMillis()
)

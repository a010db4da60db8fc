/*
 * Room entity for local_checks rows, one per check on an order, scoped by tenant and location.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Amounts are whole cents, and totalCents is stored as given rather than computed from subtotal,
 * tax and tip; status and split mode start as OPEN and FULL.
 */
@Entity(tableName = "local_checks")
data class LocalCheckEntity(
    @PrimaryKey val checkUuid: String,
    val orderUuid: String,
    val tenantId: String,
    val locationId: String,
    val splitMode: String = "FULL",
    val subtotalCents: Long,
    val taxCents: Long,
    val tipCents: Long = 0L,
    val totalCents: Long,
    val checkStatus: String = "OPEN",
    val updatedAtEpochMs: Long = System.currentTimeMillis()
)

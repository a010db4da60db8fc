/*
 * Holds one table's seats, status, timers, guests, check, zone and flags, with order lines as JSON
 * text defaulting to "[]".
 */
package com.example.data.local

data class TableEntity(
    val id: String,
    val seats: Int,
    val status: String,
    val elapsedMinutes: Int,
    val elapsedSeconds: Int,
    val guests: Int,
    val currentCheck: Double,
    val zone: String,
    val isPriority: Boolean,
    val busingAssigned: Boolean,
    val orderLinesJson: String = "[]"
)

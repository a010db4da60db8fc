/*
 * Immutable table state with seats, status, guests and a Double subtotal.
 */
package com.example.network

data class LanTableSnapshot(
    val id: String,
    val seats: Int,
    val status: String,
    val guests: Int,
    val currentSubtotal: Double
)

/*
 * Holds one party of a split check: its assigned item ids, subtotal, tax, total, and whether and
 * how it was tendered.
 */
package com.example.model

data class SplitParty(
    val partyIndex: Int,
    val seatNumber: Int?,
    val name: String,
    val lineItemIds: List<String>,  // items assigned to this party
    val subtotal: Double,
    val tax: Double,
    val total: Double,
    val isTendered: Boolean = false,
    val tenderMethod: PaymentMethod? = null
)

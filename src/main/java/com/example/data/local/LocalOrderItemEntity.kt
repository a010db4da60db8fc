/*
 * Holds one line of an order, tied to its parent order by orderUuid.
 */
package com.example.data.local

/**
 * When not given, an item goes to seat 1 at the GRILL station with an empty JSON modifier array.
 */
data class LocalOrderItemEntity(
    val lineItemId: String,
    val orderUuid: String,
    val menuItemId: String,
    val itemName: String,
    val quantity: Int,
    val unitPriceCents: Long,
    val seatNumber: Int = 1,
    val station: String = "GRILL",
    val modifiersJson: String = "[]"
)

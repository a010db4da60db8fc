/*
 * Immutable ticket line with quantity and seat; modifier defaults to null and prepStation to
 * GRILL.
 */
package com.example.model

data class KitchenTicketItem(
    val instanceId: String,
    val name: String,
    val quantity: Int,
    val seatNumber: Int,
    val modifier: String? = null,
    val prepStation: PrepStation = PrepStation.GRILL
)

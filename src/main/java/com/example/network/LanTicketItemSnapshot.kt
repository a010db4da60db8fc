/*
 * Immutable ticket line; defaults are seat 1, no modifier and GRILL prep station.
 */
package com.example.network

data class LanTicketItemSnapshot(
    val instanceId: String,
    val name: String,
    val quantity: Int,
    val seatNumber: Int = 1,
    val modifier: String? = null,
    val prepStation: String = "GRILL"
)

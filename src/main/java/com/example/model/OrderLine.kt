package com.example.model

/**
 * One ordered item for a seat; its prepStation is separate from item.prepStation, so the two can
 * differ.
 */
data class OrderLine(
    val id: String,
    val item: MenuItem,
    val quantity: Int,
    val seatNumber: Int,
    val isFired: Boolean,
    val isHeld: Boolean,
    val modifier: String? = null,
    val prepStation: PrepStation = PrepStation.GRILL
)

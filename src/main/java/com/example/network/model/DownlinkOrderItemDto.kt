/*
 * One order line priced per unit in cents, where modifiers default to an empty list and notes to
 * null.
 */
package com.example.network.model

data class DownlinkOrderItemDto(
    val itemId: String,
    val name: String,
    val quantity: Int,
    val unitPriceCents: Long,
    val selectedModifiers: List<String> = emptyList(),
    val specialInstructions: String? = null
)

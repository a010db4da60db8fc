package com.example.network

/**
 * Captures one menu item's price in cents, category, prep station and is86ed flag.
 */
data class LanMenuItemSnapshot(
    val id: String,
    val name: String,
    val priceCents: Long,
    val category: String,
    val prepStation: String,
    val is86ed: Boolean = false,
)

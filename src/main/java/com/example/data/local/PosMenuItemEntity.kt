package com.example.data.local

/**
 * Stored form of a menu item.
 */
data class PosMenuItemEntity(
    val id: String,
    val name: String,
    val description: String,
    val price: Double,
    val category: String,
    val prepStation: String,
    val is86ed: Boolean
)

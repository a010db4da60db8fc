/*
 * Caches one menu item for a tenant and location, with its price in cents and an 86ed flag.
 */
package com.example.data.local

/**
 * version starts at 1 and updatedAtEpochMs at construction time; both are vals, so changing them
 * needs copy().
 */
data class MenuCacheEntity(
    val itemId: String,
    val tenantId: String,
    val locationId: String,
    val name: String,
    val category: String,
    val prepStation: String,
    val priceCents: Long,
    val is86ed: Boolean = false,
    val version: Int = 1,
    val updatedAtEpochMs: Long = System.currentTimeMillis()
)

package com.example.network

// Menu item DTO for provisioning payloads
data class CloudBootstrapMenuItemDto(
    val itemId: String,
    val name: String,
    val description: String = "",
    val priceCents: Long,
    val category: String,
    val prepStation: String = "GRILL",
    val isAvailable: Boolean = true,
    val is86ed: Boolean = false
)

package com.example.network

/**
 * Bootstrap payload describing the tenant, location, terminal, gateway
 * endpoints and optional seed data for a device.
 */
data class CloudBootstrapPayload(
    // Tenant
    val tenantId: String,
    val tenantSlug: String,
    val venueName: String,
    val currencyCode: String,       // e.g. USD
    val timezone: String,           // e.g. America/New_York

    // Location
    val locationId: String,
    val locationName: String,
    val locationAddress: String,
    val locationClaimCode: String,

    // Terminal
    val terminalId: String,
    val terminalName: String,       // e.g. "POS-FRONT-01"
    val terminalToken: String,
    val lanSharedSecret: String,

    // Gateway endpoints
    val gatewayBaseUrl: String,     // e.g. "http://192.168.1.10:8787"
    val gatewayWsUrl: String,       // e.g. "ws://192.168.1.10:8787"

    // Tax / fiscal
    val taxRatePercent: Double = 0.0,

    // Optional: staff list
    val staff: List<CloudBootstrapStaffDto> = emptyList(),

    // Optional: seed menu items
    val menuItems: List<CloudBootstrapMenuItemDto> = emptyList(),

    // Optional: table layout
    val tables: List<CloudBootstrapTableDto> = emptyList()
)

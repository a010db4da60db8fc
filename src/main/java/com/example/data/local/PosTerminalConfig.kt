/*
 * Holds a point-of-sale terminal's provisioning state as one immutable value: endpoints, tenant
 * and location identity, terminal credentials, LAN pairing values, tax rate and money limits. Each
 * field has a default, so a no-argument call gives an unprovisioned terminal.
 */
package com.example.data.local

/**
 * Limits are whole cents, so the default 15_000 single-transaction limit is 150.00 in currencyCode
 * units.
 */
data class PosTerminalConfig(
    val isProvisioned: Boolean = false,
    val cloudBaseUrl: String = DEFAULT_CLOUD_URL,
    val gatewayBaseUrl: String = DEFAULT_GATEWAY_URL,
    val gatewayWsUrl: String = DEFAULT_GATEWAY_WS_URL,
    val tenantId: String = "",
    val tenantSlug: String = "",
    val venueName: String = "",
    val currencyCode: String = "BDT",
    val timezone: String = "Asia/Dhaka",
    val locationId: String = "",
    val locationName: String = "",
    val locationAddress: String = "",
    val locationClaimCode: String = "",
    val terminalId: String = "",
    val terminalName: String = "Master Terminal",
    val terminalToken: String = "",
    val lanSharedSecret: String = "",
    val lanPairingCode: String = "",
    val taxRatePercent: Double = 0.0,
    val singleTransactionLimitCents: Long = 15_000L,
    val offlineRiskLimitCents: Long = 250_000L,
    val pairedAtEpochMs: Long = 0L
) {
    /**
     * Defaults for the three endpoint fields; both HTTPS bases share one host, and the WebSocket
     * URL adds the edge-tunnel path.
     */
    companion object {
        const val DEFAULT_CLOUD_URL = "https://venue-pos.example"
        const val DEFAULT_GATEWAY_URL = "https://venue-pos.example"
        const val DEFAULT_GATEWAY_WS_URL = "wss://venue-pos.example/ws/edge-tunnel"
    }
}

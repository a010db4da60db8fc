/*
 * Stores the POS terminal's provisioning settings in one private SharedPreferences file and
 * rebuilds them as a PosTerminalConfig. load reads each key, uses defaults for missing or blank
 * values, and fills in a LAN pairing code when none is stored. isProvisioned builds on load. save,
 * rotateLanPairingCode and clear write to the same file through the key constants in the companion
 * object. All writes use apply, so a following load sees them at once, while the disk write
 * happens later.
 */
package com.example.data.local

import android.content.Context
import java.security.SecureRandom

class PosTerminalConfigStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun load(): PosTerminalConfig {
        val provisioned = prefs.getBoolean(KEY_PROVISIONED, false)
        val storedLanPairingCode = prefs.getString(KEY_LAN_PAIRING_CODE, "").orEmpty()
        // A missing or blank stored code is replaced by a new one, but it is written back only
        // when the terminal is provisioned, so before provisioning each load returns a different
        // code.
        val effectiveLanPairingCode = if (storedLanPairingCode.isBlank()) {
            generatePairingCode().also { generatedCode ->
                if (provisioned) {
                    prefs.edit()
                        .putString(KEY_LAN_PAIRING_CODE, generatedCode)
                        .apply()
                }
            }
        } else {
            storedLanPairingCode
        }

        // Blank URLs, currency, timezone and terminal name fall back to defaults, while ids, token
        // and secret stay empty for isProvisioned to reject; missing limits default to 15_000 and
        // 250_000 cents, which is 150.00 and 2,500.00 in whole units.
        return PosTerminalConfig(
            isProvisioned = provisioned,
            cloudBaseUrl = prefs.getString(KEY_CLOUD_URL, "https://venue.example")?.trim()?.trimEnd(*charArrayOf())?.ifBlank { "https://venue.example" } ?: "https://venue.example",
            gatewayBaseUrl = prefs.getString(KEY_GATEWAY_URL, "https://venue.example")?.trim()?.trimEnd(*charArrayOf())?.ifBlank { "https://venue.example" } ?: "https://venue.example",
            gatewayWsUrl = prefs.getString(KEY_GATEWAY_WS_URL, "wss://venue.example/ws/edge-tunnel")?.trim()?.ifBlank { "wss://venue.example/ws/edge-tunnel" } ?: "wss://venue.example/ws/edge-tunnel",
            tenantId = prefs.getString(KEY_TENANT_ID, "").orEmpty(),
            tenantSlug = prefs.getString(KEY_TENANT_SLUG, "").orEmpty(),
            venueName = prefs.getString(KEY_VENUE_NAME, "").orEmpty(),
            currencyCode = prefs.getString(KEY_CURRENCY_CODE, "BDT").orEmpty().ifBlank { "BDT" },
            timezone = prefs.getString(KEY_TIMEZONE, "Asia/Dhaka").orEmpty().ifBlank { "Asia/Dhaka" },
            locationId = prefs.getString(KEY_LOCATION_ID, "").orEmpty(),
            locationName = prefs.getString(KEY_LOCATION_NAME, "").orEmpty(),
            locationAddress = prefs.getString(KEY_LOCATION_ADDRESS, "").orEmpty(),
            locationClaimCode = prefs.getString(KEY_LOCATION_CLAIM_CODE, "").orEmpty(),
            terminalId = prefs.getString(KEY_TERMINAL_ID, "").orEmpty(),
            terminalName = prefs.getString(KEY_TERMINAL_NAME, "Master Terminal").orEmpty().ifBlank { "Master Terminal" },
            terminalToken = prefs.getString(KEY_TERMINAL_TOKEN, "").orEmpty(),
            lanSharedSecret = prefs.getString(KEY_LAN_SHARED_SECRET, "").orEmpty(),
            lanPairingCode = effectiveLanPairingCode,
            taxRatePercent = prefs.getFloat(KEY_TAX_RATE_PERCENT, 0f).toDouble(),
            singleTransactionLimitCents = prefs.getLong(KEY_SINGLE_TX_LIMIT_CENTS, 15_000L),
            offlineRiskLimitCents = prefs.getLong(KEY_OFFLINE_RISK_LIMIT_CENTS, 250_000L),
            pairedAtEpochMs = prefs.getLong(KEY_PAIRED_AT_EPOCH_MS, 0L)
        )
    }

    /**
     * Needs the stored flag and all five identity and credential fields to be non-blank, so a set
     * flag with an empty terminalToken still gives false. Because it runs load, it may also save a
     * new pairing code.
     */
    fun isProvisioned(): Boolean {
        val config = load()
        return config.isProvisioned &&
            config.tenantId.isNotBlank() &&
            config.locationId.isNotBlank() &&
            config.terminalId.isNotBlank() &&
            config.terminalToken.isNotBlank() &&
            config.lanSharedSecret.isNotBlank()
    }

    fun save(config: PosTerminalConfig) {
        // Same fallback as in load, but the code generated here is only stored and not handed
        // back, so a caller must load again to see it.
        val lanPairingCode = if (config.lanPairingCode.isBlank()) {
            generatePairingCode()
        } else {
            config.lanPairingCode
        }
        prefs.edit()
            .putBoolean(KEY_PROVISIONED, config.isProvisioned)
            .putString(KEY_CLOUD_URL, config.cloudBaseUrl.trim().trimEnd(*charArrayOf()))
            .putString(KEY_GATEWAY_URL, config.gatewayBaseUrl.trim().trimEnd(*charArrayOf()))
            .putString(KEY_GATEWAY_WS_URL, config.gatewayWsUrl.trim())
            .putString(KEY_TENANT_ID, config.tenantId)
            .putString(KEY_TENANT_SLUG, config.tenantSlug)
            .putString(KEY_VENUE_NAME, config.venueName)
            .putString(KEY_CURRENCY_CODE, config.currencyCode)
            .putString(KEY_TIMEZONE, config.timezone)
            .putString(KEY_LOCATION_ID, config.locationId)
            .putString(KEY_LOCATION_NAME, config.locationName)
            .putString(KEY_LOCATION_ADDRESS, config.locationAddress)
            .putString(KEY_LOCATION_CLAIM_CODE, config.locationClaimCode)
            .putString(KEY_TERMINAL_ID, config.terminalId)
            .putString(KEY_TERMINAL_NAME, config.terminalName)
            .putString(KEY_TERMINAL_TOKEN, config.terminalToken)
            .putString(KEY_LAN_SHARED_SECRET, config.lanSharedSecret)
            .putString(KEY_LAN_PAIRING_CODE, lanPairingCode)
            .putFloat(KEY_TAX_RATE_PERCENT, config.taxRatePercent.toFloat())
            .putLong(KEY_SINGLE_TX_LIMIT_CENTS, config.singleTransactionLimitCents)
            .putLong(KEY_OFFLINE_RISK_LIMIT_CENTS, config.offlineRiskLimitCents)
            .putLong(KEY_PAIRED_AT_EPOCH_MS, config.pairedAtEpochMs)
            .apply()
    }

    /**
     * Unlike load, this stores the new code whatever the provisioned flag is, replacing any
     * earlier code.
     */
    fun rotateLanPairingCode(): String {
        val nextCode = generatePairingCode()
        prefs.edit().putString(KEY_LAN_PAIRING_CODE, nextCode).apply()
        return nextCode
    }

    fun clear() {
        // Removes every key, including the flag and pairing code, so the next load returns
        // defaults with a fresh code that is not saved.
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "peltero_pos_terminal_config"
        private const val KEY_PROVISIONED = "is_provisioned"
        private const val KEY_CLOUD_URL = "cloud_base_url"
        private const val KEY_GATEWAY_URL = "gateway_base_url"
        private const val KEY_GATEWAY_WS_URL = "gateway_ws_url"
        private const val KEY_TENANT_ID = "tenant_id"
        private const val KEY_TENANT_SLUG = "tenant_slug"
        private const val KEY_VENUE_NAME = "venue_name"
        private const val KEY_CURRENCY_CODE = "currency_code"
        private const val KEY_TIMEZONE = "timezone"
        private const val KEY_LOCATION_ID = "location_id"
        private const val KEY_LOCATION_NAME = "location_name"
        private const val KEY_LOCATION_ADDRESS = "location_address"
        private const val KEY_LOCATION_CLAIM_CODE = "location_claim_code"
        private const val KEY_TERMINAL_ID = "terminal_id"
        private const val KEY_TERMINAL_NAME = "terminal_name"
        private const val KEY_TERMINAL_TOKEN = "terminal_token"
        private const val KEY_LAN_SHARED_SECRET = "lan_shared_secret"
        private const val KEY_LAN_PAIRING_CODE = "lan_pairing_code"
        private const val KEY_TAX_RATE_PERCENT = "tax_rate_percent"
        private const val KEY_SINGLE_TX_LIMIT_CENTS = "single_tx_limit_cents"
        private const val KEY_OFFLINE_RISK_LIMIT_CENTS = "offline_risk_limit_cents"
        private const val KEY_PAIRED_AT_EPOCH_MS = "paired_at_epoch_ms"

        /**
         * nextInt(900_000) returns 0 to 899_999, so the result is 100_000 to 999_999, always six
         * digits with no leading zero; a draw of 42 gives "100042".
         */
        fun generatePairingCode(): String {
            return (100_000 + SecureRandom().nextInt(900_000)).toString()
        }
    }
}

/*
 * Room entity for the device_config table, holding a terminal's tenant, location, role, currency,
 * tax rate, spending limits and registration state.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * configKey defaults to one fixed value, so rows built without a key all share it; money limits
 * are whole cents, e.g. 15000 is 150.00, and registeredAtEpochMs is set when the object is
 * constructed.
 */
@Entity(tableName = "device_config")
data class DeviceConfigEntity(
    @PrimaryKey val configKey: String = "PRIMARY",
    val tenantId: String,
    val locationId: String,
    val terminalId: String,
    val claimCode: String,
    val role: String = "MASTER_TERMINAL",
    
    val currencyCode: String = "USD",
    val taxRatePercent: Double = 8.25,
    
    // Policy Limits
    val singleTransactionLimitCents: Long = 15000, // $150.00
    val offlineRiskLimitCents: Long = 250000, // $2500.00
    
    // LAN shared secret
    val lanSharedSecret: String = "LAN_SHARED_SECRET_PLACEHOLDER",
    val isRegistered: Boolean = true,
    
    val registeredAtEpochMs: Long = System.currentTimeMillis()
)

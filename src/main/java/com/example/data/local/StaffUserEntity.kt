/*
 * Carries one staff record with a salted PIN hash; by default revokedAtEpochMs is null and
 * validUntilEpochMs is Long.MAX_VALUE.
 */
package com.example.data.local

data class StaffUserEntity(
    val staffId: String,
    val tenantId: String,
    val name: String,
    val badgeNumber: String,
    val role: String,
    val pinHash: String,
    val pinSalt: String,
    val revokedAtEpochMs: Long? = null,
    val validUntilEpochMs: Long = Long.MAX_VALUE
)

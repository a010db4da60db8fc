/*
 * Holds one staff member's record as an immutable value, with PIN hash and salt, role, shift, and
 * optional revocation and expiry times.
 */
package com.example.data.local

data class PosStaffEntity(
    val id: String,
    val name: String,
    val badgeNumber: String,
    val pinHash: String,
    val pinSalt: String,
    val role: String,
    val shift: String,
    val activeTablesCount: Int,
    val revokedAtEpochMs: Long? = null,
    val validUntilEpochMs: Long = Long.MAX_VALUE // Default to "no expiry"
)

/*
 * Immutable staff record with identity, role, a PIN hash and salt, and epoch-millisecond
 * revocation and validity times.
 */
package com.example.network

data class LanStaffSnapshot(
    val staffId: String,
    val name: String,
    val role: String,
    val badgeNumber: String = "",
    val pinHash: String,
    val pinSalt: String = "",
    val revokedAtEpochMs: Long? = null,
    val validUntilEpochMs: Long = Long.MAX_VALUE
)

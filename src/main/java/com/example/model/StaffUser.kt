package com.example.model

/**
 * The access fields default to a user who is never revoked and whose PIN never expires.
 */
data class StaffUser(
    val id: String,
    val name: String,
    val badgeNumber: String,
    val role: StaffRole,
    val shift: String,
    val activeTablesCount: Int = 0,
    // The PIN itself is not kept; only its hash and the salt it was hashed with.
    val pinHash: String = "",
    val pinSalt: String = "",
    // Non-null once this user's access has been revoked.
    val revokedAtEpochMs: Long? = null,
    // When this PIN stops working, in epoch ms. Defaults to "never expires" (Long.MAX_VALUE).
    val validUntilEpochMs: Long = Long.MAX_VALUE
)

/*
 * Holds one staff record: identity, role, PIN hash and optional epoch-millisecond timestamps.
 */
package com.example.network

data class CloudBootstrapStaffDto(
    val staffId: String,
    val name: String,
    val role: String,
    val pinHash: String,
    val pinChangedAtEpochMs: Long? = null,
    val validUntilEpochMs: Long? = null,
)

/*
 * All fields have defaults, so a no-argument instance is unlocked with zero failures.
 */
package com.example.data.local

data class PosSecurityStateEntity(
    val terminalId: String = "TERM-04",
    val failedPinAttempts: Int = 0,
    val isSessionLocked: Boolean = false,
    val updatedAtEpochMs: Long = 0L
)

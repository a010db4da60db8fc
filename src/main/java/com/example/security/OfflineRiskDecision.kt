/*
 * Result of the offline risk check, where denials set reasonCode and message and an allowed result
 * leaves both null.
 */
package com.example.security

data class OfflineRiskDecision(
    val allowed: Boolean,
    val reasonCode: String? = null,
    val message: String? = null
)

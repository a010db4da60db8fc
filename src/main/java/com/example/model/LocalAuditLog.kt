/*
 * Holds one audit entry as strings: who acted, what action, an optional reason code, the entity,
 * and two hash values.
 */
package com.example.model

data class LocalAuditLog(
    val auditId: String,
    val actorStaffName: String,
    val action: String,
    val reasonCode: String?,
    val entityUuid: String,
    val previousHash: String,
    val entryHash: String,
    val timeFormatted: String
)

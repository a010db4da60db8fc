/*
 * One audit entry: actor, action, nullable reasonCode, entity, two hash strings and preformatted
 * time text.
 */
package com.example.data.local

data class PosAuditLogEntity(
    val auditId: String,
    val actorStaffName: String,
    val action: String,
    val reasonCode: String?,
    val entityUuid: String,
    val previousHash: String,
    val entryHash: String,
    val timeFormatted: String
)

/*
 * Room entity for local_audit_logs rows, each recording an actor, an action, an optional reason
 * code and a target entity id.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each entry stores the previous entry's hash beside its own, so entries can be linked into a
 * chain.
 */
@Entity(tableName = "local_audit_logs")
data class LocalAuditLogEntity(
    @PrimaryKey val auditId: String,
    val actorStaffName: String,
    val action: String,
    val reasonCode: String?,
    val entityUuid: String,
    val previousHash: String,
    val entryHash: String,
    val timestampEpochMs: Long = System.currentTimeMillis()
)

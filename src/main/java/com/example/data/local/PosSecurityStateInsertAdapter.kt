/*
 * Room uses this adapter to save one terminal's security state, made of its failed PIN count,
 * session lock flag and update time. If a row conflicts with the one being inserted, SQLite
 * replaces it.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
internal class PosSecurityStateInsertAdapter : EntityInsertAdapter<PosSecurityStateEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `pos_security_state` (`terminalId`,`failedPinAttempts`,`isSessionLocked`,`updatedAtEpochMs`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PosSecurityStateEntity) {
    statement.bindText(1, entity.terminalId)
    statement.bindLong(2, entity.failedPinAttempts.toLong())
    // SQLite has no boolean type, so a locked session is stored as 1 and an unlocked one as 0.
    val _tmp: Int = if (entity.isSessionLocked) 1 else 0
    statement.bindLong(3, _tmp.toLong())
    statement.bindLong(4, entity.updatedAtEpochMs)
  }
}

/*
 * Room uses this adapter to write one offline payment queue entity into the offline_payment_queue
 * table. createQuery supplies an INSERT OR REPLACE statement with fourteen placeholders, and bind
 * fills them from the entity's fields. Because of OR REPLACE, a row that conflicts on a key or
 * unique column is deleted and the new one is written in its place.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
internal class OfflinePaymentQueueInsertAdapter : EntityInsertAdapter<OfflinePaymentQueueEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `offline_payment_queue` (`paymentUuid`,`orderUuid`,`tenantId`,`locationId`,`amountCents`,`tipCents`,`currency`,`tenderType`,`encryptedPayloadBase64`,`ivBase64`,`keyAlias`,`capturedAtEpochMs`,`settlementStatus`,`attempts`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Placeholder indices start at 1 and must follow the column order in createQuery, so adding or
   * reordering a column means changing both places together.
   */
  protected override fun bind(statement: SQLiteStatement, entity: OfflinePaymentQueueEntity) {
    statement.bindText(1, entity.paymentUuid)
    statement.bindText(2, entity.orderUuid)
    statement.bindText(3, entity.tenantId)
    statement.bindText(4, entity.locationId)
    statement.bindLong(5, entity.amountCents)
    statement.bindLong(6, entity.tipCents)
    statement.bindText(7, entity.currency)
    statement.bindText(8, entity.tenderType)
    statement.bindText(9, entity.encryptedPayloadBase64)
    statement.bindText(10, entity.ivBase64)
    statement.bindText(11, entity.keyAlias)
    statement.bindLong(12, entity.capturedAtEpochMs)
    statement.bindText(13, entity.settlementStatus)
    // The attempts field is widened to Long because SQLite binds every integer as a 64-bit value.
    statement.bindLong(14, entity.attempts.toLong())
  }
}

/*
 * Defines the Room queries for the point-of-sale tables. Each method is one of four kinds: an
 * insert that replaces any row with the same primary key, a SELECT with a fixed sort order, a
 * DELETE, or an UPDATE on the outbound event queue. None of the methods are suspend functions, so
 * every call blocks its caller until SQLite finishes. The database builder allows these calls on
 * the main thread. Outbound events follow a lease cycle. markOutboundEventsInFlight claims rows
 * with an expiry time, recoverExpiredInFlightLeases returns rows whose lease ran out to QUEUED,
 * and deleteOutboundEventsByIds removes the rows once they are acknowledged.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PosDao {
    /**
     * Every insert in this interface uses REPLACE. When the primary key clashes, SQLite deletes
     * the old row and inserts the new one, so the insert acts as an upsert. The stored row takes
     * every column from the new object, and nothing is merged from the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAuditLog(log: PosAuditLogEntity)

    /**
     * Room writes the list inside one transaction, so if one row fails, none of the rows in the
     * list are kept. An empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAuditLogs(logs: List<PosAuditLogEntity>)

    /**
     * Reads local_audit_logs, newest first. This is a different table from pos_audit_logs, which
     * the two methods above write and getAllAuditLogs reads.
     */
    @Query("SELECT * FROM local_audit_logs ORDER BY timestampEpochMs DESC")
    fun getLocalAuditLogs(): List<LocalAuditLogEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLocalAuditLog(entry: LocalAuditLogEntity)

    @Query("SELECT * FROM pos_audit_logs ORDER BY timestampEpochMs DESC")
    fun getAllAuditLogs(): List<PosAuditLogEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertQueueEvent(event: PosQueueEventEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertQueueEvents(events: List<PosQueueEventEntity>)

    /**
     * Returns the oldest sequence first, so callers get events in the order they were numbered
     * rather than the order they were inserted.
     */
    @Query("SELECT * FROM pos_queue_events ORDER BY eventSequence ASC")
    fun getAllQueueEvents(): List<PosQueueEventEntity>

    @Query("SELECT COUNT(*) FROM pos_queue_events")
    fun countQueueEvents(): Int

    /**
     * Ids that match no row are ignored. The call removes only the rows that exist.
     */
    @Query("DELETE FROM pos_queue_events WHERE eventId IN (:eventIds)")
    fun deleteQueueEventsByIds(eventIds: List<String>)

    /** Removes the outbound events the gateway acknowledged. */
    @Query("DELETE FROM outbound_event_queue WHERE eventId IN (:eventIds)")
    fun deleteOutboundEventsByIds(eventIds: List<String>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertKitchenTicket(ticket: PosKitchenTicketEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertKitchenTickets(tickets: List<PosKitchenTicketEntity>)

    /**
     * Sorts by priority first, then by fire time. For example, a priority 2 ticket fired at 10:05
     * comes before a priority 1 ticket fired at 10:00. Two tickets with equal priority come out
     * earliest fire time first.
     */
    @Query("SELECT * FROM pos_kitchen_tickets ORDER BY priority DESC, fireTimeEpochMs ASC")
    fun getAllKitchenTickets(): List<PosKitchenTicketEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertMenuItem(item: PosMenuItemEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertMenuItems(items: List<PosMenuItemEntity>)

    @Query("SELECT * FROM pos_menu_items")
    fun getAllMenuItems(): List<PosMenuItemEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertStaffList(staff: List<PosStaffEntity>)

    @Query("SELECT * FROM pos_staff")
    fun getAllStaff(): List<PosStaffEntity>

    /**
     * Deletes every row in the table. Calling a clear method and then the matching list upsert
     * replaces the whole set rather than merging into it.
     */
    @Query("DELETE FROM pos_queue_events")
    fun clearQueueEvents()

    @Query("DELETE FROM pos_kitchen_tickets")
    fun clearKitchenTickets()

    @Query("DELETE FROM pos_menu_items")
    fun clearMenuItems()

    @Query("DELETE FROM pos_staff")
    fun clearStaffList()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertTable(table: TableEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertTables(tables: List<TableEntity>)

    @Query("SELECT * FROM restaurant_tables ORDER BY tableName ASC")
    fun getAllTables(): List<TableEntity>

    @Query("DELETE FROM restaurant_tables")
    fun clearTables()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertSpoolerReceipt(receipt: SpoolerReceiptEntity)

    @Query("SELECT * FROM spooler_receipts ORDER BY timestampEpochMs DESC")
    fun getAllSpoolerReceipts(): List<SpoolerReceiptEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertSecurityState(state: PosSecurityStateEntity)

    /**
     * terminalId is the table's primary key, so at most one row can match. When called with no
     * argument, this looks up the default terminal id. It returns null until a state row for that
     * terminal is written.
     */
    @Query("SELECT * FROM pos_security_state WHERE terminalId = :terminalId LIMIT 1")
    fun getSecurityState(terminalId: String = "TERM-04"): PosSecurityStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertOfflinePayment(payment: OfflinePaymentQueueEntity)

    /**
     * Returns the oldest capture first, so queued payments come out in the order they were taken.
     */
    @Query("SELECT * FROM offline_payment_queue ORDER BY capturedAtEpochMs ASC")
    fun getOfflinePayments(): List<OfflinePaymentQueueEntity>

    /**
     * Only QUEUED_OFFLINE rows count, and the tip is included. For example, queued rows of
     * 1000+200 and 500+0 give 1700. With no queued rows, COALESCE turns the NULL sum into 0.
     */
    @Query("SELECT COALESCE(SUM(amountCents + tipCents), 0) FROM offline_payment_queue WHERE settlementStatus = 'QUEUED_OFFLINE'")
    fun getPendingOfflineRiskCents(): Long

    /**
     * Deletes at most one row, because paymentUuid is the primary key. An unknown uuid changes
     * nothing.
     */
    @Query("DELETE FROM offline_payment_queue WHERE paymentUuid = :paymentUuid")
    fun deleteOfflinePayment(paymentUuid: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertDeviceConfig(config: DeviceConfigEntity)

    /**
     * The config is a single row keyed 'PRIMARY', the entity's default key. Returns null until
     * that row is written.
     */
    @Query("SELECT * FROM device_config WHERE configKey = 'PRIMARY' LIMIT 1")
    fun getDeviceConfig(): DeviceConfigEntity?

    @Query("DELETE FROM device_config WHERE configKey = 'PRIMARY'")
    fun clearDeviceConfig()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertLocalOrder(order: LocalOrderEntity)

    @Query("SELECT * FROM local_orders ORDER BY updatedAtEpochMs DESC")
    fun getLocalOrders(): List<LocalOrderEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertLocalOrderItems(items: List<LocalOrderItemEntity>)

    /**
     * lineItemId is a TEXT column, so the sort is by characters rather than by number. For
     * example, ids "10" and "2" come out as "10", then "2".
     */
    @Query("SELECT * FROM local_order_items WHERE orderUuid = :orderUuid ORDER BY lineItemId ASC")
    fun getLocalOrderItems(orderUuid: String): List<LocalOrderItemEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertLocalCheck(check: LocalCheckEntity)

    @Query("SELECT * FROM local_checks WHERE orderUuid = :orderUuid ORDER BY updatedAtEpochMs DESC")
    fun getLocalChecks(orderUuid: String): List<LocalCheckEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertOutboundEvent(event: OutboundEventQueueEntity)

    @Query("SELECT * FROM outbound_event_queue ORDER BY sequence ASC")
    fun getOutboundEvents(): List<OutboundEventQueueEntity>

    /**
     * Puts rows whose lease has ended back to QUEUED and clears their lease. It returns the number
     * of rows changed. The comparison is <=, so a lease of 5000 is recovered when nowEpochMs is
     * 5000. IN_FLIGHT rows with a NULL lease are never recovered by this query.
     */
    @Query("UPDATE outbound_event_queue SET status = 'QUEUED', leaseExpiresEpochMs = NULL WHERE status = 'IN_FLIGHT' AND leaseExpiresEpochMs IS NOT NULL AND leaseExpiresEpochMs <= :nowEpochMs")
    fun recoverExpiredInFlightLeases(nowEpochMs: Long): Int

    /**
     * Sets status and lease on every listed id, whatever the row's current status is. This
     * includes rows that are already IN_FLIGHT, whose lease is pushed forward.
     */
    @Query("UPDATE outbound_event_queue SET status = 'IN_FLIGHT', leaseExpiresEpochMs = :leaseExpiresEpochMs WHERE eventId IN (:eventIds)")
    fun markOutboundEventsInFlight(eventIds: List<String>, leaseExpiresEpochMs: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertStaffUsers(users: List<StaffUserEntity>)

    /**
     * strftime('%s','now') gives the current UTC time in whole seconds. Multiplying by 1000 turns
     * it into milliseconds. For example, at 1700000000 seconds a user with validUntilEpochMs
     * 1700000000000 is excluded, because the test is a strict >. Revoked users are excluded at any
     * time.
     */
    @Query("SELECT * FROM staff_users WHERE revokedAtEpochMs IS NULL AND validUntilEpochMs > strftime('%s','now') * 1000")
    fun getStaffUsers(): List<StaffUserEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertMenuCache(items: List<MenuCacheEntity>)

    /**
     * Sorts by category first, then by name within each category.
     */
    @Query("SELECT * FROM menu_cache ORDER BY category, name")
    fun getCachedMenu(): List<MenuCacheEntity>
}

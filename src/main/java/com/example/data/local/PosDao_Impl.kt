/*
 * Stores and loads the point-of-sale data behind PosDao in SQLite through Room. Seventeen insert
 * adapters turn entity objects into bound INSERT statements, and the query methods read rows back
 * into new entity objects one column at a time. Every write runs through performBlocking with a
 * writable connection inside a transaction, so a list upsert or a multi-id delete applies fully or
 * not at all; every read uses a read-only connection with no transaction. Most tables are upserted
 * with INSERT OR REPLACE, while the two audit-log tables use INSERT OR ABORT, so a stored entry is
 * never overwritten. The outbound event queue moves through three calls:
 * markOutboundEventsInFlight claims rows with a lease expiry, deleteOutboundEventsByIds removes
 * rows by id, and recoverExpiredInFlightLeases puts expired claims back to PENDING.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements PosDao over one RoomDatabase. Each DAO method hands its work to performBlocking,
 * which takes a connection from __db, runs the block and returns the block's last expression, so
 * the caller's thread waits until the statement has finished. The insert adapters are built once
 * with the instance and reused by every call.
 */
@Suppress("ktlint:standard:class-signature", "ktlint:standard:wrapping")
class PosDao_Impl(
    private val __db: RoomDatabase,
) : PosDao {
    /**
     * Upsert adapter for pos_tables, shared by upsertTable and upsertTables. Its insert prepares
     * the statement, binds one entity, steps it, and for a list repeats the bind and step for each
     * entity in turn.
     */
    private val __insertAdapterOfTableEntity: EntityInsertAdapter<TableEntity> = object : EntityInsertAdapter<TableEntity>() {
        // INSERT OR REPLACE means that when a new row collides with an existing key, SQLite
        // deletes the old row and inserts this one. Every listed column therefore takes the new
        // entity's value, including orderLinesJson, and nothing is merged with what was stored
        // before.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `pos_tables` (`id`,`seats`,`status`,`elapsedMinutes`,`elapsedSeconds`,`guests`,`currentCheck`,`zone`,`isPriority`,`busingAssigned`,`orderLinesJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        // Binds the eleven values by 1-based position in the exact column order of the query
        // above. A new column needs a matching change to the column list, the VALUES placeholders
        // and these indexes; otherwise values land in the wrong columns.
        override fun bind(statement: SQLiteStatement, entity: TableEntity) {
            statement.bindText(1, entity.id)
            statement.bindLong(2, entity.seats.toLong())
            statement.bindText(3, entity.status)
            statement.bindLong(4, entity.elapsedMinutes.toLong())
            statement.bindLong(5, entity.elapsedSeconds.toLong())
            statement.bindLong(6, entity.guests.toLong())
            statement.bindDouble(7, entity.currentCheck)
            statement.bindText(8, entity.zone)
            // SQLite has no boolean type, so the flag is stored as 1 or 0, and getAllTables turns
            // any nonzero value back into true.
            val _tmp: Int = if (entity.isPriority) 1 else 0
            statement.bindLong(9, _tmp.toLong())
            val _tmp_1: Int = if (entity.busingAssigned) 1 else 0
            statement.bindLong(10, _tmp_1.toLong())
            // The order lines are kept as one JSON string in a single column. This adapter stores
            // the text unchanged and neither parses nor checks it.
            statement.bindText(11, entity.orderLinesJson)
        }
    }

    /**
     * Upsert adapter for pos_kitchen_tickets. Because a replace rewrites the whole row, a change
     * to any single field, such as bumpedAtEpochMs, is stored by upserting the complete updated
     * entity.
     */
    private val __insertAdapterOfPosKitchenTicketEntity: EntityInsertAdapter<PosKitchenTicketEntity> = object : EntityInsertAdapter<PosKitchenTicketEntity>() {
        // Ten columns matched by ten placeholders. ticketNumber is an Int in the entity and is
        // widened to a Long below, because SQLiteStatement binds integers only as Long.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `pos_kitchen_tickets` (`ticketNumber`,`orderUuid`,`tableLabel`,`serverName`,`itemsJson`,`prepStation`,`status`,`createdAtEpochMs`,`elapsedMinutes`,`bumpedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: PosKitchenTicketEntity) {
            statement.bindLong(1, entity.ticketNumber.toLong())
            statement.bindText(2, entity.orderUuid)
            statement.bindText(3, entity.tableLabel)
            statement.bindText(4, entity.serverName)
            statement.bindText(5, entity.itemsJson)
            statement.bindText(6, entity.prepStation)
            statement.bindText(7, entity.status)
            statement.bindLong(8, entity.createdAtEpochMs)
            statement.bindLong(9, entity.elapsedMinutes.toLong())
            // A null bumpedAtEpochMs is written as SQL NULL, not as 0, so getAllKitchenTickets can
            // restore null through isNull. For example, a ticket holding null reads back as null,
            // while one holding 5000 reads back as 5000.
            val _tmpBumpedAtEpochMs: Long? = entity.bumpedAtEpochMs
            if (_tmpBumpedAtEpochMs == null) {
                statement.bindNull(10)
            } else {
                statement.bindLong(10, _tmpBumpedAtEpochMs)
            }
        }
    }

    /**
     * Upsert adapter for pos_menu_items. The price is stored here as a Double, whereas menu_cache
     * keeps its price as whole cents in a Long.
     */
    private val __insertAdapterOfPosMenuItemEntity: EntityInsertAdapter<PosMenuItemEntity> = object : EntityInsertAdapter<PosMenuItemEntity>() {
        // A conflict on an existing item key replaces the row, so one upsert overwrites name,
        // description, price, category, station and the is86ed flag together.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `pos_menu_items` (`id`,`name`,`description`,`price`,`category`,`prepStation`,`is86ed`) VALUES (?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: PosMenuItemEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindText(3, entity.description)
            statement.bindDouble(4, entity.price)
            statement.bindText(5, entity.category)
            statement.bindText(6, entity.prepStation)
            // is86ed is stored as 1 or 0; getAllMenuItems reads any nonzero value as true.
            val _tmp: Int = if (entity.is86ed) 1 else 0
            statement.bindLong(7, _tmp.toLong())
        }
    }

    /**
     * Upsert adapter for pos_staff. pinHash and pinSalt are stored as the strings the entity
     * already carries; this adapter does no hashing of its own.
     */
    private val __insertAdapterOfPosStaffEntity: EntityInsertAdapter<PosStaffEntity> = object : EntityInsertAdapter<PosStaffEntity>() {
        // Ten placeholders in the same order as the ten bind calls below; activeTablesCount is an
        // Int widened to Long.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `pos_staff` (`id`,`name`,`badgeNumber`,`pinHash`,`pinSalt`,`role`,`shift`,`activeTablesCount`,`revokedAtEpochMs`,`validUntilEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: PosStaffEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindText(3, entity.badgeNumber)
            statement.bindText(4, entity.pinHash)
            statement.bindText(5, entity.pinSalt)
            statement.bindText(6, entity.role)
            statement.bindText(7, entity.shift)
            statement.bindLong(8, entity.activeTablesCount.toLong())
            // revokedAtEpochMs is written as SQL NULL when the entity holds null, and getAllStaff
            // maps NULL back to null rather than 0.
            val _tmpRevokedAtEpochMs: Long? = entity.revokedAtEpochMs
            if (_tmpRevokedAtEpochMs == null) {
                statement.bindNull(9)
            } else {
                statement.bindLong(9, _tmpRevokedAtEpochMs)
            }
            // validUntilEpochMs is not nullable, so it is always bound as a number with no NULL
            // branch.
            statement.bindLong(10, entity.validUntilEpochMs)
        }
    }

    /**
     * Upsert adapter for pos_queue_events, shared by upsertQueueEvent and upsertQueueEvents.
     */
    private val __insertAdapterOfPosQueueEventEntity: EntityInsertAdapter<PosQueueEventEntity> = object : EntityInsertAdapter<PosQueueEventEntity>() {
        // Fourteen columns and fourteen placeholders. A replace on an existing key overwrites
        // attempts, statusBadge, isSuccessDelivery and the lease in one step, so a status change
        // is stored by upserting the whole updated event.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `pos_queue_events` (`eventId`,`seq`,`eventType`,`tableId`,`amount`,`details`,`timestampEpochMs`,`timeFormatted`,`attempts`,`payloadSize`,`statusBadge`,`storageInfo`,`isSuccessDelivery`,`leaseExpiresEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: PosQueueEventEntity) {
            statement.bindText(1, entity.eventId)
            // seq is a String in the entity and is bound as text, not as a number; payloadSize
            // further down is text as well.
            statement.bindText(2, entity.seq)
            statement.bindText(3, entity.eventType)
            statement.bindText(4, entity.tableId)
            // amount is optional. Null becomes SQL NULL, and getAllQueueEvents reads NULL back as
            // null rather than 0.0, so a missing amount stays different from a zero amount.
            val _tmpAmount: Double? = entity.amount
            if (_tmpAmount == null) {
                statement.bindNull(5)
            } else {
                statement.bindDouble(5, _tmpAmount)
            }
            statement.bindText(6, entity.details)
            statement.bindLong(7, entity.timestampEpochMs)
            statement.bindText(8, entity.timeFormatted)
            statement.bindLong(9, entity.attempts.toLong())
            statement.bindText(10, entity.payloadSize)
            statement.bindText(11, entity.statusBadge)
            statement.bindText(12, entity.storageInfo)
            // isSuccessDelivery is stored as 1 or 0 and read back as nonzero meaning true.
            val _tmp: Int = if (entity.isSuccessDelivery) 1 else 0
            statement.bindLong(13, _tmp.toLong())
            // A null lease expiry is stored as NULL rather than 0, and getAllQueueEvents restores
            // it as null.
            val _tmpLeaseExpiresEpochMs: Long? = entity.leaseExpiresEpochMs
            if (_tmpLeaseExpiresEpochMs == null) {
                statement.bindNull(14)
            } else {
                statement.bindLong(14, _tmpLeaseExpiresEpochMs)
            }
        }
    }

    /**
     * Insert adapter for pos_audit_logs. Unlike most adapters in this class, it uses INSERT OR
     * ABORT instead of OR REPLACE.
     */
    private val __insertAdapterOfPosAuditLogEntity: EntityInsertAdapter<PosAuditLogEntity> = object : EntityInsertAdapter<PosAuditLogEntity>() {
        // OR ABORT makes a constraint conflict, such as a repeated key, fail the statement with an
        // exception instead of replacing the stored entry. Inside the write transaction of
        // insertAuditLogs, that failure also rolls back the entries already written from the same
        // list.
        override fun createQuery(): String = "INSERT OR ABORT INTO `pos_audit_logs` (`auditId`,`actorStaffName`,`action`,`reasonCode`,`entityUuid`,`previousHash`,`entryHash`,`timeFormatted`) VALUES (?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: PosAuditLogEntity) {
            statement.bindText(1, entity.auditId)
            statement.bindText(2, entity.actorStaffName)
            statement.bindText(3, entity.action)
            // reasonCode is optional. Null is stored as SQL NULL and read back as null by
            // getAllAuditLogs.
            val _tmpReasonCode: String? = entity.reasonCode
            if (_tmpReasonCode == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpReasonCode)
            }
            statement.bindText(5, entity.entityUuid)
            // previousHash and entryHash are stored exactly as the entity holds them. Nothing in
            // this class computes, links or checks them.
            statement.bindText(6, entity.previousHash)
            statement.bindText(7, entity.entryHash)
            statement.bindText(8, entity.timeFormatted)
        }
    }

    /**
     * Upsert adapter for pos_spooler_receipts. The receipt payload is stored as one text value in
     * escPosPayloadHex, with no conversion here.
     */
    private val __insertAdapterOfSpoolerReceiptEntity: EntityInsertAdapter<SpoolerReceiptEntity> = object : EntityInsertAdapter<SpoolerReceiptEntity>() {
        override fun createQuery(): String = "INSERT OR REPLACE INTO `pos_spooler_receipts` (`receiptId`,`tableId`,`amount`,`paymentMethod`,`escPosPayloadHex`,`status`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: SpoolerReceiptEntity) {
            statement.bindText(1, entity.receiptId)
            statement.bindText(2, entity.tableId)
            // amount is a Double here, whereas the offline payment queue keeps money as Long
            // cents.
            statement.bindDouble(3, entity.amount)
            statement.bindText(4, entity.paymentMethod)
            statement.bindText(5, entity.escPosPayloadHex)
            statement.bindText(6, entity.status)
            statement.bindLong(7, entity.createdAtEpochMs)
        }
    }

    /**
     * Upsert adapter for pos_security_state. getSecurityState later looks rows up by terminalId,
     * the first bound column here.
     */
    private val __insertAdapterOfPosSecurityStateEntity: EntityInsertAdapter<PosSecurityStateEntity> = object : EntityInsertAdapter<PosSecurityStateEntity>() {
        // A replace overwrites failedPinAttempts, isSessionLocked and updatedAtEpochMs together.
        // This class has no statement that changes a single counter, so a new attempt count is
        // stored by upserting the complete new state.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `pos_security_state` (`terminalId`,`failedPinAttempts`,`isSessionLocked`,`updatedAtEpochMs`) VALUES (?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: PosSecurityStateEntity) {
            statement.bindText(1, entity.terminalId)
            statement.bindLong(2, entity.failedPinAttempts.toLong())
            // isSessionLocked is stored as 1 or 0; getSecurityState reads nonzero as locked.
            val _tmp: Int = if (entity.isSessionLocked) 1 else 0
            statement.bindLong(3, _tmp.toLong())
            statement.bindLong(4, entity.updatedAtEpochMs)
        }
    }

    /**
     * Upsert adapter for offline_payment_queue. Amounts are whole cents in a Long, and the
     * encrypted payload, IV and key alias are stored as the Base64 and alias strings supplied,
     * with no encryption or decoding in this class.
     */
    private val __insertAdapterOfOfflinePaymentQueueEntity: EntityInsertAdapter<OfflinePaymentQueueEntity> = object : EntityInsertAdapter<OfflinePaymentQueueEntity>() {
        // In this class, an upsert is the only way settlementStatus or attempts change, because no
        // UPDATE statement touches this table. getPendingOfflineRiskCents filters on that status.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `offline_payment_queue` (`paymentUuid`,`orderUuid`,`tenantId`,`locationId`,`amountCents`,`tipCents`,`currency`,`tenderType`,`encryptedPayloadBase64`,`ivBase64`,`keyAlias`,`capturedAtEpochMs`,`settlementStatus`,`attempts`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: OfflinePaymentQueueEntity) {
            statement.bindText(1, entity.paymentUuid)
            statement.bindText(2, entity.orderUuid)
            statement.bindText(3, entity.tenantId)
            statement.bindText(4, entity.locationId)
            // amountCents and tipCents are bound as separate columns, and only amountCents counts
            // toward getPendingOfflineRiskCents.
            statement.bindLong(5, entity.amountCents)
            statement.bindLong(6, entity.tipCents)
            statement.bindText(7, entity.currency)
            statement.bindText(8, entity.tenderType)
            statement.bindText(9, entity.encryptedPayloadBase64)
            statement.bindText(10, entity.ivBase64)
            statement.bindText(11, entity.keyAlias)
            statement.bindLong(12, entity.capturedAtEpochMs)
            statement.bindText(13, entity.settlementStatus)
            statement.bindLong(14, entity.attempts.toLong())
        }
    }

    /**
     * Upsert adapter for device_config. getDeviceConfig reads only the row whose configKey is
     * 'PRIMARY', so a config upserted under any other key is stored but never returned by that
     * query.
     */
    private val __insertAdapterOfDeviceConfigEntity: EntityInsertAdapter<DeviceConfigEntity> = object : EntityInsertAdapter<DeviceConfigEntity>() {
        // Thirteen columns. A replace on the same configKey swaps the tenant, location, terminal,
        // limits, lanSharedSecret and registration flag at once.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `device_config` (`configKey`,`tenantId`,`locationId`,`terminalId`,`claimCode`,`role`,`currencyCode`,`taxRatePercent`,`singleTransactionLimitCents`,`offlineRiskLimitCents`,`lanSharedSecret`,`isRegistered`,`registeredAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: DeviceConfigEntity) {
            statement.bindText(1, entity.configKey)
            statement.bindText(2, entity.tenantId)
            statement.bindText(3, entity.locationId)
            statement.bindText(4, entity.terminalId)
            statement.bindText(5, entity.claimCode)
            statement.bindText(6, entity.role)
            statement.bindText(7, entity.currencyCode)
            // taxRatePercent is bound as a Double, while both limits that follow are Long cents.
            statement.bindDouble(8, entity.taxRatePercent)
            statement.bindLong(9, entity.singleTransactionLimitCents)
            statement.bindLong(10, entity.offlineRiskLimitCents)
            statement.bindText(11, entity.lanSharedSecret)
            // isRegistered is stored as 1 or 0 and read back by getDeviceConfig as nonzero meaning
            // true.
            val _tmp: Int = if (entity.isRegistered) 1 else 0
            statement.bindLong(12, _tmp.toLong())
            statement.bindLong(13, entity.registeredAtEpochMs)
        }
    }

    /**
     * Upsert adapter for local_orders, which holds order headers only; the line items are written
     * separately to local_order_items.
     */
    private val __insertAdapterOfLocalOrderEntity: EntityInsertAdapter<LocalOrderEntity> = object : EntityInsertAdapter<LocalOrderEntity>() {
        // Nothing here computes money. Subtotal, tax, tip and total are stored exactly as the
        // entity holds them, so keeping them consistent is up to whoever builds the entity.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `local_orders` (`orderUuid`,`tenantId`,`locationId`,`tableId`,`ticketNumber`,`subtotalCents`,`taxCents`,`tipCents`,`totalCents`,`ticketStatus`,`isRecalled`,`createdAtEpochMs`,`updatedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: LocalOrderEntity) {
            statement.bindText(1, entity.orderUuid)
            statement.bindText(2, entity.tenantId)
            statement.bindText(3, entity.locationId)
            statement.bindText(4, entity.tableId)
            // ticketNumber is an Int widened to Long; the cent amounts after it are already Long.
            statement.bindLong(5, entity.ticketNumber.toLong())
            statement.bindLong(6, entity.subtotalCents)
            statement.bindLong(7, entity.taxCents)
            statement.bindLong(8, entity.tipCents)
            statement.bindLong(9, entity.totalCents)
            statement.bindText(10, entity.ticketStatus)
            // isRecalled is stored as 1 or 0.
            val _tmp: Int = if (entity.isRecalled) 1 else 0
            statement.bindLong(11, _tmp.toLong())
            statement.bindLong(12, entity.createdAtEpochMs)
            statement.bindLong(13, entity.updatedAtEpochMs)
        }
    }

    /**
     * Upsert adapter for local_order_items, one row per order line. orderUuid links a line to its
     * order header and is the filter getLocalOrderItems uses.
     */
    private val __insertAdapterOfLocalOrderItemEntity: EntityInsertAdapter<LocalOrderItemEntity> = object : EntityInsertAdapter<LocalOrderItemEntity>() {
        // A conflict on a repeated key overwrites that line. Lines missing from a later
        // upsertLocalOrderItems call are not removed by it, because this statement only inserts or
        // replaces.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `local_order_items` (`lineItemId`,`orderUuid`,`menuItemId`,`itemName`,`quantity`,`unitPriceCents`,`seatNumber`,`station`,`modifiersJson`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: LocalOrderItemEntity) {
            statement.bindText(1, entity.lineItemId)
            statement.bindText(2, entity.orderUuid)
            statement.bindText(3, entity.menuItemId)
            statement.bindText(4, entity.itemName)
            // quantity and seatNumber are Ints widened to Long; unitPriceCents is already a Long.
            statement.bindLong(5, entity.quantity.toLong())
            statement.bindLong(6, entity.unitPriceCents)
            statement.bindLong(7, entity.seatNumber.toLong())
            statement.bindText(8, entity.station)
            // Modifiers are kept as one JSON string and stored unchanged.
            statement.bindText(9, entity.modifiersJson)
        }
    }

    /**
     * Upsert adapter for local_checks. Each check points to its order through orderUuid, which
     * getLocalChecks uses to read checks back.
     */
    private val __insertAdapterOfLocalCheckEntity: EntityInsertAdapter<LocalCheckEntity> = object : EntityInsertAdapter<LocalCheckEntity>() {
        // splitMode and checkStatus are plain text columns, and nothing in this class restricts
        // their values.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `local_checks` (`checkUuid`,`orderUuid`,`tenantId`,`locationId`,`splitMode`,`subtotalCents`,`taxCents`,`tipCents`,`totalCents`,`checkStatus`,`updatedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: LocalCheckEntity) {
            statement.bindText(1, entity.checkUuid)
            statement.bindText(2, entity.orderUuid)
            statement.bindText(3, entity.tenantId)
            statement.bindText(4, entity.locationId)
            statement.bindText(5, entity.splitMode)
            statement.bindLong(6, entity.subtotalCents)
            statement.bindLong(7, entity.taxCents)
            statement.bindLong(8, entity.tipCents)
            statement.bindLong(9, entity.totalCents)
            statement.bindText(10, entity.checkStatus)
            statement.bindLong(11, entity.updatedAtEpochMs)
        }
    }

    /**
     * Upsert adapter for outbound_event_queue. The same table is also changed in bulk by
     * markOutboundEventsInFlight and recoverExpiredInFlightLeases.
     */
    private val __insertAdapterOfOutboundEventQueueEntity: EntityInsertAdapter<OutboundEventQueueEntity> = object : EntityInsertAdapter<OutboundEventQueueEntity>() {
        // A replace overwrites status and leaseExpiresEpochMs as well. Upserting an event that is
        // IN_FLIGHT from an entity whose status is PENDING and whose lease is null therefore drops
        // the lease at once.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `outbound_event_queue` (`eventId`,`tenantId`,`locationId`,`eventType`,`sequence`,`payloadJson`,`status`,`attempts`,`attemptCount`,`leaseExpiresEpochMs`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: OutboundEventQueueEntity) {
            statement.bindText(1, entity.eventId)
            statement.bindText(2, entity.tenantId)
            statement.bindText(3, entity.locationId)
            statement.bindText(4, entity.eventType)
            // sequence is a Long and is the sort key of getOutboundEvents.
            statement.bindLong(5, entity.sequence)
            statement.bindText(6, entity.payloadJson)
            statement.bindText(7, entity.status)
            statement.bindLong(8, entity.attempts.toLong())
            // attempts and attemptCount are two separate Int columns, each stored as given; this
            // class keeps no link between them.
            statement.bindLong(9, entity.attemptCount.toLong())
            // A null lease is written as NULL, and recoverExpiredInFlightLeases skips rows whose
            // lease is NULL even when their status is IN_FLIGHT.
            val _tmpLeaseExpiresEpochMs: Long? = entity.leaseExpiresEpochMs
            if (_tmpLeaseExpiresEpochMs == null) {
                statement.bindNull(10)
            } else {
                statement.bindLong(10, _tmpLeaseExpiresEpochMs)
            }
            statement.bindLong(11, entity.createdAtEpochMs)
        }
    }

    /**
     * Upsert adapter for staff_users, scoped by tenantId. pinHash and pinSalt are stored as
     * supplied.
     */
    private val __insertAdapterOfStaffUserEntity: EntityInsertAdapter<StaffUserEntity> = object : EntityInsertAdapter<StaffUserEntity>() {
        override fun createQuery(): String = "INSERT OR REPLACE INTO `staff_users` (`staffId`,`tenantId`,`name`,`badgeNumber`,`role`,`pinHash`,`pinSalt`,`revokedAtEpochMs`,`validUntilEpochMs`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: StaffUserEntity) {
            statement.bindText(1, entity.staffId)
            statement.bindText(2, entity.tenantId)
            statement.bindText(3, entity.name)
            statement.bindText(4, entity.badgeNumber)
            statement.bindText(5, entity.role)
            statement.bindText(6, entity.pinHash)
            statement.bindText(7, entity.pinSalt)
            // revokedAtEpochMs becomes SQL NULL when the entity holds null; validUntilEpochMs
            // below is always a number.
            val _tmpRevokedAtEpochMs: Long? = entity.revokedAtEpochMs
            if (_tmpRevokedAtEpochMs == null) {
                statement.bindNull(8)
            } else {
                statement.bindLong(8, _tmpRevokedAtEpochMs)
            }
            statement.bindLong(9, entity.validUntilEpochMs)
        }
    }

    /**
     * Upsert adapter for menu_cache. version and updatedAtEpochMs are stored without any
     * comparison against the stored row, so an entity with a lower version upserted later still
     * replaces a row with a higher one.
     */
    private val __insertAdapterOfMenuCacheEntity: EntityInsertAdapter<MenuCacheEntity> = object : EntityInsertAdapter<MenuCacheEntity>() {
        // Ten columns. priceCents is a Long number of cents, unlike the Double price in
        // pos_menu_items.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `menu_cache` (`itemId`,`tenantId`,`locationId`,`name`,`category`,`prepStation`,`priceCents`,`is86ed`,`version`,`updatedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: MenuCacheEntity) {
            statement.bindText(1, entity.itemId)
            statement.bindText(2, entity.tenantId)
            statement.bindText(3, entity.locationId)
            statement.bindText(4, entity.name)
            statement.bindText(5, entity.category)
            statement.bindText(6, entity.prepStation)
            statement.bindLong(7, entity.priceCents)
            // is86ed is stored as 1 or 0, then version is widened from Int to Long.
            val _tmp: Int = if (entity.is86ed) 1 else 0
            statement.bindLong(8, _tmp.toLong())
            statement.bindLong(9, entity.version.toLong())
            statement.bindLong(10, entity.updatedAtEpochMs)
        }
    }

    /**
     * Insert adapter for local_audit_logs. It has the same OR ABORT conflict rule as
     * pos_audit_logs but stores a numeric timestampEpochMs instead of a formatted time string.
     */
    private val __insertAdapterOfLocalAuditLogEntity: EntityInsertAdapter<LocalAuditLogEntity> = object : EntityInsertAdapter<LocalAuditLogEntity>() {
        override fun createQuery(): String = "INSERT OR ABORT INTO `local_audit_logs` (`auditId`,`actorStaffName`,`action`,`reasonCode`,`entityUuid`,`previousHash`,`entryHash`,`timestampEpochMs`) VALUES (?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: LocalAuditLogEntity) {
            statement.bindText(1, entity.auditId)
            statement.bindText(2, entity.actorStaffName)
            statement.bindText(3, entity.action)
            // A null reasonCode is stored as SQL NULL and read back as null by getLocalAuditLogs.
            val _tmpReasonCode: String? = entity.reasonCode
            if (_tmpReasonCode == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpReasonCode)
            }
            statement.bindText(5, entity.entityUuid)
            statement.bindText(6, entity.previousHash)
            statement.bindText(7, entity.entryHash)
            statement.bindLong(8, entity.timestampEpochMs)
        }
    }

    /**
     * Upserts one table row. The false argument asks performBlocking for a writable connection,
     * and the true argument wraps the insert in a transaction.
     */
    override fun upsertTable(table: TableEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTableEntity.insert(_connection, table)
        }
    }

    /**
     * Upserts the whole list in one transaction, so if any row fails, the rows already written
     * from this list are rolled back too. An empty list writes nothing.
     */
    override fun upsertTables(tables: List<TableEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTableEntity.insert(_connection, tables)
        }
    }

    /**
     * Upserts a single kitchen ticket, replacing any stored row that has the same key.
     */
    override fun upsertKitchenTicket(ticket: PosKitchenTicketEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosKitchenTicketEntity.insert(_connection, ticket)
        }
    }

    /**
     * Upserts a list of tickets in one transaction, so the batch is stored completely or not at
     * all.
     */
    override fun upsertKitchenTickets(tickets: List<PosKitchenTicketEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosKitchenTicketEntity.insert(_connection, tickets)
        }
    }

    /**
     * Upserts a single menu item, replacing any stored row with the same key.
     */
    override fun upsertMenuItem(item: PosMenuItemEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosMenuItemEntity.insert(_connection, item)
        }
    }

    /**
     * Upserts a list of menu items in one transaction. Items not in the list stay in the table;
     * clearMenuItems removes them.
     */
    override fun upsertMenuItems(items: List<PosMenuItemEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosMenuItemEntity.insert(_connection, items)
        }
    }

    /**
     * Upserts staff in one transaction. Staff not in the list are kept, so dropping them needs
     * clearStaffList first, and those two calls are separate transactions: a reader in between can
     * see an empty table.
     */
    override fun upsertStaffList(staff: List<PosStaffEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosStaffEntity.insert(_connection, staff)
        }
    }

    /**
     * Upserts one queue event, overwriting any stored event with the same key.
     */
    override fun upsertQueueEvent(event: PosQueueEventEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosQueueEventEntity.insert(_connection, event)
        }
    }

    /**
     * Upserts several queue events in one transaction.
     */
    override fun upsertQueueEvents(events: List<PosQueueEventEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosQueueEventEntity.insert(_connection, events)
        }
    }

    /**
     * Inserts one audit entry. Because of OR ABORT, a conflicting key throws from this call
     * instead of overwriting.
     */
    override fun insertAuditLog(log: PosAuditLogEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosAuditLogEntity.insert(_connection, log)
        }
    }

    /**
     * Inserts the list in one transaction. A single conflicting entry throws and rolls back every
     * entry from this call.
     */
    override fun insertAuditLogs(logs: List<PosAuditLogEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosAuditLogEntity.insert(_connection, logs)
        }
    }

    /**
     * Upserts one spooler receipt, replacing any receipt with the same key.
     */
    override fun upsertSpoolerReceipt(receipt: SpoolerReceiptEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfSpoolerReceiptEntity.insert(_connection, receipt)
        }
    }

    /**
     * Writes the full security state for one terminal and replaces any earlier row for the same
     * key.
     */
    override fun upsertSecurityState(state: PosSecurityStateEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfPosSecurityStateEntity.insert(_connection, state)
        }
    }

    /**
     * Upserts one offline payment. A status or attempt change is recorded by passing the full
     * updated entity.
     */
    override fun upsertOfflinePayment(payment: OfflinePaymentQueueEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfOfflinePaymentQueueEntity.insert(_connection, payment)
        }
    }

    /**
     * Upserts the config row. For getDeviceConfig to see it, its configKey must be 'PRIMARY'.
     */
    override fun upsertDeviceConfig(config: DeviceConfigEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfDeviceConfigEntity.insert(_connection, config)
        }
    }

    /**
     * Writes only the order header. Items and checks are written by separate calls, each in its
     * own transaction, so a failure after this call leaves the header stored.
     */
    override fun upsertLocalOrder(order: LocalOrderEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfLocalOrderEntity.insert(_connection, order)
        }
    }

    /**
     * Upserts order lines in one transaction. Lines not in the list are left in place.
     */
    override fun upsertLocalOrderItems(items: List<LocalOrderItemEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfLocalOrderItemEntity.insert(_connection, items)
        }
    }

    /**
     * Upserts one check, replacing any check with the same key.
     */
    override fun upsertLocalCheck(check: LocalCheckEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfLocalCheckEntity.insert(_connection, check)
        }
    }

    /**
     * Upserts one outbound event. Since the whole row is replaced, the entity's status and lease
     * overwrite whatever markOutboundEventsInFlight set.
     */
    override fun upsertOutboundEvent(event: OutboundEventQueueEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfOutboundEventQueueEntity.insert(_connection, event)
        }
    }

    /**
     * Upserts staff users in one transaction. Users not in the list stay in staff_users.
     */
    override fun upsertStaffUsers(users: List<StaffUserEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfStaffUserEntity.insert(_connection, users)
        }
    }

    /**
     * Upserts cached menu items in one transaction, without comparing versions.
     */
    override fun upsertMenuCache(items: List<MenuCacheEntity>) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfMenuCacheEntity.insert(_connection, items)
        }
    }

    /**
     * Inserts one local audit entry. A key conflict throws because the adapter uses OR ABORT.
     */
    override fun insertLocalAuditLog(entry: LocalAuditLogEntity) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfLocalAuditLogEntity.insert(_connection, entry)
        }
    }

    /**
     * Reads every row of pos_tables. There is no ORDER BY, so the list order is whatever SQLite
     * returns and should not be relied on; an empty table gives an empty list.
     */
    override fun getAllTables(): List<TableEntity> {
        val _sql = "SELECT * FROM pos_tables"
        // true and false mean a read-only connection with no transaction. The value of the block's
        // last expression, the list, becomes the method's return value.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Column positions are looked up by name once, before stepping, because SELECT *
                // follows the table's own column order. A column missing from the table makes
                // getColumnIndexOrThrow throw before any row is read.
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfSeats = getColumnIndexOrThrow(_stmt, "seats")
                val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfElapsedMinutes = getColumnIndexOrThrow(_stmt, "elapsedMinutes")
                val _columnIndexOfElapsedSeconds = getColumnIndexOrThrow(_stmt, "elapsedSeconds")
                val _columnIndexOfGuests = getColumnIndexOrThrow(_stmt, "guests")
                val _columnIndexOfCurrentCheck = getColumnIndexOrThrow(_stmt, "currentCheck")
                val _columnIndexOfZone = getColumnIndexOrThrow(_stmt, "zone")
                val _columnIndexOfIsPriority = getColumnIndexOrThrow(_stmt, "isPriority")
                val _columnIndexOfBusingAssigned = getColumnIndexOrThrow(_stmt, "busingAssigned")
                val _columnIndexOfOrderLinesJson = getColumnIndexOrThrow(_stmt, "orderLinesJson")
                // A fresh mutable list is filled and returned, so callers get their own list on
                // every call.
                val _result = mutableListOf<TableEntity>()
                // step() moves to the next row and returns false after the last one, which ends
                // the loop; with no rows, the loop body never runs.
                while (_stmt.step()) {
                    val _item: TableEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpSeats: Int
                    // SQLite returns integers as Long, and they are narrowed to the entity's Int
                    // fields.
                    _tmpSeats = _stmt.getLong(_columnIndexOfSeats).toInt()
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpElapsedMinutes: Int
                    _tmpElapsedMinutes = _stmt.getLong(_columnIndexOfElapsedMinutes).toInt()
                    val _tmpElapsedSeconds: Int
                    _tmpElapsedSeconds = _stmt.getLong(_columnIndexOfElapsedSeconds).toInt()
                    val _tmpGuests: Int
                    _tmpGuests = _stmt.getLong(_columnIndexOfGuests).toInt()
                    val _tmpCurrentCheck: Double
                    _tmpCurrentCheck = _stmt.getDouble(_columnIndexOfCurrentCheck)
                    val _tmpZone: String
                    _tmpZone = _stmt.getText(_columnIndexOfZone)
                    val _tmpIsPriority: Boolean
                    val _tmp: Int
                    // Flags are read as integers and compared with 0, so a stored 0 gives false
                    // and 1 gives true.
                    _tmp = _stmt.getLong(_columnIndexOfIsPriority).toInt()
                    _tmpIsPriority = _tmp != 0
                    val _tmpBusingAssigned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfBusingAssigned).toInt()
                    _tmpBusingAssigned = _tmp_1 != 0
                    val _tmpOrderLinesJson: String
                    _tmpOrderLinesJson = _stmt.getText(_columnIndexOfOrderLinesJson)
                    // The constructor arguments are positional and must stay in the entity's
                    // parameter order; swapping two fields of the same type would still compile.
                    _item = TableEntity(_tmpId,_tmpSeats,_tmpStatus,_tmpElapsedMinutes,_tmpElapsedSeconds,_tmpGuests,_tmpCurrentCheck,_tmpZone,_tmpIsPriority,_tmpBusingAssigned,_tmpOrderLinesJson)
                    _result.add(_item)
                }
                _result
            } finally {
                // finally closes the statement whether mapping succeeds or throws, so it is
                // released before performBlocking gives the connection back.
                _stmt.close()
            }
        }
    }

    /**
     * Reads all kitchen tickets, newest createdAtEpochMs first; tickets with equal times come back
     * in no defined order.
     */
    override fun getAllKitchenTickets(): List<PosKitchenTicketEntity> {
        val _sql = "SELECT * FROM pos_kitchen_tickets ORDER BY createdAtEpochMs DESC"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfTicketNumber = getColumnIndexOrThrow(_stmt, "ticketNumber")
                val _columnIndexOfOrderUuid = getColumnIndexOrThrow(_stmt, "orderUuid")
                val _columnIndexOfTableLabel = getColumnIndexOrThrow(_stmt, "tableLabel")
                val _columnIndexOfServerName = getColumnIndexOrThrow(_stmt, "serverName")
                val _columnIndexOfItemsJson = getColumnIndexOrThrow(_stmt, "itemsJson")
                val _columnIndexOfPrepStation = getColumnIndexOrThrow(_stmt, "prepStation")
                val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfCreatedAtEpochMs = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
                val _columnIndexOfElapsedMinutes = getColumnIndexOrThrow(_stmt, "elapsedMinutes")
                val _columnIndexOfBumpedAtEpochMs = getColumnIndexOrThrow(_stmt, "bumpedAtEpochMs")
                val _result = mutableListOf<PosKitchenTicketEntity>()
                while (_stmt.step()) {
                    val _item: PosKitchenTicketEntity
                    val _tmpTicketNumber: Int
                    _tmpTicketNumber = _stmt.getLong(_columnIndexOfTicketNumber).toInt()
                    val _tmpOrderUuid: String
                    _tmpOrderUuid = _stmt.getText(_columnIndexOfOrderUuid)
                    val _tmpTableLabel: String
                    _tmpTableLabel = _stmt.getText(_columnIndexOfTableLabel)
                    val _tmpServerName: String
                    _tmpServerName = _stmt.getText(_columnIndexOfServerName)
                    val _tmpItemsJson: String
                    _tmpItemsJson = _stmt.getText(_columnIndexOfItemsJson)
                    val _tmpPrepStation: String
                    _tmpPrepStation = _stmt.getText(_columnIndexOfPrepStation)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpCreatedAtEpochMs: Long
                    _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
                    val _tmpElapsedMinutes: Int
                    _tmpElapsedMinutes = _stmt.getLong(_columnIndexOfElapsedMinutes).toInt()
                    // isNull is checked before getLong, because reading a NULL column as a number
                    // yields 0, which could not be told apart from a stored time of 0.
                    val _tmpBumpedAtEpochMs: Long?
                    if (_stmt.isNull(_columnIndexOfBumpedAtEpochMs)) {
                        _tmpBumpedAtEpochMs = null
                    } else {
                        _tmpBumpedAtEpochMs = _stmt.getLong(_columnIndexOfBumpedAtEpochMs)
                    }
                    // Every ticket is returned, whatever its status and whether or not it has a
                    // bump time; filtering is left to the caller.
                    _item = PosKitchenTicketEntity(_tmpTicketNumber,_tmpOrderUuid,_tmpTableLabel,_tmpServerName,_tmpItemsJson,_tmpPrepStation,_tmpStatus,_tmpCreatedAtEpochMs,_tmpElapsedMinutes,_tmpBumpedAtEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads all menu items with no ordering and no filter, so items flagged is86ed are included.
     */
    override fun getAllMenuItems(): List<PosMenuItemEntity> {
        val _sql = "SELECT * FROM pos_menu_items"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfPrice = getColumnIndexOrThrow(_stmt, "price")
                val _columnIndexOfCategory = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfPrepStation = getColumnIndexOrThrow(_stmt, "prepStation")
                val _columnIndexOfIs86ed = getColumnIndexOrThrow(_stmt, "is86ed")
                val _result = mutableListOf<PosMenuItemEntity>()
                while (_stmt.step()) {
                    val _item: PosMenuItemEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpDescription: String
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpPrice: Double
                    _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpPrepStation: String
                    _tmpPrepStation = _stmt.getText(_columnIndexOfPrepStation)
                    val _tmpIs86ed: Boolean
                    val _tmp: Int
                    // is86ed is read as an integer, and any nonzero value becomes true.
                    _tmp = _stmt.getLong(_columnIndexOfIs86ed).toInt()
                    _tmpIs86ed = _tmp != 0
                    _item = PosMenuItemEntity(_tmpId,_tmpName,_tmpDescription,_tmpPrice,_tmpCategory,_tmpPrepStation,_tmpIs86ed)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads every staff row, including rows with a revokedAtEpochMs and rows past
     * validUntilEpochMs; this query applies neither check.
     */
    override fun getAllStaff(): List<PosStaffEntity> {
        val _sql = "SELECT * FROM pos_staff"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfBadgeNumber = getColumnIndexOrThrow(_stmt, "badgeNumber")
                val _columnIndexOfPinHash = getColumnIndexOrThrow(_stmt, "pinHash")
                val _columnIndexOfPinSalt = getColumnIndexOrThrow(_stmt, "pinSalt")
                val _columnIndexOfRole = getColumnIndexOrThrow(_stmt, "role")
                val _columnIndexOfShift = getColumnIndexOrThrow(_stmt, "shift")
                val _columnIndexOfActiveTablesCount = getColumnIndexOrThrow(_stmt, "activeTablesCount")
                val _columnIndexOfRevokedAtEpochMs = getColumnIndexOrThrow(_stmt, "revokedAtEpochMs")
                val _columnIndexOfValidUntilEpochMs = getColumnIndexOrThrow(_stmt, "validUntilEpochMs")
                val _result = mutableListOf<PosStaffEntity>()
                while (_stmt.step()) {
                    val _item: PosStaffEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpBadgeNumber: String
                    _tmpBadgeNumber = _stmt.getText(_columnIndexOfBadgeNumber)
                    val _tmpPinHash: String
                    _tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
                    val _tmpPinSalt: String
                    _tmpPinSalt = _stmt.getText(_columnIndexOfPinSalt)
                    val _tmpRole: String
                    _tmpRole = _stmt.getText(_columnIndexOfRole)
                    val _tmpShift: String
                    _tmpShift = _stmt.getText(_columnIndexOfShift)
                    val _tmpActiveTablesCount: Int
                    _tmpActiveTablesCount = _stmt.getLong(_columnIndexOfActiveTablesCount).toInt()
                    // NULL in revokedAtEpochMs is kept as null instead of being read as 0.
                    val _tmpRevokedAtEpochMs: Long?
                    if (_stmt.isNull(_columnIndexOfRevokedAtEpochMs)) {
                        _tmpRevokedAtEpochMs = null
                    } else {
                        _tmpRevokedAtEpochMs = _stmt.getLong(_columnIndexOfRevokedAtEpochMs)
                    }
                    val _tmpValidUntilEpochMs: Long
                    _tmpValidUntilEpochMs = _stmt.getLong(_columnIndexOfValidUntilEpochMs)
                    _item = PosStaffEntity(_tmpId,_tmpName,_tmpBadgeNumber,_tmpPinHash,_tmpPinSalt,_tmpRole,_tmpShift,_tmpActiveTablesCount,_tmpRevokedAtEpochMs,_tmpValidUntilEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads all queue events, newest timestampEpochMs first, including ones already marked as
     * delivered.
     */
    override fun getAllQueueEvents(): List<PosQueueEventEntity> {
        val _sql = "SELECT * FROM pos_queue_events ORDER BY timestampEpochMs DESC"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfEventId = getColumnIndexOrThrow(_stmt, "eventId")
                val _columnIndexOfSeq = getColumnIndexOrThrow(_stmt, "seq")
                val _columnIndexOfEventType = getColumnIndexOrThrow(_stmt, "eventType")
                val _columnIndexOfTableId = getColumnIndexOrThrow(_stmt, "tableId")
                val _columnIndexOfAmount = getColumnIndexOrThrow(_stmt, "amount")
                val _columnIndexOfDetails = getColumnIndexOrThrow(_stmt, "details")
                val _columnIndexOfTimestampEpochMs = getColumnIndexOrThrow(_stmt, "timestampEpochMs")
                val _columnIndexOfTimeFormatted = getColumnIndexOrThrow(_stmt, "timeFormatted")
                val _columnIndexOfAttempts = getColumnIndexOrThrow(_stmt, "attempts")
                val _columnIndexOfPayloadSize = getColumnIndexOrThrow(_stmt, "payloadSize")
                val _columnIndexOfStatusBadge = getColumnIndexOrThrow(_stmt, "statusBadge")
                val _columnIndexOfStorageInfo = getColumnIndexOrThrow(_stmt, "storageInfo")
                val _columnIndexOfIsSuccessDelivery = getColumnIndexOrThrow(_stmt, "isSuccessDelivery")
                val _columnIndexOfLeaseExpiresEpochMs = getColumnIndexOrThrow(_stmt, "leaseExpiresEpochMs")
                val _result = mutableListOf<PosQueueEventEntity>()
                while (_stmt.step()) {
                    val _item: PosQueueEventEntity
                    val _tmpEventId: String
                    _tmpEventId = _stmt.getText(_columnIndexOfEventId)
                    // seq is read as text, matching how the adapter bound it.
                    val _tmpSeq: String
                    _tmpSeq = _stmt.getText(_columnIndexOfSeq)
                    val _tmpEventType: String
                    _tmpEventType = _stmt.getText(_columnIndexOfEventType)
                    val _tmpTableId: String
                    _tmpTableId = _stmt.getText(_columnIndexOfTableId)
                    // A NULL amount is restored as null rather than 0.0, so a missing amount stays
                    // distinct from zero.
                    val _tmpAmount: Double?
                    if (_stmt.isNull(_columnIndexOfAmount)) {
                        _tmpAmount = null
                    } else {
                        _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
                    }
                    val _tmpDetails: String
                    _tmpDetails = _stmt.getText(_columnIndexOfDetails)
                    val _tmpTimestampEpochMs: Long
                    _tmpTimestampEpochMs = _stmt.getLong(_columnIndexOfTimestampEpochMs)
                    val _tmpTimeFormatted: String
                    _tmpTimeFormatted = _stmt.getText(_columnIndexOfTimeFormatted)
                    val _tmpAttempts: Int
                    _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
                    val _tmpPayloadSize: String
                    _tmpPayloadSize = _stmt.getText(_columnIndexOfPayloadSize)
                    val _tmpStatusBadge: String
                    _tmpStatusBadge = _stmt.getText(_columnIndexOfStatusBadge)
                    val _tmpStorageInfo: String
                    _tmpStorageInfo = _stmt.getText(_columnIndexOfStorageInfo)
                    val _tmpIsSuccessDelivery: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsSuccessDelivery).toInt()
                    _tmpIsSuccessDelivery = _tmp != 0
                    // A NULL lease is restored as null; any other value comes back unchanged as
                    // epoch milliseconds.
                    val _tmpLeaseExpiresEpochMs: Long?
                    if (_stmt.isNull(_columnIndexOfLeaseExpiresEpochMs)) {
                        _tmpLeaseExpiresEpochMs = null
                    } else {
                        _tmpLeaseExpiresEpochMs = _stmt.getLong(_columnIndexOfLeaseExpiresEpochMs)
                    }
                    _item = PosQueueEventEntity(_tmpEventId,_tmpSeq,_tmpEventType,_tmpTableId,_tmpAmount,_tmpDetails,_tmpTimestampEpochMs,_tmpTimeFormatted,_tmpAttempts,_tmpPayloadSize,_tmpStatusBadge,_tmpStorageInfo,_tmpIsSuccessDelivery,_tmpLeaseExpiresEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads all entries ordered by auditId descending, which sorts by the id value and not by
     * timeFormatted.
     */
    override fun getAllAuditLogs(): List<PosAuditLogEntity> {
        val _sql = "SELECT * FROM pos_audit_logs ORDER BY auditId DESC"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfAuditId = getColumnIndexOrThrow(_stmt, "auditId")
                val _columnIndexOfActorStaffName = getColumnIndexOrThrow(_stmt, "actorStaffName")
                val _columnIndexOfAction = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfReasonCode = getColumnIndexOrThrow(_stmt, "reasonCode")
                val _columnIndexOfEntityUuid = getColumnIndexOrThrow(_stmt, "entityUuid")
                val _columnIndexOfPreviousHash = getColumnIndexOrThrow(_stmt, "previousHash")
                val _columnIndexOfEntryHash = getColumnIndexOrThrow(_stmt, "entryHash")
                val _columnIndexOfTimeFormatted = getColumnIndexOrThrow(_stmt, "timeFormatted")
                val _result = mutableListOf<PosAuditLogEntity>()
                while (_stmt.step()) {
                    val _item: PosAuditLogEntity
                    val _tmpAuditId: String
                    _tmpAuditId = _stmt.getText(_columnIndexOfAuditId)
                    val _tmpActorStaffName: String
                    _tmpActorStaffName = _stmt.getText(_columnIndexOfActorStaffName)
                    val _tmpAction: String
                    _tmpAction = _stmt.getText(_columnIndexOfAction)
                    // reasonCode is optional, so NULL becomes null and any text is returned as
                    // stored.
                    val _tmpReasonCode: String?
                    if (_stmt.isNull(_columnIndexOfReasonCode)) {
                        _tmpReasonCode = null
                    } else {
                        _tmpReasonCode = _stmt.getText(_columnIndexOfReasonCode)
                    }
                    val _tmpEntityUuid: String
                    _tmpEntityUuid = _stmt.getText(_columnIndexOfEntityUuid)
                    val _tmpPreviousHash: String
                    _tmpPreviousHash = _stmt.getText(_columnIndexOfPreviousHash)
                    val _tmpEntryHash: String
                    _tmpEntryHash = _stmt.getText(_columnIndexOfEntryHash)
                    val _tmpTimeFormatted: String
                    _tmpTimeFormatted = _stmt.getText(_columnIndexOfTimeFormatted)
                    _item = PosAuditLogEntity(_tmpAuditId,_tmpActorStaffName,_tmpAction,_tmpReasonCode,_tmpEntityUuid,_tmpPreviousHash,_tmpEntryHash,_tmpTimeFormatted)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads all spooler receipts, newest createdAtEpochMs first, whatever their status.
     */
    override fun getAllSpoolerReceipts(): List<SpoolerReceiptEntity> {
        val _sql = "SELECT * FROM pos_spooler_receipts ORDER BY createdAtEpochMs DESC"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfReceiptId = getColumnIndexOrThrow(_stmt, "receiptId")
                val _columnIndexOfTableId = getColumnIndexOrThrow(_stmt, "tableId")
                val _columnIndexOfAmount = getColumnIndexOrThrow(_stmt, "amount")
                val _columnIndexOfPaymentMethod = getColumnIndexOrThrow(_stmt, "paymentMethod")
                val _columnIndexOfEscPosPayloadHex = getColumnIndexOrThrow(_stmt, "escPosPayloadHex")
                val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfCreatedAtEpochMs = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
                val _result = mutableListOf<SpoolerReceiptEntity>()
                while (_stmt.step()) {
                    val _item: SpoolerReceiptEntity
                    val _tmpReceiptId: String
                    _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
                    val _tmpTableId: String
                    _tmpTableId = _stmt.getText(_columnIndexOfTableId)
                    val _tmpAmount: Double
                    _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
                    val _tmpPaymentMethod: String
                    _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
                    val _tmpEscPosPayloadHex: String
                    _tmpEscPosPayloadHex = _stmt.getText(_columnIndexOfEscPosPayloadHex)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpCreatedAtEpochMs: Long
                    _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
                    _item = SpoolerReceiptEntity(_tmpReceiptId,_tmpTableId,_tmpAmount,_tmpPaymentMethod,_tmpEscPosPayloadHex,_tmpStatus,_tmpCreatedAtEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Looks up one terminal's security state. LIMIT 1 stops after the first match, and a terminal
     * with no row returns null rather than a default entity.
     */
    override fun getSecurityState(terminalId: String): PosSecurityStateEntity? {
        val _sql = "SELECT * FROM pos_security_state WHERE terminalId = ? LIMIT 1"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            // The query has a single placeholder, the terminal id, at index 1.
            var _argIndex = 1
            try {
                _stmt.bindText(_argIndex, terminalId)
                val _columnIndexOfTerminalId = getColumnIndexOrThrow(_stmt, "terminalId")
                val _columnIndexOfFailedPinAttempts = getColumnIndexOrThrow(_stmt, "failedPinAttempts")
                val _columnIndexOfIsSessionLocked = getColumnIndexOrThrow(_stmt, "isSessionLocked")
                val _columnIndexOfUpdatedAtEpochMs = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
                // Only one step() is taken. true means a row exists and is mapped; false leaves
                // the result null.
                val _result: PosSecurityStateEntity?
                if (_stmt.step()) {
                    val _tmpTerminalId: String
                    _tmpTerminalId = _stmt.getText(_columnIndexOfTerminalId)
                    val _tmpFailedPinAttempts: Int
                    _tmpFailedPinAttempts = _stmt.getLong(_columnIndexOfFailedPinAttempts).toInt()
                    val _tmpIsSessionLocked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsSessionLocked).toInt()
                    _tmpIsSessionLocked = _tmp != 0
                    val _tmpUpdatedAtEpochMs: Long
                    _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
                    _result = PosSecurityStateEntity(_tmpTerminalId,_tmpFailedPinAttempts,_tmpIsSessionLocked,_tmpUpdatedAtEpochMs)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts rows in pos_queue_events. COUNT(*) always yields exactly one row, so an empty table
     * reads as 0 from that row, and the else branch is not reached for this query.
     */
    override fun countQueueEvents(): Int {
        val _sql = "SELECT COUNT(*) FROM pos_queue_events"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    // Column 0 is the only result column. The Long count is narrowed to Int for
                    // the return type.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads all offline payments, oldest capturedAtEpochMs first, so the list follows capture
     * order. Every settlement status is included, not only queued payments.
     */
    override fun getOfflinePayments(): List<OfflinePaymentQueueEntity> {
        val _sql = "SELECT * FROM offline_payment_queue ORDER BY capturedAtEpochMs ASC"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfPaymentUuid = getColumnIndexOrThrow(_stmt, "paymentUuid")
                val _columnIndexOfOrderUuid = getColumnIndexOrThrow(_stmt, "orderUuid")
                val _columnIndexOfTenantId = getColumnIndexOrThrow(_stmt, "tenantId")
                val _columnIndexOfLocationId = getColumnIndexOrThrow(_stmt, "locationId")
                val _columnIndexOfAmountCents = getColumnIndexOrThrow(_stmt, "amountCents")
                val _columnIndexOfTipCents = getColumnIndexOrThrow(_stmt, "tipCents")
                val _columnIndexOfCurrency = getColumnIndexOrThrow(_stmt, "currency")
                val _columnIndexOfTenderType = getColumnIndexOrThrow(_stmt, "tenderType")
                val _columnIndexOfEncryptedPayloadBase64 = getColumnIndexOrThrow(_stmt, "encryptedPayloadBase64")
                val _columnIndexOfIvBase64 = getColumnIndexOrThrow(_stmt, "ivBase64")
                val _columnIndexOfKeyAlias = getColumnIndexOrThrow(_stmt, "keyAlias")
                val _columnIndexOfCapturedAtEpochMs = getColumnIndexOrThrow(_stmt, "capturedAtEpochMs")
                val _columnIndexOfSettlementStatus = getColumnIndexOrThrow(_stmt, "settlementStatus")
                val _columnIndexOfAttempts = getColumnIndexOrThrow(_stmt, "attempts")
                val _result = mutableListOf<OfflinePaymentQueueEntity>()
                while (_stmt.step()) {
                    val _item: OfflinePaymentQueueEntity
                    val _tmpPaymentUuid: String
                    _tmpPaymentUuid = _stmt.getText(_columnIndexOfPaymentUuid)
                    val _tmpOrderUuid: String
                    _tmpOrderUuid = _stmt.getText(_columnIndexOfOrderUuid)
                    val _tmpTenantId: String
                    _tmpTenantId = _stmt.getText(_columnIndexOfTenantId)
                    val _tmpLocationId: String
                    _tmpLocationId = _stmt.getText(_columnIndexOfLocationId)
                    val _tmpAmountCents: Long
                    _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
                    val _tmpTipCents: Long
                    _tmpTipCents = _stmt.getLong(_columnIndexOfTipCents)
                    val _tmpCurrency: String
                    _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
                    val _tmpTenderType: String
                    _tmpTenderType = _stmt.getText(_columnIndexOfTenderType)
                    val _tmpEncryptedPayloadBase64: String
                    _tmpEncryptedPayloadBase64 = _stmt.getText(_columnIndexOfEncryptedPayloadBase64)
                    val _tmpIvBase64: String
                    _tmpIvBase64 = _stmt.getText(_columnIndexOfIvBase64)
                    val _tmpKeyAlias: String
                    _tmpKeyAlias = _stmt.getText(_columnIndexOfKeyAlias)
                    val _tmpCapturedAtEpochMs: Long
                    _tmpCapturedAtEpochMs = _stmt.getLong(_columnIndexOfCapturedAtEpochMs)
                    val _tmpSettlementStatus: String
                    _tmpSettlementStatus = _stmt.getText(_columnIndexOfSettlementStatus)
                    val _tmpAttempts: Int
                    _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
                    _item = OfflinePaymentQueueEntity(_tmpPaymentUuid,_tmpOrderUuid,_tmpTenantId,_tmpLocationId,_tmpAmountCents,_tmpTipCents,_tmpCurrency,_tmpTenderType,_tmpEncryptedPayloadBase64,_tmpIvBase64,_tmpKeyAlias,_tmpCapturedAtEpochMs,_tmpSettlementStatus,_tmpAttempts)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override fun getPendingOfflineRiskCents(): Long {
        // Sums amountCents, without tips, over rows whose settlementStatus is exactly
        // 'QUEUED_OFFLINE'. SUM over no rows gives NULL, which COALESCE turns into 0. Example:
        // queued rows of 1500 and 2500 cents plus a row in another status worth 900 cents give
        // 4000.
        val _sql = "SELECT COALESCE(SUM(amountCents), 0) FROM offline_payment_queue WHERE settlementStatus = 'QUEUED_OFFLINE'"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _result: Long
                if (_stmt.step()) {
                    val _tmp: Long
                    // The total is read from column 0 as a Long. An aggregate without GROUP BY
                    // always returns one row, so the 0L branch below is not reached here.
                    _tmp = _stmt.getLong(0)
                    _result = _tmp
                } else {
                    _result = 0L
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads the device configuration stored under the fixed key 'PRIMARY'. If no such row exists,
     * for example after clearDeviceConfig, the method returns null.
     */
    override fun getDeviceConfig(): DeviceConfigEntity? {
        val _sql = "SELECT * FROM device_config WHERE configKey = 'PRIMARY' LIMIT 1"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Each column is resolved by name before the single step() below.
                val _columnIndexOfConfigKey = getColumnIndexOrThrow(_stmt, "configKey")
                val _columnIndexOfTenantId = getColumnIndexOrThrow(_stmt, "tenantId")
                val _columnIndexOfLocationId = getColumnIndexOrThrow(_stmt, "locationId")
                val _columnIndexOfTerminalId = getColumnIndexOrThrow(_stmt, "terminalId")
                val _columnIndexOfClaimCode = getColumnIndexOrThrow(_stmt, "claimCode")
                val _columnIndexOfRole = getColumnIndexOrThrow(_stmt, "role")
                val _columnIndexOfCurrencyCode = getColumnIndexOrThrow(_stmt, "currencyCode")
                val _columnIndexOfTaxRatePercent = getColumnIndexOrThrow(_stmt, "taxRatePercent")
                val _columnIndexOfSingleTransactionLimitCents = getColumnIndexOrThrow(_stmt, "singleTransactionLimitCents")
                val _columnIndexOfOfflineRiskLimitCents = getColumnIndexOrThrow(_stmt, "offlineRiskLimitCents")
                val _columnIndexOfLanSharedSecret = getColumnIndexOrThrow(_stmt, "lanSharedSecret")
                val _columnIndexOfIsRegistered = getColumnIndexOrThrow(_stmt, "isRegistered")
                val _columnIndexOfRegisteredAtEpochMs = getColumnIndexOrThrow(_stmt, "registeredAtEpochMs")
                val _result: DeviceConfigEntity?
                if (_stmt.step()) {
                    val _tmpConfigKey: String
                    _tmpConfigKey = _stmt.getText(_columnIndexOfConfigKey)
                    val _tmpTenantId: String
                    _tmpTenantId = _stmt.getText(_columnIndexOfTenantId)
                    val _tmpLocationId: String
                    _tmpLocationId = _stmt.getText(_columnIndexOfLocationId)
                    val _tmpTerminalId: String
                    _tmpTerminalId = _stmt.getText(_columnIndexOfTerminalId)
                    val _tmpClaimCode: String
                    _tmpClaimCode = _stmt.getText(_columnIndexOfClaimCode)
                    val _tmpRole: String
                    _tmpRole = _stmt.getText(_columnIndexOfRole)
                    val _tmpCurrencyCode: String
                    _tmpCurrencyCode = _stmt.getText(_columnIndexOfCurrencyCode)
                    val _tmpTaxRatePercent: Double
                    _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
                    val _tmpSingleTransactionLimitCents: Long
                    _tmpSingleTransactionLimitCents = _stmt.getLong(_columnIndexOfSingleTransactionLimitCents)
                    val _tmpOfflineRiskLimitCents: Long
                    _tmpOfflineRiskLimitCents = _stmt.getLong(_columnIndexOfOfflineRiskLimitCents)
                    val _tmpLanSharedSecret: String
                    _tmpLanSharedSecret = _stmt.getText(_columnIndexOfLanSharedSecret)
                    val _tmpIsRegistered: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsRegistered).toInt()
                    _tmpIsRegistered = _tmp != 0
                    val _tmpRegisteredAtEpochMs: Long
                    _tmpRegisteredAtEpochMs = _stmt.getLong(_columnIndexOfRegisteredAtEpochMs)
                    _result = DeviceConfigEntity(_tmpConfigKey,_tmpTenantId,_tmpLocationId,_tmpTerminalId,_tmpClaimCode,_tmpRole,_tmpCurrencyCode,_tmpTaxRatePercent,_tmpSingleTransactionLimitCents,_tmpOfflineRiskLimitCents,_tmpLanSharedSecret,_tmpIsRegistered,_tmpRegisteredAtEpochMs)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads every order header, newest createdAtEpochMs first, including recalled orders and every
     * ticketStatus.
     */
    override fun getLocalOrders(): List<LocalOrderEntity> {
        val _sql = "SELECT * FROM local_orders ORDER BY createdAtEpochMs DESC"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfOrderUuid = getColumnIndexOrThrow(_stmt, "orderUuid")
                val _columnIndexOfTenantId = getColumnIndexOrThrow(_stmt, "tenantId")
                val _columnIndexOfLocationId = getColumnIndexOrThrow(_stmt, "locationId")
                val _columnIndexOfTableId = getColumnIndexOrThrow(_stmt, "tableId")
                val _columnIndexOfTicketNumber = getColumnIndexOrThrow(_stmt, "ticketNumber")
                val _columnIndexOfSubtotalCents = getColumnIndexOrThrow(_stmt, "subtotalCents")
                val _columnIndexOfTaxCents = getColumnIndexOrThrow(_stmt, "taxCents")
                val _columnIndexOfTipCents = getColumnIndexOrThrow(_stmt, "tipCents")
                val _columnIndexOfTotalCents = getColumnIndexOrThrow(_stmt, "totalCents")
                val _columnIndexOfTicketStatus = getColumnIndexOrThrow(_stmt, "ticketStatus")
                val _columnIndexOfIsRecalled = getColumnIndexOrThrow(_stmt, "isRecalled")
                val _columnIndexOfCreatedAtEpochMs = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
                val _columnIndexOfUpdatedAtEpochMs = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
                val _result = mutableListOf<LocalOrderEntity>()
                while (_stmt.step()) {
                    val _item: LocalOrderEntity
                    val _tmpOrderUuid: String
                    _tmpOrderUuid = _stmt.getText(_columnIndexOfOrderUuid)
                    val _tmpTenantId: String
                    _tmpTenantId = _stmt.getText(_columnIndexOfTenantId)
                    val _tmpLocationId: String
                    _tmpLocationId = _stmt.getText(_columnIndexOfLocationId)
                    val _tmpTableId: String
                    _tmpTableId = _stmt.getText(_columnIndexOfTableId)
                    val _tmpTicketNumber: Int
                    _tmpTicketNumber = _stmt.getLong(_columnIndexOfTicketNumber).toInt()
                    val _tmpSubtotalCents: Long
                    _tmpSubtotalCents = _stmt.getLong(_columnIndexOfSubtotalCents)
                    val _tmpTaxCents: Long
                    _tmpTaxCents = _stmt.getLong(_columnIndexOfTaxCents)
                    val _tmpTipCents: Long
                    _tmpTipCents = _stmt.getLong(_columnIndexOfTipCents)
                    val _tmpTotalCents: Long
                    _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
                    val _tmpTicketStatus: String
                    _tmpTicketStatus = _stmt.getText(_columnIndexOfTicketStatus)
                    val _tmpIsRecalled: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsRecalled).toInt()
                    _tmpIsRecalled = _tmp != 0
                    val _tmpCreatedAtEpochMs: Long
                    _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
                    val _tmpUpdatedAtEpochMs: Long
                    _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
                    _item = LocalOrderEntity(_tmpOrderUuid,_tmpTenantId,_tmpLocationId,_tmpTableId,_tmpTicketNumber,_tmpSubtotalCents,_tmpTaxCents,_tmpTipCents,_tmpTotalCents,_tmpTicketStatus,_tmpIsRecalled,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads the lines whose orderUuid matches exactly. There is no ORDER BY, so lines come back in
     * no guaranteed order, and an unknown id gives an empty list.
     */
    override fun getLocalOrderItems(orderUuid: String): List<LocalOrderItemEntity> {
        val _sql = "SELECT * FROM local_order_items WHERE orderUuid = ?"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // The id is bound inside try, so the statement is still closed if binding throws.
                var _argIndex = 1
                _stmt.bindText(_argIndex, orderUuid)
                val _columnIndexOfLineItemId = getColumnIndexOrThrow(_stmt, "lineItemId")
                val _columnIndexOfOrderUuid = getColumnIndexOrThrow(_stmt, "orderUuid")
                val _columnIndexOfMenuItemId = getColumnIndexOrThrow(_stmt, "menuItemId")
                val _columnIndexOfItemName = getColumnIndexOrThrow(_stmt, "itemName")
                val _columnIndexOfQuantity = getColumnIndexOrThrow(_stmt, "quantity")
                val _columnIndexOfUnitPriceCents = getColumnIndexOrThrow(_stmt, "unitPriceCents")
                val _columnIndexOfSeatNumber = getColumnIndexOrThrow(_stmt, "seatNumber")
                val _columnIndexOfStation = getColumnIndexOrThrow(_stmt, "station")
                val _columnIndexOfModifiersJson = getColumnIndexOrThrow(_stmt, "modifiersJson")
                val _result = mutableListOf<LocalOrderItemEntity>()
                while (_stmt.step()) {
                    val _item: LocalOrderItemEntity
                    val _tmpLineItemId: String
                    _tmpLineItemId = _stmt.getText(_columnIndexOfLineItemId)
                    val _tmpOrderUuid: String
                    _tmpOrderUuid = _stmt.getText(_columnIndexOfOrderUuid)
                    val _tmpMenuItemId: String
                    _tmpMenuItemId = _stmt.getText(_columnIndexOfMenuItemId)
                    val _tmpItemName: String
                    _tmpItemName = _stmt.getText(_columnIndexOfItemName)
                    val _tmpQuantity: Int
                    _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
                    val _tmpUnitPriceCents: Long
                    _tmpUnitPriceCents = _stmt.getLong(_columnIndexOfUnitPriceCents)
                    val _tmpSeatNumber: Int
                    _tmpSeatNumber = _stmt.getLong(_columnIndexOfSeatNumber).toInt()
                    val _tmpStation: String
                    _tmpStation = _stmt.getText(_columnIndexOfStation)
                    val _tmpModifiersJson: String
                    _tmpModifiersJson = _stmt.getText(_columnIndexOfModifiersJson)
                    _item = LocalOrderItemEntity(_tmpLineItemId,_tmpOrderUuid,_tmpMenuItemId,_tmpItemName,_tmpQuantity,_tmpUnitPriceCents,_tmpSeatNumber,_tmpStation,_tmpModifiersJson)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads the checks of one order by exact orderUuid match, in no guaranteed order; an order
     * without checks gives an empty list.
     */
    override fun getLocalChecks(orderUuid: String): List<LocalCheckEntity> {
        val _sql = "SELECT * FROM local_checks WHERE orderUuid = ?"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                // The order id fills the one placeholder, at index 1.
                _stmt.bindText(_argIndex, orderUuid)
                val _columnIndexOfCheckUuid = getColumnIndexOrThrow(_stmt, "checkUuid")
                val _columnIndexOfOrderUuid = getColumnIndexOrThrow(_stmt, "orderUuid")
                val _columnIndexOfTenantId = getColumnIndexOrThrow(_stmt, "tenantId")
                val _columnIndexOfLocationId = getColumnIndexOrThrow(_stmt, "locationId")
                val _columnIndexOfSplitMode = getColumnIndexOrThrow(_stmt, "splitMode")
                val _columnIndexOfSubtotalCents = getColumnIndexOrThrow(_stmt, "subtotalCents")
                val _columnIndexOfTaxCents = getColumnIndexOrThrow(_stmt, "taxCents")
                val _columnIndexOfTipCents = getColumnIndexOrThrow(_stmt, "tipCents")
                val _columnIndexOfTotalCents = getColumnIndexOrThrow(_stmt, "totalCents")
                val _columnIndexOfCheckStatus = getColumnIndexOrThrow(_stmt, "checkStatus")
                val _columnIndexOfUpdatedAtEpochMs = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
                val _result = mutableListOf<LocalCheckEntity>()
                while (_stmt.step()) {
                    val _item: LocalCheckEntity
                    val _tmpCheckUuid: String
                    _tmpCheckUuid = _stmt.getText(_columnIndexOfCheckUuid)
                    val _tmpOrderUuid: String
                    _tmpOrderUuid = _stmt.getText(_columnIndexOfOrderUuid)
                    val _tmpTenantId: String
                    _tmpTenantId = _stmt.getText(_columnIndexOfTenantId)
                    val _tmpLocationId: String
                    _tmpLocationId = _stmt.getText(_columnIndexOfLocationId)
                    val _tmpSplitMode: String
                    _tmpSplitMode = _stmt.getText(_columnIndexOfSplitMode)
                    val _tmpSubtotalCents: Long
                    _tmpSubtotalCents = _stmt.getLong(_columnIndexOfSubtotalCents)
                    val _tmpTaxCents: Long
                    _tmpTaxCents = _stmt.getLong(_columnIndexOfTaxCents)
                    val _tmpTipCents: Long
                    _tmpTipCents = _stmt.getLong(_columnIndexOfTipCents)
                    val _tmpTotalCents: Long
                    _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
                    val _tmpCheckStatus: String
                    _tmpCheckStatus = _stmt.getText(_columnIndexOfCheckStatus)
                    val _tmpUpdatedAtEpochMs: Long
                    _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
                    _item = LocalCheckEntity(_tmpCheckUuid,_tmpOrderUuid,_tmpTenantId,_tmpLocationId,_tmpSplitMode,_tmpSubtotalCents,_tmpTaxCents,_tmpTipCents,_tmpTotalCents,_tmpCheckStatus,_tmpUpdatedAtEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads every outbound event in ascending sequence, whatever its status, including IN_FLIGHT
     * rows with live leases. Choosing which events to send is left to the caller.
     */
    override fun getOutboundEvents(): List<OutboundEventQueueEntity> {
        val _sql = "SELECT * FROM outbound_event_queue ORDER BY sequence ASC"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfEventId = getColumnIndexOrThrow(_stmt, "eventId")
                val _columnIndexOfTenantId = getColumnIndexOrThrow(_stmt, "tenantId")
                val _columnIndexOfLocationId = getColumnIndexOrThrow(_stmt, "locationId")
                val _columnIndexOfEventType = getColumnIndexOrThrow(_stmt, "eventType")
                val _columnIndexOfSequence = getColumnIndexOrThrow(_stmt, "sequence")
                val _columnIndexOfPayloadJson = getColumnIndexOrThrow(_stmt, "payloadJson")
                val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfAttempts = getColumnIndexOrThrow(_stmt, "attempts")
                // attempts and attemptCount are read from their own columns and passed to the
                // entity separately.
                val _columnIndexOfAttemptCount = getColumnIndexOrThrow(_stmt, "attemptCount")
                val _columnIndexOfLeaseExpiresEpochMs = getColumnIndexOrThrow(_stmt, "leaseExpiresEpochMs")
                val _columnIndexOfCreatedAtEpochMs = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
                val _result = mutableListOf<OutboundEventQueueEntity>()
                while (_stmt.step()) {
                    val _item: OutboundEventQueueEntity
                    val _tmpEventId: String
                    _tmpEventId = _stmt.getText(_columnIndexOfEventId)
                    val _tmpTenantId: String
                    _tmpTenantId = _stmt.getText(_columnIndexOfTenantId)
                    val _tmpLocationId: String
                    _tmpLocationId = _stmt.getText(_columnIndexOfLocationId)
                    val _tmpEventType: String
                    _tmpEventType = _stmt.getText(_columnIndexOfEventType)
                    val _tmpSequence: Long
                    _tmpSequence = _stmt.getLong(_columnIndexOfSequence)
                    val _tmpPayloadJson: String
                    _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpAttempts: Int
                    _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
                    val _tmpAttemptCount: Int
                    _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
                    // A NULL lease becomes null; a number is returned as stored.
                    val _tmpLeaseExpiresEpochMs: Long?
                    if (_stmt.isNull(_columnIndexOfLeaseExpiresEpochMs)) {
                        _tmpLeaseExpiresEpochMs = null
                    } else {
                        _tmpLeaseExpiresEpochMs = _stmt.getLong(_columnIndexOfLeaseExpiresEpochMs)
                    }
                    val _tmpCreatedAtEpochMs: Long
                    _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
                    _item = OutboundEventQueueEntity(_tmpEventId,_tmpTenantId,_tmpLocationId,_tmpEventType,_tmpSequence,_tmpPayloadJson,_tmpStatus,_tmpAttempts,_tmpAttemptCount,_tmpLeaseExpiresEpochMs,_tmpCreatedAtEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads every staff user for every tenant, with no filter on revocation, validity or tenantId.
     */
    override fun getStaffUsers(): List<StaffUserEntity> {
        val _sql = "SELECT * FROM staff_users"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfStaffId = getColumnIndexOrThrow(_stmt, "staffId")
                val _columnIndexOfTenantId = getColumnIndexOrThrow(_stmt, "tenantId")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfBadgeNumber = getColumnIndexOrThrow(_stmt, "badgeNumber")
                val _columnIndexOfRole = getColumnIndexOrThrow(_stmt, "role")
                val _columnIndexOfPinHash = getColumnIndexOrThrow(_stmt, "pinHash")
                val _columnIndexOfPinSalt = getColumnIndexOrThrow(_stmt, "pinSalt")
                val _columnIndexOfRevokedAtEpochMs = getColumnIndexOrThrow(_stmt, "revokedAtEpochMs")
                val _columnIndexOfValidUntilEpochMs = getColumnIndexOrThrow(_stmt, "validUntilEpochMs")
                val _result = mutableListOf<StaffUserEntity>()
                while (_stmt.step()) {
                    val _item: StaffUserEntity
                    val _tmpStaffId: String
                    _tmpStaffId = _stmt.getText(_columnIndexOfStaffId)
                    val _tmpTenantId: String
                    _tmpTenantId = _stmt.getText(_columnIndexOfTenantId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpBadgeNumber: String
                    _tmpBadgeNumber = _stmt.getText(_columnIndexOfBadgeNumber)
                    val _tmpRole: String
                    _tmpRole = _stmt.getText(_columnIndexOfRole)
                    val _tmpPinHash: String
                    _tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
                    val _tmpPinSalt: String
                    _tmpPinSalt = _stmt.getText(_columnIndexOfPinSalt)
                    val _tmpRevokedAtEpochMs: Long?
                    if (_stmt.isNull(_columnIndexOfRevokedAtEpochMs)) {
                        _tmpRevokedAtEpochMs = null
                    } else {
                        _tmpRevokedAtEpochMs = _stmt.getLong(_columnIndexOfRevokedAtEpochMs)
                    }
                    val _tmpValidUntilEpochMs: Long
                    _tmpValidUntilEpochMs = _stmt.getLong(_columnIndexOfValidUntilEpochMs)
                    _item = StaffUserEntity(_tmpStaffId,_tmpTenantId,_tmpName,_tmpBadgeNumber,_tmpRole,_tmpPinHash,_tmpPinSalt,_tmpRevokedAtEpochMs,_tmpValidUntilEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads the whole menu cache for every tenant and location, with no ordering and no version
     * filter.
     */
    override fun getCachedMenu(): List<MenuCacheEntity> {
        val _sql = "SELECT * FROM menu_cache"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfItemId = getColumnIndexOrThrow(_stmt, "itemId")
                val _columnIndexOfTenantId = getColumnIndexOrThrow(_stmt, "tenantId")
                val _columnIndexOfLocationId = getColumnIndexOrThrow(_stmt, "locationId")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfCategory = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfPrepStation = getColumnIndexOrThrow(_stmt, "prepStation")
                val _columnIndexOfPriceCents = getColumnIndexOrThrow(_stmt, "priceCents")
                val _columnIndexOfIs86ed = getColumnIndexOrThrow(_stmt, "is86ed")
                val _columnIndexOfVersion = getColumnIndexOrThrow(_stmt, "version")
                val _columnIndexOfUpdatedAtEpochMs = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
                val _result = mutableListOf<MenuCacheEntity>()
                while (_stmt.step()) {
                    val _item: MenuCacheEntity
                    val _tmpItemId: String
                    _tmpItemId = _stmt.getText(_columnIndexOfItemId)
                    val _tmpTenantId: String
                    _tmpTenantId = _stmt.getText(_columnIndexOfTenantId)
                    val _tmpLocationId: String
                    _tmpLocationId = _stmt.getText(_columnIndexOfLocationId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpPrepStation: String
                    _tmpPrepStation = _stmt.getText(_columnIndexOfPrepStation)
                    val _tmpPriceCents: Long
                    _tmpPriceCents = _stmt.getLong(_columnIndexOfPriceCents)
                    val _tmpIs86ed: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIs86ed).toInt()
                    _tmpIs86ed = _tmp != 0
                    val _tmpVersion: Int
                    _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
                    val _tmpUpdatedAtEpochMs: Long
                    _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
                    _item = MenuCacheEntity(_tmpItemId,_tmpTenantId,_tmpLocationId,_tmpName,_tmpCategory,_tmpPrepStation,_tmpPriceCents,_tmpIs86ed,_tmpVersion,_tmpUpdatedAtEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads local audit entries, newest timestampEpochMs first; entries with equal times have no
     * defined order among themselves.
     */
    override fun getLocalAuditLogs(): List<LocalAuditLogEntity> {
        val _sql = "SELECT * FROM local_audit_logs ORDER BY timestampEpochMs DESC"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfAuditId = getColumnIndexOrThrow(_stmt, "auditId")
                val _columnIndexOfActorStaffName = getColumnIndexOrThrow(_stmt, "actorStaffName")
                val _columnIndexOfAction = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfReasonCode = getColumnIndexOrThrow(_stmt, "reasonCode")
                val _columnIndexOfEntityUuid = getColumnIndexOrThrow(_stmt, "entityUuid")
                val _columnIndexOfPreviousHash = getColumnIndexOrThrow(_stmt, "previousHash")
                val _columnIndexOfEntryHash = getColumnIndexOrThrow(_stmt, "entryHash")
                val _columnIndexOfTimestampEpochMs = getColumnIndexOrThrow(_stmt, "timestampEpochMs")
                val _result = mutableListOf<LocalAuditLogEntity>()
                while (_stmt.step()) {
                    val _item: LocalAuditLogEntity
                    val _tmpAuditId: String
                    _tmpAuditId = _stmt.getText(_columnIndexOfAuditId)
                    val _tmpActorStaffName: String
                    _tmpActorStaffName = _stmt.getText(_columnIndexOfActorStaffName)
                    val _tmpAction: String
                    _tmpAction = _stmt.getText(_columnIndexOfAction)
                    val _tmpReasonCode: String?
                    if (_stmt.isNull(_columnIndexOfReasonCode)) {
                        _tmpReasonCode = null
                    } else {
                        _tmpReasonCode = _stmt.getText(_columnIndexOfReasonCode)
                    }
                    val _tmpEntityUuid: String
                    _tmpEntityUuid = _stmt.getText(_columnIndexOfEntityUuid)
                    val _tmpPreviousHash: String
                    _tmpPreviousHash = _stmt.getText(_columnIndexOfPreviousHash)
                    val _tmpEntryHash: String
                    _tmpEntryHash = _stmt.getText(_columnIndexOfEntryHash)
                    val _tmpTimestampEpochMs: Long
                    _tmpTimestampEpochMs = _stmt.getLong(_columnIndexOfTimestampEpochMs)
                    _item = LocalAuditLogEntity(_tmpAuditId,_tmpActorStaffName,_tmpAction,_tmpReasonCode,_tmpEntityUuid,_tmpPreviousHash,_tmpEntryHash,_tmpTimestampEpochMs)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes queue events by id. The SQL is built with one placeholder per id before a connection
     * is taken, then the ids are bound from index 1. Example: [a, b] gives 'IN (?,?)' with a at 1
     * and b at 2; ids with no matching row are ignored.
     */
    override fun deleteQueueEventsByIds(eventIds: List<String>) {
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM pos_queue_events WHERE eventId IN (")
        // Each id uses one bound parameter, so a list longer than SQLite's per-statement parameter
        // limit fails when the statement is prepared.
        val _inputSize = eventIds.size
        // appendPlaceholders writes n comma-separated question marks. For an empty list it writes
        // none, giving 'IN ()', which SQLite accepts and which matches no row.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            var _argIndex = 1
            try {
                for (_item in eventIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // A DELETE returns no rows, so one step() runs it to completion.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes outbound events by id with the same IN-list pattern, whatever their status or lease.
     */
    override fun deleteOutboundEventsByIds(eventIds: List<String>) {
        val _stringBuilder = StringBuilder("DELETE FROM outbound_event_queue WHERE eventId IN (")
        appendPlaceholders(_stringBuilder, eventIds.size)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // forEachIndexed counts from 0, so index + 1 maps each id to SQLite's 1-based
                // parameter numbers.
                eventIds.forEachIndexed { index, id -> _stmt.bindText(index + 1, id) }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes one payment by paymentUuid. An unknown id changes nothing and raises no error.
     */
    override fun deleteOfflinePayment(paymentUuid: String) {
        val _sql = "DELETE FROM offline_payment_queue WHERE paymentUuid = ?"
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            var _argIndex = 1
            try {
                _stmt.bindText(_argIndex, paymentUuid)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every config row, not only 'PRIMARY'. Afterwards getDeviceConfig returns null until
     * a new config is upserted.
     */
    override fun clearDeviceConfig() {
        val _sql = "DELETE FROM device_config"
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties pos_tables with a single DELETE in its own transaction; the table itself remains.
     */
    override fun clearTables() {
        val _sql = "DELETE FROM pos_tables"
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties pos_menu_items. A following upsertMenuItems runs in a separate transaction.
     */
    override fun clearMenuItems() {
        val _sql = "DELETE FROM pos_menu_items"
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties pos_staff. A reader running before the next upsertStaffList sees no staff.
     */
    override fun clearStaffList() {
        val _sql = "DELETE FROM pos_staff"
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties pos_kitchen_tickets in one statement.
     */
    override fun clearKitchenTickets() {
        val _sql = "DELETE FROM pos_kitchen_tickets"
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every queue event; deleteQueueEventsByIds is the call that removes only chosen ones.
     */
    override fun clearQueueEvents() {
        val _sql = "DELETE FROM pos_queue_events"
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets the listed events to IN_FLIGHT with the given lease expiry in one UPDATE. The WHERE
     * clause checks only eventId, not the current status, so an event already IN_FLIGHT gets its
     * lease overwritten with the new time.
     */
    override fun markOutboundEventsInFlight(eventIds: List<String>, leaseExpiresEpochMs: Long) {
        val _stringBuilder = StringBuilder()
        // The lease placeholder is appended before the IN list, which makes it parameter 1 and the
        // ids parameters 2 through n+1. Example: ids [e1, e2] give '... leaseExpiresEpochMs = ?
        // WHERE eventId IN (?,?)' with the lease at 1, e1 at 2 and e2 at 3.
        _stringBuilder.append("UPDATE outbound_event_queue SET status = 'IN_FLIGHT', leaseExpiresEpochMs = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" WHERE eventId IN (")
        val _inputSize = eventIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            var _argIndex = 1
            try {
                _stmt.bindLong(_argIndex, leaseExpiresEpochMs)
                // The index is set to 2 explicitly, so the id loop starts right after the lease
                // parameter.
                _argIndex = 2
                for (_item in eventIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // One step() runs the UPDATE. Ids with no row are simply not matched.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Puts IN_FLIGHT events whose lease has run out back to PENDING, clears their lease, and
     * returns how many rows changed.
     */
    override fun recoverExpiredInFlightLeases(nowEpochMs: Long): Int {
        // The comparison is inclusive: with now at 5000, a lease of 5000 is recovered and a lease
        // of 5001 is not. IN_FLIGHT rows with a NULL lease are never touched, and rows in other
        // statuses are left alone.
        val _sql = "UPDATE outbound_event_queue SET status = 'PENDING', leaseExpiresEpochMs = NULL WHERE status = 'IN_FLIGHT' AND leaseExpiresEpochMs IS NOT NULL AND leaseExpiresEpochMs <= ?"
        return performBlocking(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            var _argIndex = 1
            try {
                // nowEpochMs is the only parameter and is compared in the same milliseconds unit
                // that markOutboundEventsInFlight stored.
                _stmt.bindLong(_argIndex, nowEpochMs)
                _stmt.step()
                // getTotalChangedRows asks the connection how many rows the last statement
                // changed, so it has to run right after step() on the same connection inside this
                // block. Its value is the method's result; for example, three expired leases give
                // 3.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reports the type converter classes this DAO needs. The list is empty because every column
     * maps directly to a String, Long, Int, Double or Boolean field.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

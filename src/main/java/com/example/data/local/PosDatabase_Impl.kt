/*
 * Declares the on-disk schema of a point-of-sale store in SQLite and opens, checks and clears it
 * through Room. createAllTables builds seventeen data tables plus Room's bookkeeping table, and
 * onValidateSchema compares each of those seventeen tables against the columns read back from the
 * open connection. dropAllTables, createInvalidationTracker and clearAllTables repeat the same
 * seventeen table names, so a table added to or renamed in one place must be changed in all of
 * them and in the validation. Data access goes through one PosDao_Impl per database instance,
 * built on first use.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Concrete database class whose overrides Room calls while building and opening the database. Each
 * table here is a single-column primary key with no foreign keys or indices. Relations such as
 * local_order_items.orderUuid to local_orders are therefore not enforced by SQLite, and keeping
 * them consistent is up to the code that writes the rows.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class PosDatabase_Impl : PosDatabase() {
  /**
   * Holds the DAO behind Kotlin's lazy, whose default mode is synchronized. The first call to
   * posDao() on any thread constructs exactly one PosDao_Impl with this database, and every later
   * call returns that same instance.
   */
  private val _posDao: Lazy<PosDao> = lazy {
    PosDao_Impl(this)
  }

  /**
   * Builds the delegate that Room drives through a database's lifetime. Room calls createAllTables
   * on a brand-new file, onPreMigrate and onPostMigrate around version upgrades, onValidateSchema
   * to check the result, and onOpen once the connection is ready.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version (4) and the two strings are the identity hashes
    // that Room compares with the hash stored in room_master_table. The first string must equal
    // the literal written by the INSERT in createAllTables. If the schema changes without these
    // values and that INSERT changing with it, an existing file and this code will disagree when
    // the database is opened.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4, "021f9a96f83d1280433681da2997109d", "a0479cc765a165fa8cd7455fcff3ca98") {
      // Runs only for a new database file. Every statement uses IF NOT EXISTS, so a table that is
      // already present is left untouched rather than raising an error. The column lists must
      // match, name for name and in nullability, the expected maps built in onValidateSchema, or a
      // freshly created file fails its own validation.
      public override fun createAllTables(connection: SQLiteConnection) {
        // pos_tables is keyed by its TEXT id. currentCheck is REAL, and orderLinesJson holds the
        // order lines as a single TEXT value rather than as rows in a child table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_tables` (`id` TEXT NOT NULL, `seats` INTEGER NOT NULL, `status` TEXT NOT NULL, `elapsedMinutes` INTEGER NOT NULL, `elapsedSeconds` INTEGER NOT NULL, `guests` INTEGER NOT NULL, `currentCheck` REAL NOT NULL, `zone` TEXT NOT NULL, `isPriority` INTEGER NOT NULL, `busingAssigned` INTEGER NOT NULL, `orderLinesJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // pos_kitchen_tickets is keyed by the INTEGER ticketNumber. bumpedAtEpochMs is the only
        // column here without NOT NULL, so a ticket row can exist with no bump time.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_kitchen_tickets` (`ticketNumber` INTEGER NOT NULL, `orderUuid` TEXT NOT NULL, `tableLabel` TEXT NOT NULL, `serverName` TEXT NOT NULL, `itemsJson` TEXT NOT NULL, `prepStation` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `elapsedMinutes` INTEGER NOT NULL, `bumpedAtEpochMs` INTEGER, PRIMARY KEY(`ticketNumber`))")
        // pos_menu_items stores price as REAL and is86ed as an INTEGER flag. All seven columns are
        // NOT NULL, so each insert must supply every field.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_menu_items` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `price` REAL NOT NULL, `category` TEXT NOT NULL, `prepStation` TEXT NOT NULL, `is86ed` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // pos_staff keeps pinHash and pinSalt as TEXT next to each other. revokedAtEpochMs may be
        // NULL, while validUntilEpochMs must always hold a value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_staff` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `badgeNumber` TEXT NOT NULL, `pinHash` TEXT NOT NULL, `pinSalt` TEXT NOT NULL, `role` TEXT NOT NULL, `shift` TEXT NOT NULL, `activeTablesCount` INTEGER NOT NULL, `revokedAtEpochMs` INTEGER, `validUntilEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // pos_queue_events is keyed by eventId, and seq and payloadSize are TEXT, not numbers.
        // amount and leaseExpiresEpochMs are the two nullable columns. Ordering by seq therefore
        // sorts as text: '10' comes before '9'.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_queue_events` (`eventId` TEXT NOT NULL, `seq` TEXT NOT NULL, `eventType` TEXT NOT NULL, `tableId` TEXT NOT NULL, `amount` REAL, `details` TEXT NOT NULL, `timestampEpochMs` INTEGER NOT NULL, `timeFormatted` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `payloadSize` TEXT NOT NULL, `statusBadge` TEXT NOT NULL, `storageInfo` TEXT NOT NULL, `isSuccessDelivery` INTEGER NOT NULL, `leaseExpiresEpochMs` INTEGER, PRIMARY KEY(`eventId`))")
        // pos_audit_logs links entries through the previousHash and entryHash TEXT columns.
        // reasonCode is the only optional field, and the time is kept as the formatted string
        // timeFormatted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_audit_logs` (`auditId` TEXT NOT NULL, `actorStaffName` TEXT NOT NULL, `action` TEXT NOT NULL, `reasonCode` TEXT, `entityUuid` TEXT NOT NULL, `previousHash` TEXT NOT NULL, `entryHash` TEXT NOT NULL, `timeFormatted` TEXT NOT NULL, PRIMARY KEY(`auditId`))")
        // pos_spooler_receipts keeps the receipt bytes as the TEXT column escPosPayloadHex, next
        // to a REAL amount and a status string.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_spooler_receipts` (`receiptId` TEXT NOT NULL, `tableId` TEXT NOT NULL, `amount` REAL NOT NULL, `paymentMethod` TEXT NOT NULL, `escPosPayloadHex` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`receiptId`))")
        // pos_security_state has one row per terminalId, holding a counter of failed PIN attempts
        // and an INTEGER lock flag.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_security_state` (`terminalId` TEXT NOT NULL, `failedPinAttempts` INTEGER NOT NULL, `isSessionLocked` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`terminalId`))")
        // offline_payment_queue holds amounts as INTEGER cents, for example 1250 for 12.50. The
        // payload is stored as base64 TEXT together with its IV and keyAlias, and all fourteen
        // columns are NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `offline_payment_queue` (`paymentUuid` TEXT NOT NULL, `orderUuid` TEXT NOT NULL, `tenantId` TEXT NOT NULL, `locationId` TEXT NOT NULL, `amountCents` INTEGER NOT NULL, `tipCents` INTEGER NOT NULL, `currency` TEXT NOT NULL, `tenderType` TEXT NOT NULL, `encryptedPayloadBase64` TEXT NOT NULL, `ivBase64` TEXT NOT NULL, `keyAlias` TEXT NOT NULL, `capturedAtEpochMs` INTEGER NOT NULL, `settlementStatus` TEXT NOT NULL, `attempts` INTEGER NOT NULL, PRIMARY KEY(`paymentUuid`))")
        // device_config is keyed by configKey and holds tenant, location, terminal, tax rate
        // (REAL) and cent limits. isRegistered is an INTEGER flag, and registeredAtEpochMs is NOT
        // NULL, so it needs a value even before registration.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `device_config` (`configKey` TEXT NOT NULL, `tenantId` TEXT NOT NULL, `locationId` TEXT NOT NULL, `terminalId` TEXT NOT NULL, `claimCode` TEXT NOT NULL, `role` TEXT NOT NULL, `currencyCode` TEXT NOT NULL, `taxRatePercent` REAL NOT NULL, `singleTransactionLimitCents` INTEGER NOT NULL, `offlineRiskLimitCents` INTEGER NOT NULL, `lanSharedSecret` TEXT NOT NULL, `isRegistered` INTEGER NOT NULL, `registeredAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`configKey`))")
        // local_orders keeps subtotal, tax, tip and total as separate INTEGER cent columns.
        // Nothing in the schema requires the total to equal the sum of the other three.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_orders` (`orderUuid` TEXT NOT NULL, `tenantId` TEXT NOT NULL, `locationId` TEXT NOT NULL, `tableId` TEXT NOT NULL, `ticketNumber` INTEGER NOT NULL, `subtotalCents` INTEGER NOT NULL, `taxCents` INTEGER NOT NULL, `tipCents` INTEGER NOT NULL, `totalCents` INTEGER NOT NULL, `ticketStatus` TEXT NOT NULL, `isRecalled` INTEGER NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`orderUuid`))")
        // local_order_items points to its order only through the TEXT orderUuid. There is no
        // REFERENCES clause, so deleting an order leaves its items in place unless the caller
        // removes them too.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_order_items` (`lineItemId` TEXT NOT NULL, `orderUuid` TEXT NOT NULL, `menuItemId` TEXT NOT NULL, `itemName` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `unitPriceCents` INTEGER NOT NULL, `seatNumber` INTEGER NOT NULL, `station` TEXT NOT NULL, `modifiersJson` TEXT NOT NULL, PRIMARY KEY(`lineItemId`))")
        // local_checks mirrors the cent columns of local_orders for each check, and adds splitMode
        // and checkStatus as TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_checks` (`checkUuid` TEXT NOT NULL, `orderUuid` TEXT NOT NULL, `tenantId` TEXT NOT NULL, `locationId` TEXT NOT NULL, `splitMode` TEXT NOT NULL, `subtotalCents` INTEGER NOT NULL, `taxCents` INTEGER NOT NULL, `tipCents` INTEGER NOT NULL, `totalCents` INTEGER NOT NULL, `checkStatus` TEXT NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`checkUuid`))")
        // outbound_event_queue has an INTEGER sequence and the two counter columns attempts and
        // attemptCount, both NOT NULL. leaseExpiresEpochMs is nullable, so a row can have no lease
        // at all.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `outbound_event_queue` (`eventId` TEXT NOT NULL, `tenantId` TEXT NOT NULL, `locationId` TEXT NOT NULL, `eventType` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `payloadJson` TEXT NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `attemptCount` INTEGER NOT NULL, `leaseExpiresEpochMs` INTEGER, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`eventId`))")
        // staff_users is keyed by staffId and scoped by tenantId. It has the same PIN and
        // revocation columns as pos_staff, but no shift or table-count columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `staff_users` (`staffId` TEXT NOT NULL, `tenantId` TEXT NOT NULL, `name` TEXT NOT NULL, `badgeNumber` TEXT NOT NULL, `role` TEXT NOT NULL, `pinHash` TEXT NOT NULL, `pinSalt` TEXT NOT NULL, `revokedAtEpochMs` INTEGER, `validUntilEpochMs` INTEGER NOT NULL, PRIMARY KEY(`staffId`))")
        // menu_cache stores priceCents as INTEGER plus an INTEGER version and updatedAtEpochMs.
        // All of them are NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `menu_cache` (`itemId` TEXT NOT NULL, `tenantId` TEXT NOT NULL, `locationId` TEXT NOT NULL, `name` TEXT NOT NULL, `category` TEXT NOT NULL, `prepStation` TEXT NOT NULL, `priceCents` INTEGER NOT NULL, `is86ed` INTEGER NOT NULL, `version` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`itemId`))")
        // local_audit_logs matches pos_audit_logs except for its time column, which is the INTEGER
        // timestampEpochMs instead of a formatted string.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_audit_logs` (`auditId` TEXT NOT NULL, `actorStaffName` TEXT NOT NULL, `action` TEXT NOT NULL, `reasonCode` TEXT, `entityUuid` TEXT NOT NULL, `previousHash` TEXT NOT NULL, `entryHash` TEXT NOT NULL, `timestampEpochMs` INTEGER NOT NULL, PRIMARY KEY(`auditId`))")
        // Room's own bookkeeping table. It is not in the drop, clear or invalidation lists, so it
        // survives clearAllTables and dropAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one row, even if this runs again. The
        // stored string matches the identity hash given to the delegate above, which is what a
        // later open checks against.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '021f9a96f83d1280433681da2997109d')")
      }

      // Drops the same seventeen tables that createAllTables creates, each with IF EXISTS so that
      // a missing table is skipped. room_master_table is not dropped here.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `pos_tables`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_kitchen_tickets`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_menu_items`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_staff`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_queue_events`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_audit_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_spooler_receipts`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_security_state`")
        connection.execSQL("DROP TABLE IF EXISTS `offline_payment_queue`")
        connection.execSQL("DROP TABLE IF EXISTS `device_config`")
        connection.execSQL("DROP TABLE IF EXISTS `local_orders`")
        connection.execSQL("DROP TABLE IF EXISTS `local_order_items`")
        connection.execSQL("DROP TABLE IF EXISTS `local_checks`")
        connection.execSQL("DROP TABLE IF EXISTS `outbound_event_queue`")
        connection.execSQL("DROP TABLE IF EXISTS `staff_users`")
        connection.execSQL("DROP TABLE IF EXISTS `menu_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `local_audit_logs`")
      }

      // Left empty, so nothing beyond createAllTables runs when a new file is created. Seed rows,
      // if any are wanted, would have to be added here or by callers.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Connects the invalidation tracker to the opened connection. Without this call, writes to
      // the seventeen tables listed in createInvalidationTracker would not be reported to
      // observers.
      public override fun onOpen(connection: SQLiteConnection) {
        this@PosDatabase_Impl.internalInitInvalidationTracker(connection)
      }

      // Removes full-text-search sync triggers before a migration runs. None of the tables
      // declared here is an FTS table, and the shadow-table map in createInvalidationTracker is
      // empty.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Left empty, so nothing extra runs after a migration before onValidateSchema checks its
      // result.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the seventeen tables one at a time, in the same order as createAllTables. Each
      // expected TableInfo is compared with what is read from the connection, and the method
      // returns at the first mismatch. That makes it report only the first bad table: if both
      // pos_staff and menu_cache differ, the message names only pos_staff.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // The expected columns are keyed by column name. Room compares them as a map, so the order
        // of the put calls does not matter, but every name must match the SQL exactly.
        val _columnsPosTables: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, type, not-null, primary-key position, default value and origin.
        // Here "id" is TEXT, non-null, position 1 (the first and only key column) and has no
        // default. Every other column uses position 0, meaning it is not part of the key.
        _columnsPosTables.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("seats", TableInfo.Column("seats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("elapsedMinutes", TableInfo.Column("elapsedMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("elapsedSeconds", TableInfo.Column("elapsedSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("guests", TableInfo.Column("guests", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("currentCheck", TableInfo.Column("currentCheck", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("zone", TableInfo.Column("zone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("isPriority", TableInfo.Column("isPriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("busingAssigned", TableInfo.Column("busingAssigned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosTables.put("orderLinesJson", TableInfo.Column("orderLinesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The empty foreign-key and index sets match the DDL, which declares neither. Adding an
        // index to createAllTables without adding it here would make the comparison fail.
        val _foreignKeysPosTables: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosTables: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPosTables: TableInfo = TableInfo("pos_tables", _columnsPosTables, _foreignKeysPosTables, _indicesPosTables)
        // Reads the live table's columns, foreign keys and indices from the connection. A table
        // that does not exist reads back with no columns, so it fails the comparison.
        val _existingPosTables: TableInfo = read(connection, "pos_tables")
        // TableInfo equality compares table name, columns, foreign keys and indices. A column
        // differing in nullability alone, such as NOT NULL on seats versus a nullable seats, is
        // enough to fail.
        if (!_infoPosTables.equals(_existingPosTables)) {
          // trimMargin strips the leading blank line and the text up to each '|'. The message
          // becomes "pos_tables(com.example.data.local.TableEntity).", then " Expected:", the
          // expected info, " Found:" and the info read from the file, each starting a new line.
          // The message names the entity class TableEntity.
          return ValidationResult(false, """
              |pos_tables(com.example.data.local.TableEntity).
               | Expected:
              |""".trimMargin() + _infoPosTables + """
              |
               | Found:
              |""".trimMargin() + _existingPosTables)
        }
        // Kitchen tickets are the first table checked with a nullable column. bumpedAtEpochMs uses
        // not-null false, which matches the CREATE statement leaving out NOT NULL.
        val _columnsPosKitchenTickets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosKitchenTickets.put("ticketNumber", TableInfo.Column("ticketNumber", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosKitchenTickets.put("orderUuid", TableInfo.Column("orderUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosKitchenTickets.put("tableLabel", TableInfo.Column("tableLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosKitchenTickets.put("serverName", TableInfo.Column("serverName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosKitchenTickets.put("itemsJson", TableInfo.Column("itemsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosKitchenTickets.put("prepStation", TableInfo.Column("prepStation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosKitchenTickets.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosKitchenTickets.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosKitchenTickets.put("elapsedMinutes", TableInfo.Column("elapsedMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The not-null flag is false here. Turning it to true would require the CREATE statement
        // to gain NOT NULL and existing files to be migrated.
        _columnsPosKitchenTickets.put("bumpedAtEpochMs", TableInfo.Column("bumpedAtEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosKitchenTickets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosKitchenTickets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPosKitchenTickets: TableInfo = TableInfo("pos_kitchen_tickets", _columnsPosKitchenTickets, _foreignKeysPosKitchenTickets, _indicesPosKitchenTickets)
        val _existingPosKitchenTickets: TableInfo = read(connection, "pos_kitchen_tickets")
        if (!_infoPosKitchenTickets.equals(_existingPosKitchenTickets)) {
          return ValidationResult(false, """
              |pos_kitchen_tickets(com.example.data.local.PosKitchenTicketEntity).
               | Expected:
              |""".trimMargin() + _infoPosKitchenTickets + """
              |
               | Found:
              |""".trimMargin() + _existingPosKitchenTickets)
        }
        // Menu items are checked against seven non-null columns, with id as the only key column.
        val _columnsPosMenuItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosMenuItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosMenuItems.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosMenuItems.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosMenuItems.put("price", TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosMenuItems.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosMenuItems.put("prepStation", TableInfo.Column("prepStation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosMenuItems.put("is86ed", TableInfo.Column("is86ed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosMenuItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosMenuItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPosMenuItems: TableInfo = TableInfo("pos_menu_items", _columnsPosMenuItems, _foreignKeysPosMenuItems, _indicesPosMenuItems)
        val _existingPosMenuItems: TableInfo = read(connection, "pos_menu_items")
        if (!_infoPosMenuItems.equals(_existingPosMenuItems)) {
          return ValidationResult(false, """
              |pos_menu_items(com.example.data.local.PosMenuItemEntity).
               | Expected:
              |""".trimMargin() + _infoPosMenuItems + """
              |
               | Found:
              |""".trimMargin() + _existingPosMenuItems)
        }
        // pos_staff has one nullable column, revokedAtEpochMs, and nine required ones.
        val _columnsPosStaff: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosStaff.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosStaff.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosStaff.put("badgeNumber", TableInfo.Column("badgeNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosStaff.put("pinHash", TableInfo.Column("pinHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosStaff.put("pinSalt", TableInfo.Column("pinSalt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosStaff.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosStaff.put("shift", TableInfo.Column("shift", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosStaff.put("activeTablesCount", TableInfo.Column("activeTablesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosStaff.put("revokedAtEpochMs", TableInfo.Column("revokedAtEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosStaff.put("validUntilEpochMs", TableInfo.Column("validUntilEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosStaff: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosStaff: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPosStaff: TableInfo = TableInfo("pos_staff", _columnsPosStaff, _foreignKeysPosStaff, _indicesPosStaff)
        val _existingPosStaff: TableInfo = read(connection, "pos_staff")
        if (!_infoPosStaff.equals(_existingPosStaff)) {
          return ValidationResult(false, """
              |pos_staff(com.example.data.local.PosStaffEntity).
               | Expected:
              |""".trimMargin() + _infoPosStaff + """
              |
               | Found:
              |""".trimMargin() + _existingPosStaff)
        }
        // Queue events have two nullable columns, amount (REAL) and leaseExpiresEpochMs. seq and
        // payloadSize are expected as TEXT, and an INTEGER affinity in the file would fail the
        // check.
        val _columnsPosQueueEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosQueueEvents.put("eventId", TableInfo.Column("eventId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("seq", TableInfo.Column("seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("eventType", TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("tableId", TableInfo.Column("tableId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("amount", TableInfo.Column("amount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("details", TableInfo.Column("details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("timestampEpochMs", TableInfo.Column("timestampEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("timeFormatted", TableInfo.Column("timeFormatted", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("payloadSize", TableInfo.Column("payloadSize", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("statusBadge", TableInfo.Column("statusBadge", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("storageInfo", TableInfo.Column("storageInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("isSuccessDelivery", TableInfo.Column("isSuccessDelivery", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosQueueEvents.put("leaseExpiresEpochMs", TableInfo.Column("leaseExpiresEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosQueueEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosQueueEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPosQueueEvents: TableInfo = TableInfo("pos_queue_events", _columnsPosQueueEvents, _foreignKeysPosQueueEvents, _indicesPosQueueEvents)
        val _existingPosQueueEvents: TableInfo = read(connection, "pos_queue_events")
        if (!_infoPosQueueEvents.equals(_existingPosQueueEvents)) {
          return ValidationResult(false, """
              |pos_queue_events(com.example.data.local.PosQueueEventEntity).
               | Expected:
              |""".trimMargin() + _infoPosQueueEvents + """
              |
               | Found:
              |""".trimMargin() + _existingPosQueueEvents)
        }
        // pos_audit_logs expects reasonCode to be nullable and timeFormatted to be TEXT. This is
        // where it differs from local_audit_logs, which is checked last.
        val _columnsPosAuditLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosAuditLogs.put("auditId", TableInfo.Column("auditId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosAuditLogs.put("actorStaffName", TableInfo.Column("actorStaffName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosAuditLogs.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosAuditLogs.put("reasonCode", TableInfo.Column("reasonCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosAuditLogs.put("entityUuid", TableInfo.Column("entityUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosAuditLogs.put("previousHash", TableInfo.Column("previousHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosAuditLogs.put("entryHash", TableInfo.Column("entryHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosAuditLogs.put("timeFormatted", TableInfo.Column("timeFormatted", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosAuditLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosAuditLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPosAuditLogs: TableInfo = TableInfo("pos_audit_logs", _columnsPosAuditLogs, _foreignKeysPosAuditLogs, _indicesPosAuditLogs)
        val _existingPosAuditLogs: TableInfo = read(connection, "pos_audit_logs")
        if (!_infoPosAuditLogs.equals(_existingPosAuditLogs)) {
          return ValidationResult(false, """
              |pos_audit_logs(com.example.data.local.PosAuditLogEntity).
               | Expected:
              |""".trimMargin() + _infoPosAuditLogs + """
              |
               | Found:
              |""".trimMargin() + _existingPosAuditLogs)
        }
        // Spooler receipts are checked with amount as a non-null REAL and the hex payload as TEXT.
        val _columnsPosSpoolerReceipts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosSpoolerReceipts.put("receiptId", TableInfo.Column("receiptId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosSpoolerReceipts.put("tableId", TableInfo.Column("tableId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosSpoolerReceipts.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosSpoolerReceipts.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosSpoolerReceipts.put("escPosPayloadHex", TableInfo.Column("escPosPayloadHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosSpoolerReceipts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosSpoolerReceipts.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosSpoolerReceipts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosSpoolerReceipts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPosSpoolerReceipts: TableInfo = TableInfo("pos_spooler_receipts", _columnsPosSpoolerReceipts, _foreignKeysPosSpoolerReceipts, _indicesPosSpoolerReceipts)
        val _existingPosSpoolerReceipts: TableInfo = read(connection, "pos_spooler_receipts")
        if (!_infoPosSpoolerReceipts.equals(_existingPosSpoolerReceipts)) {
          return ValidationResult(false, """
              |pos_spooler_receipts(com.example.data.local.SpoolerReceiptEntity).
               | Expected:
              |""".trimMargin() + _infoPosSpoolerReceipts + """
              |
               | Found:
              |""".trimMargin() + _existingPosSpoolerReceipts)
        }
        // Security state expects four non-null columns, keyed by terminalId.
        val _columnsPosSecurityState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosSecurityState.put("terminalId", TableInfo.Column("terminalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosSecurityState.put("failedPinAttempts", TableInfo.Column("failedPinAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosSecurityState.put("isSessionLocked", TableInfo.Column("isSessionLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosSecurityState.put("updatedAtEpochMs", TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosSecurityState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosSecurityState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPosSecurityState: TableInfo = TableInfo("pos_security_state", _columnsPosSecurityState, _foreignKeysPosSecurityState, _indicesPosSecurityState)
        val _existingPosSecurityState: TableInfo = read(connection, "pos_security_state")
        if (!_infoPosSecurityState.equals(_existingPosSecurityState)) {
          return ValidationResult(false, """
              |pos_security_state(com.example.data.local.PosSecurityStateEntity).
               | Expected:
              |""".trimMargin() + _infoPosSecurityState + """
              |
               | Found:
              |""".trimMargin() + _existingPosSecurityState)
        }
        // The offline payment queue expects all fourteen columns to be non-null, including the
        // base64 payload, the IV and keyAlias.
        val _columnsOfflinePaymentQueue: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOfflinePaymentQueue.put("paymentUuid", TableInfo.Column("paymentUuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("orderUuid", TableInfo.Column("orderUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("tenantId", TableInfo.Column("tenantId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("locationId", TableInfo.Column("locationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("amountCents", TableInfo.Column("amountCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("tipCents", TableInfo.Column("tipCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("tenderType", TableInfo.Column("tenderType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("encryptedPayloadBase64", TableInfo.Column("encryptedPayloadBase64", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("ivBase64", TableInfo.Column("ivBase64", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("keyAlias", TableInfo.Column("keyAlias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("capturedAtEpochMs", TableInfo.Column("capturedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("settlementStatus", TableInfo.Column("settlementStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOfflinePaymentQueue.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOfflinePaymentQueue: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOfflinePaymentQueue: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOfflinePaymentQueue: TableInfo = TableInfo("offline_payment_queue", _columnsOfflinePaymentQueue, _foreignKeysOfflinePaymentQueue, _indicesOfflinePaymentQueue)
        val _existingOfflinePaymentQueue: TableInfo = read(connection, "offline_payment_queue")
        if (!_infoOfflinePaymentQueue.equals(_existingOfflinePaymentQueue)) {
          return ValidationResult(false, """
              |offline_payment_queue(com.example.data.local.OfflinePaymentQueueEntity).
               | Expected:
              |""".trimMargin() + _infoOfflinePaymentQueue + """
              |
               | Found:
              |""".trimMargin() + _existingOfflinePaymentQueue)
        }
        // device_config is checked with taxRatePercent as REAL and both limit columns as INTEGER
        // cents.
        val _columnsDeviceConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDeviceConfig.put("configKey", TableInfo.Column("configKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("tenantId", TableInfo.Column("tenantId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("locationId", TableInfo.Column("locationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("terminalId", TableInfo.Column("terminalId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("claimCode", TableInfo.Column("claimCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("currencyCode", TableInfo.Column("currencyCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("taxRatePercent", TableInfo.Column("taxRatePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("singleTransactionLimitCents", TableInfo.Column("singleTransactionLimitCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("offlineRiskLimitCents", TableInfo.Column("offlineRiskLimitCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("lanSharedSecret", TableInfo.Column("lanSharedSecret", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("isRegistered", TableInfo.Column("isRegistered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceConfig.put("registeredAtEpochMs", TableInfo.Column("registeredAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDeviceConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDeviceConfig: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDeviceConfig: TableInfo = TableInfo("device_config", _columnsDeviceConfig, _foreignKeysDeviceConfig, _indicesDeviceConfig)
        val _existingDeviceConfig: TableInfo = read(connection, "device_config")
        if (!_infoDeviceConfig.equals(_existingDeviceConfig)) {
          return ValidationResult(false, """
              |device_config(com.example.data.local.DeviceConfigEntity).
               | Expected:
              |""".trimMargin() + _infoDeviceConfig + """
              |
               | Found:
              |""".trimMargin() + _existingDeviceConfig)
        }
        // local_orders expects thirteen non-null columns. ticketNumber is an ordinary column here,
        // not a key.
        val _columnsLocalOrders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalOrders.put("orderUuid", TableInfo.Column("orderUuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("tenantId", TableInfo.Column("tenantId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("locationId", TableInfo.Column("locationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("tableId", TableInfo.Column("tableId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("ticketNumber", TableInfo.Column("ticketNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("subtotalCents", TableInfo.Column("subtotalCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("taxCents", TableInfo.Column("taxCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("tipCents", TableInfo.Column("tipCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("totalCents", TableInfo.Column("totalCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("ticketStatus", TableInfo.Column("ticketStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("isRecalled", TableInfo.Column("isRecalled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrders.put("updatedAtEpochMs", TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalOrders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalOrders: TableInfo = TableInfo("local_orders", _columnsLocalOrders, _foreignKeysLocalOrders, _indicesLocalOrders)
        val _existingLocalOrders: TableInfo = read(connection, "local_orders")
        if (!_infoLocalOrders.equals(_existingLocalOrders)) {
          return ValidationResult(false, """
              |local_orders(com.example.data.local.LocalOrderEntity).
               | Expected:
              |""".trimMargin() + _infoLocalOrders + """
              |
               | Found:
              |""".trimMargin() + _existingLocalOrders)
        }
        // local_order_items is checked with an empty foreign-key set, so the orderUuid link is not
        // part of what is verified.
        val _columnsLocalOrderItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalOrderItems.put("lineItemId", TableInfo.Column("lineItemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrderItems.put("orderUuid", TableInfo.Column("orderUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrderItems.put("menuItemId", TableInfo.Column("menuItemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrderItems.put("itemName", TableInfo.Column("itemName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrderItems.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrderItems.put("unitPriceCents", TableInfo.Column("unitPriceCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrderItems.put("seatNumber", TableInfo.Column("seatNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrderItems.put("station", TableInfo.Column("station", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalOrderItems.put("modifiersJson", TableInfo.Column("modifiersJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalOrderItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalOrderItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalOrderItems: TableInfo = TableInfo("local_order_items", _columnsLocalOrderItems, _foreignKeysLocalOrderItems, _indicesLocalOrderItems)
        val _existingLocalOrderItems: TableInfo = read(connection, "local_order_items")
        if (!_infoLocalOrderItems.equals(_existingLocalOrderItems)) {
          return ValidationResult(false, """
              |local_order_items(com.example.data.local.LocalOrderItemEntity).
               | Expected:
              |""".trimMargin() + _infoLocalOrderItems + """
              |
               | Found:
              |""".trimMargin() + _existingLocalOrderItems)
        }
        // local_checks expects the same four cent columns as local_orders, plus splitMode and
        // checkStatus.
        val _columnsLocalChecks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalChecks.put("checkUuid", TableInfo.Column("checkUuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("orderUuid", TableInfo.Column("orderUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("tenantId", TableInfo.Column("tenantId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("locationId", TableInfo.Column("locationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("splitMode", TableInfo.Column("splitMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("subtotalCents", TableInfo.Column("subtotalCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("taxCents", TableInfo.Column("taxCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("tipCents", TableInfo.Column("tipCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("totalCents", TableInfo.Column("totalCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("checkStatus", TableInfo.Column("checkStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalChecks.put("updatedAtEpochMs", TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalChecks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalChecks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalChecks: TableInfo = TableInfo("local_checks", _columnsLocalChecks, _foreignKeysLocalChecks, _indicesLocalChecks)
        val _existingLocalChecks: TableInfo = read(connection, "local_checks")
        if (!_infoLocalChecks.equals(_existingLocalChecks)) {
          return ValidationResult(false, """
              |local_checks(com.example.data.local.LocalCheckEntity).
               | Expected:
              |""".trimMargin() + _infoLocalChecks + """
              |
               | Found:
              |""".trimMargin() + _existingLocalChecks)
        }
        // The outbound queue expects both attempts and attemptCount as non-null INTEGER, and
        // leaseExpiresEpochMs as the only nullable column.
        val _columnsOutboundEventQueue: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOutboundEventQueue.put("eventId", TableInfo.Column("eventId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("tenantId", TableInfo.Column("tenantId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("locationId", TableInfo.Column("locationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("eventType", TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("sequence", TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("payloadJson", TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("attemptCount", TableInfo.Column("attemptCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("leaseExpiresEpochMs", TableInfo.Column("leaseExpiresEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundEventQueue.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOutboundEventQueue: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOutboundEventQueue: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOutboundEventQueue: TableInfo = TableInfo("outbound_event_queue", _columnsOutboundEventQueue, _foreignKeysOutboundEventQueue, _indicesOutboundEventQueue)
        val _existingOutboundEventQueue: TableInfo = read(connection, "outbound_event_queue")
        if (!_infoOutboundEventQueue.equals(_existingOutboundEventQueue)) {
          return ValidationResult(false, """
              |outbound_event_queue(com.example.data.local.OutboundEventQueueEntity).
               | Expected:
              |""".trimMargin() + _infoOutboundEventQueue + """
              |
               | Found:
              |""".trimMargin() + _existingOutboundEventQueue)
        }
        // staff_users expects nine columns, with revokedAtEpochMs nullable, keyed by staffId.
        val _columnsStaffUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStaffUsers.put("staffId", TableInfo.Column("staffId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStaffUsers.put("tenantId", TableInfo.Column("tenantId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStaffUsers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStaffUsers.put("badgeNumber", TableInfo.Column("badgeNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStaffUsers.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStaffUsers.put("pinHash", TableInfo.Column("pinHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStaffUsers.put("pinSalt", TableInfo.Column("pinSalt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStaffUsers.put("revokedAtEpochMs", TableInfo.Column("revokedAtEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStaffUsers.put("validUntilEpochMs", TableInfo.Column("validUntilEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStaffUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStaffUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStaffUsers: TableInfo = TableInfo("staff_users", _columnsStaffUsers, _foreignKeysStaffUsers, _indicesStaffUsers)
        val _existingStaffUsers: TableInfo = read(connection, "staff_users")
        if (!_infoStaffUsers.equals(_existingStaffUsers)) {
          return ValidationResult(false, """
              |staff_users(com.example.data.local.StaffUserEntity).
               | Expected:
              |""".trimMargin() + _infoStaffUsers + """
              |
               | Found:
              |""".trimMargin() + _existingStaffUsers)
        }
        // menu_cache expects version and updatedAtEpochMs as non-null INTEGER, next to priceCents.
        val _columnsMenuCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMenuCache.put("itemId", TableInfo.Column("itemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenuCache.put("tenantId", TableInfo.Column("tenantId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenuCache.put("locationId", TableInfo.Column("locationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenuCache.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenuCache.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenuCache.put("prepStation", TableInfo.Column("prepStation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenuCache.put("priceCents", TableInfo.Column("priceCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenuCache.put("is86ed", TableInfo.Column("is86ed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenuCache.put("version", TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMenuCache.put("updatedAtEpochMs", TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMenuCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMenuCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMenuCache: TableInfo = TableInfo("menu_cache", _columnsMenuCache, _foreignKeysMenuCache, _indicesMenuCache)
        val _existingMenuCache: TableInfo = read(connection, "menu_cache")
        if (!_infoMenuCache.equals(_existingMenuCache)) {
          return ValidationResult(false, """
              |menu_cache(com.example.data.local.MenuCacheEntity).
               | Expected:
              |""".trimMargin() + _infoMenuCache + """
              |
               | Found:
              |""".trimMargin() + _existingMenuCache)
        }
        // The last table checked. It matches pos_audit_logs except that it expects the INTEGER
        // timestampEpochMs in place of timeFormatted.
        val _columnsLocalAuditLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocalAuditLogs.put("auditId", TableInfo.Column("auditId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalAuditLogs.put("actorStaffName", TableInfo.Column("actorStaffName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalAuditLogs.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalAuditLogs.put("reasonCode", TableInfo.Column("reasonCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalAuditLogs.put("entityUuid", TableInfo.Column("entityUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalAuditLogs.put("previousHash", TableInfo.Column("previousHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalAuditLogs.put("entryHash", TableInfo.Column("entryHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalAuditLogs.put("timestampEpochMs", TableInfo.Column("timestampEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalAuditLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalAuditLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalAuditLogs: TableInfo = TableInfo("local_audit_logs", _columnsLocalAuditLogs, _foreignKeysLocalAuditLogs, _indicesLocalAuditLogs)
        val _existingLocalAuditLogs: TableInfo = read(connection, "local_audit_logs")
        if (!_infoLocalAuditLogs.equals(_existingLocalAuditLogs)) {
          return ValidationResult(false, """
              |local_audit_logs(com.example.data.local.LocalAuditLogEntity).
               | Expected:
              |""".trimMargin() + _infoLocalAuditLogs + """
              |
               | Found:
              |""".trimMargin() + _existingLocalAuditLogs)
        }
        // Reached only when all seventeen comparisons pass. The message is null because there is
        // nothing to report.
        return ValidationResult(true, null)
      }
    }
    // Returns the delegate to Room, which keeps it for opening this database.
    return _openDelegate
  }

  /**
   * The shadow-table map and the view map are both empty, because no FTS tables or views are
   * declared. The names given here are the tables whose writes are tracked, and they must match
   * the SQL names exactly for observers to be notified.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "pos_tables", "pos_kitchen_tickets", "pos_menu_items", "pos_staff", "pos_queue_events", "pos_audit_logs", "pos_spooler_receipts", "pos_security_state", "offline_payment_queue", "device_config", "local_orders", "local_order_items", "local_checks", "outbound_event_queue", "staff_users", "menu_cache", "local_audit_logs")
  }

  /**
   * Deletes the rows of the same seventeen tables and leaves their structure and room_master_table
   * in place. The false flag says there are no foreign keys to defer, which matches the empty
   * foreign-key sets checked in onValidateSchema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "pos_tables", "pos_kitchen_tickets", "pos_menu_items", "pos_staff", "pos_queue_events", "pos_audit_logs", "pos_spooler_receipts", "pos_security_state", "offline_payment_queue", "device_config", "local_orders", "local_order_items", "local_checks", "outbound_event_queue", "staff_users", "menu_cache", "local_audit_logs")
  }

  /**
   * Maps the PosDao interface to the converter classes that PosDao_Impl reports it needs. The base
   * class reads this map to check that converters are available for DAO queries, so a new DAO
   * needs its own entry here.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PosDao::class, PosDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes are required for this database.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list whatever specs are passed in, so no version step comes from
   * auto-migrations built here.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the single lazily built PosDao_Impl, creating it on the first call.
   */
  public override fun posDao(): PosDao = _posDao.value
}

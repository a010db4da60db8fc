/*
 * Configures the app's Room database. It declares seventeen entity tables at schema version 4 and
 * exposes the single DAO. It also defines the SQL steps that take an older file from version 1 up
 * to version 4. getInstance builds one file-backed database per process and reuses it. It
 * registers the three migrations as one chain, so an existing file at version 1, 2 or 3 is
 * upgraded step by step. createInMemory builds a separate database, which is never cached, from
 * the same declaration. The CREATE statements inside the migrations have to produce the same
 * columns that the entity classes declare.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * When an entity's columns change, the version must go up and a matching migration must be added.
 * If it isn't, Room either rejects an existing file when it opens or, through the destructive
 * fallback in getInstance, drops its data. exportSchema is false, so Room writes no schema file
 * that a migration could be checked against.
 */
@Database(
    entities = [
        PosAuditLogEntity::class,
        PosQueueEventEntity::class,
        PosKitchenTicketEntity::class,
        PosMenuItemEntity::class,
        PosStaffEntity::class,
        TableEntity::class,
        SpoolerReceiptEntity::class,
        PosSecurityStateEntity::class,
        OfflinePaymentQueueEntity::class,
        DeviceConfigEntity::class,
        LocalOrderEntity::class,
        LocalOrderItemEntity::class,
        LocalCheckEntity::class,
        OutboundEventQueueEntity::class,
        StaffUserEntity::class,
        MenuCacheEntity::class,
        LocalAuditLogEntity::class
    ],
    version = 4,
    exportSchema = false
)
abstract class PosDatabase : RoomDatabase() {
    /**
     * Room generates this method's body. Every caller shares the DAO of the database instance it
     * came from.
     */
    abstract fun posDao(): PosDao

    companion object {
        @Volatile
        private var INSTANCE: PosDatabase? = null

        /**
         * Creates the security state table with terminalId as its primary key. That key is what
         * limits getSecurityState to one row per terminal. IF NOT EXISTS makes the statement
         * harmless when the table is already there.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `pos_security_state` (`terminalId` TEXT NOT NULL, `failedPinAttempts` INTEGER NOT NULL, `isSessionLocked` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`terminalId`))",
                )
            }
        }

        /**
         * Adds three tables in one step, with the offline payment queue first.
         * getPendingOfflineRiskCents sums this table's amountCents and tipCents columns where
         * settlementStatus is QUEUED_OFFLINE.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `offline_payment_queue` (
                      `paymentUuid` TEXT NOT NULL,
                      `orderUuid` TEXT NOT NULL,
                      `tenantId` TEXT NOT NULL,
                      `locationId` TEXT NOT NULL,
                      `amountCents` INTEGER NOT NULL,
                      `tipCents` INTEGER NOT NULL,
                      `currency` TEXT NOT NULL,
                      `tenderType` TEXT NOT NULL,
                      `encryptedPayloadBase64` TEXT NOT NULL,
                      `ivBase64` TEXT NOT NULL,
                      `keyAlias` TEXT NOT NULL,
                      `capturedAtEpochMs` INTEGER NOT NULL,
                      `settlementStatus` TEXT NOT NULL,
                      `attempts` INTEGER NOT NULL,
                      PRIMARY KEY(`paymentUuid`)
                    )
                    """.trimIndent(),
                )
                // configKey is the primary key, so the single 'PRIMARY' row that getDeviceConfig
                // reads can never be duplicated. Writing it again replaces it.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `device_config` (
                      `configKey` TEXT NOT NULL,
                      `tenantId` TEXT NOT NULL,
                      `locationId` TEXT NOT NULL,
                      `terminalId` TEXT NOT NULL,
                      `claimCode` TEXT NOT NULL,
                      `role` TEXT NOT NULL,
                      `currencyCode` TEXT NOT NULL,
                      `taxRatePercent` REAL NOT NULL,
                      `singleTransactionLimitCents` INTEGER NOT NULL,
                      `offlineRiskLimitCents` INTEGER NOT NULL,
                      `lanSharedSecret` TEXT NOT NULL,
                      `isRegistered` INTEGER NOT NULL,
                      `registeredAtEpochMs` INTEGER NOT NULL,
                      PRIMARY KEY(`configKey`)
                    )
                    """.trimIndent(),
                )
                // Creates the orders table. getLocalOrders sorts it by updatedAtEpochMs, newest
                // first.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `local_orders` (
                      `orderUuid` TEXT NOT NULL,
                      `tenantId` TEXT NOT NULL,
                      `locationId` TEXT NOT NULL,
                      `tableId` TEXT NOT NULL,
                      `ticketNumber` INTEGER NOT NULL,
                      `subtotalCents` INTEGER NOT NULL,
                      `taxCents` INTEGER NOT NULL,
                      `tipCents` INTEGER NOT NULL,
                      `totalCents` INTEGER NOT NULL,
                      `ticketStatus` TEXT NOT NULL,
                      `isRecalled` INTEGER NOT NULL,
                      `createdAtEpochMs` INTEGER NOT NULL,
                      `updatedAtEpochMs` INTEGER NOT NULL,
                      PRIMARY KEY(`orderUuid`)
                    )
                    """.trimIndent(),
                )
            }
        }

        /**
         * Adds columns to two existing tables, then creates six new tables. Existing rows in
         * pos_staff and pos_queue_events are kept, and each one is given the new columns.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Added as nullable with no default, so every existing staff row gets NULL here.
                db.execSQL("ALTER TABLE `pos_staff` ADD COLUMN `revokedAtEpochMs` INTEGER")
                // SQLite refuses to add a NOT NULL column unless it has a non-null default. The
                // default here is Long.MAX_VALUE, so staff rows that already existed never reach
                // their validUntil time.
                db.execSQL("ALTER TABLE `pos_staff` ADD COLUMN `validUntilEpochMs` INTEGER NOT NULL DEFAULT 9223372036854775807")
                // Nullable, so queue events that already existed start with no lease.
                db.execSQL("ALTER TABLE `pos_queue_events` ADD COLUMN `leaseExpiresEpochMs` INTEGER")
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `local_order_items` (
                      `lineItemId` TEXT NOT NULL,
                      `orderUuid` TEXT NOT NULL,
                      `menuItemId` TEXT NOT NULL,
                      `itemName` TEXT NOT NULL,
                      `quantity` INTEGER NOT NULL,
                      `unitPriceCents` INTEGER NOT NULL,
                      `seatNumber` INTEGER NOT NULL,
                      `station` TEXT NOT NULL,
                      `modifiersJson` TEXT NOT NULL,
                      PRIMARY KEY(`lineItemId`)
                    )
                """.trimIndent())
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `local_checks` (
                      `checkUuid` TEXT NOT NULL,
                      `orderUuid` TEXT NOT NULL,
                      `tenantId` TEXT NOT NULL,
                      `locationId` TEXT NOT NULL,
                      `splitMode` TEXT NOT NULL,
                      `subtotalCents` INTEGER NOT NULL,
                      `taxCents` INTEGER NOT NULL,
                      `tipCents` INTEGER NOT NULL,
                      `totalCents` INTEGER NOT NULL,
                      `checkStatus` TEXT NOT NULL,
                      `updatedAtEpochMs` INTEGER NOT NULL,
                      PRIMARY KEY(`checkUuid`)
                    )
                """.trimIndent())
                // The lease column is nullable. recoverExpiredInFlightLeases ignores IN_FLIGHT
                // rows whose lease is NULL, so those rows stay in flight until something else
                // changes them.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `outbound_event_queue` (
                      `eventId` TEXT NOT NULL,
                      `tenantId` TEXT NOT NULL,
                      `locationId` TEXT NOT NULL,
                      `eventType` TEXT NOT NULL,
                      `sequence` INTEGER NOT NULL,
                      `payloadJson` TEXT NOT NULL,
                      `status` TEXT NOT NULL,
                      `attempts` INTEGER NOT NULL,
                      `attemptCount` INTEGER NOT NULL DEFAULT 0,
                      `leaseExpiresEpochMs` INTEGER,
                      `createdAtEpochMs` INTEGER NOT NULL,
                      PRIMARY KEY(`eventId`)
                    )
                """.trimIndent())
                // getStaffUsers reads this table. It keeps only rows where revokedAtEpochMs is
                // NULL and validUntilEpochMs is later than the current time in milliseconds.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `staff_users` (
                      `staffId` TEXT NOT NULL,
                      `tenantId` TEXT NOT NULL,
                      `name` TEXT NOT NULL,
                      `badgeNumber` TEXT NOT NULL,
                      `role` TEXT NOT NULL,
                      `pinHash` TEXT NOT NULL,
                      `pinSalt` TEXT NOT NULL,
                      `revokedAtEpochMs` INTEGER,
                      `validUntilEpochMs` INTEGER NOT NULL,
                      PRIMARY KEY(`staffId`)
                    )
                """.trimIndent())
                // Creates the menu cache table. getCachedMenu reads it ordered by category and
                // then name.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `menu_cache` (
                      `itemId` TEXT NOT NULL,
                      `tenantId` TEXT NOT NULL,
                      `locationId` TEXT NOT NULL,
                      `name` TEXT NOT NULL,
                      `category` TEXT NOT NULL,
                      `prepStation` TEXT NOT NULL,
                      `priceCents` INTEGER NOT NULL,
                      `is86ed` INTEGER NOT NULL,
                      `version` INTEGER NOT NULL,
                      `updatedAtEpochMs` INTEGER NOT NULL,
                      PRIMARY KEY(`itemId`)
                    )
                """.trimIndent())
                // reasonCode is the only nullable column in this table. Every other column must be
                // set on each insert.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `local_audit_logs` (
                      `auditId` TEXT NOT NULL,
                      `actorStaffName` TEXT NOT NULL,
                      `action` TEXT NOT NULL,
                      `reasonCode` TEXT,
                      `entityUuid` TEXT NOT NULL,
                      `previousHash` TEXT NOT NULL,
                      `entryHash` TEXT NOT NULL,
                      `timestampEpochMs` INTEGER NOT NULL,
                      PRIMARY KEY(`auditId`)
                    )
                """.trimIndent())
            }
        }

        /**
         * Uses double-checked locking. The unlocked read returns at once after the first build.
         * The second read inside synchronized stops two threads that raced past the first check
         * from building two databases. The application context is used so that the cached instance
         * does not hold on to whatever context was passed in.
         */
        fun getInstance(context: Context): PosDatabase {
            return INSTANCE ?: synchronized(this) {
                // allowMainThreadQueries is needed because PosDao's methods are blocking. Without
                // it, Room throws when one of them is called on the main thread. When no migration
                // chain reaches version 4, the destructive fallback drops the tables and recreates
                // them empty, and stored orders, payments and queues are lost.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    PosDatabase::class.java,
                    "bistroline_pos.db"
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration(true)
                    .build().also { INSTANCE = it }
            }
        }

        /**
         * Returns a new database on every call, not cached in INSTANCE, whose contents disappear
         * once it is closed. The database starts fresh at version 4, so the registered migrations
         * never run. There is no destructive fallback, and no main-thread restriction.
         */
        fun createInMemory(context: Context): PosDatabase {
            return Room.inMemoryDatabaseBuilder(context, PosDatabase::class.java)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .allowMainThreadQueries()
                .build()
        }
    }
}

/*
 * Exercises the DAO over an in-memory database, which each test instance opens and close releases
 * after the test. The tests cover the per-terminal security state, a table and its order lines
 * round-tripped through PosEntityMapper, the sum of the offline risk, and the return of expired
 * outbound leases to pending.
 */
package com.example.data.local

import androidx.test.core.app.ApplicationProvider
import com.example.data.local.PosEntityMapper.toDomain
import com.example.data.local.PosEntityMapper.toEntity
import com.example.model.MenuCategory
import com.example.model.MenuItem
import com.example.model.OrderLine
import com.example.model.PrepStation
import com.example.model.TableItem
import com.example.model.TableStatus
import com.example.model.TableZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PosDatabaseTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own empty database.
     */
    private val db = PosDatabase.createInMemory(ApplicationProvider.getApplicationContext())
    private val dao = db.posDao()

    @After
    fun close() = db.close()

    @Test
    fun securityStateIsKeptPerTerminal() {
        // Nothing is stored yet, so the read gives null rather than a default row.
        assertNull(dao.getSecurityState())
        dao.upsertSecurityState(PosSecurityStateEntity(failedPinAttempts = 5, isSessionLocked = true, updatedAtEpochMs = 1L))
        // getSecurityState reads the row of the default terminal id, so the OTHER row leaves it at
        // 5 attempts and locked.
        dao.upsertSecurityState(PosSecurityStateEntity(terminalId = "OTHER", failedPinAttempts = 1))
        val saved = dao.getSecurityState()!!
        assertEquals(5, saved.failedPinAttempts)
        assertEquals(true, saved.isSessionLocked)
    }

    @Test
    fun tableKeepsItsOrderLinesThroughTheMapper() {
        val item = MenuItem("m1", "Burger", "", 16.5, MenuCategory.MAINS, PrepStation.GRILL)
        val lines = listOf(OrderLine("l1", item, 2, 3, isFired = true, isHeld = false, modifier = "Medium", prepStation = PrepStation.GRILL))
        val table = TableItem("T-1", 4, TableStatus.ORDERED, 0, 0, 3, 35.0, TableZone.PATIO)
        dao.upsertTable(table.toEntity(lines))
        // single fails unless exactly one table was stored. The entity must give back both the
        // table and its lines unchanged.
        val (readTable, readLines) = dao.getAllTables().single().toDomain()
        assertEquals(table, readTable)
        assertEquals(lines, readLines)
    }

    @Test
    fun pendingOfflineRiskSumsQueuedAmountsOnly() {
        fun payment(id: String, cents: Long, status: String) =
            OfflinePaymentQueueEntity(id, "o", "t", "l", cents, tipCents = 100, encryptedPayloadBase64 = "x", ivBase64 = "y", keyAlias = "k", settlementStatus = status)
        // With no rows the sum is 0, not null.
        assertEquals(0L, dao.getPendingOfflineRiskCents())
        dao.upsertOfflinePayment(payment("a", 1000, "QUEUED_OFFLINE"))
        dao.upsertOfflinePayment(payment("b", 500, "QUEUED_OFFLINE"))
        dao.upsertOfflinePayment(payment("c", 9000, "SETTLED"))
        // 1000 + 500 from the two queued rows gives 1500; the settled 9000 and each row's 100-cent
        // tip are left out.
        assertEquals(1500L, dao.getPendingOfflineRiskCents())
    }

    @Test
    fun expiredLeasesReturnToPending() {
        fun event(id: String, seq: Long) = OutboundEventQueueEntity(id, "t", "l", "ORDER_PAID", seq, "{}")
        dao.upsertOutboundEvent(event("a", 1))
        dao.upsertOutboundEvent(event("b", 2))
        dao.upsertOutboundEvent(event("c", 3))
        dao.markOutboundEventsInFlight(listOf("a"), 1000L)
        dao.markOutboundEventsInFlight(listOf("b"), 2000L)
        // The leases end at 1000 and 2000. Recovering at 1000 frees only "a", so a lease that ends
        // exactly at now counts as expired.
        assertEquals(1, dao.recoverExpiredInFlightLeases(1000L))
        val byId = dao.getOutboundEvents().associateBy { it.eventId }
        assertEquals(OutboundEventQueueEntity.STATUS_PENDING, byId.getValue("a").status)
        assertNull(byId.getValue("a").leaseExpiresEpochMs)
        assertEquals(OutboundEventQueueEntity.STATUS_IN_FLIGHT, byId.getValue("b").status)
        // The listing keeps sequence order 1, 2, 3 after a's status changes.
        assertEquals(listOf("a", "b", "c"), dao.getOutboundEvents().map { it.eventId })
    }
}

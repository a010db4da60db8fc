package com.example.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.PosDatabase
import com.example.model.PrepStation
import com.example.model.Screen
import com.example.model.TableStatus
import com.example.model.TicketStatus
import com.example.ui.TestCloud.awaitState
import com.example.ui.TestCloud.pairedViewModel
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Floor plan, order entry, kitchen display and handheld jobs through the view model. */
@RunWith(RobolectricTestRunner::class)
class ServiceFlowTest {
    @get:Rule
    val cloud = MockWebServer()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: PosViewModel

    @Before
    fun pair() {
        PosDatabase.getInstance(app).clearAllTables()
        vm = pairedViewModel(app, cloud)
        TestCloud.signIn(vm)
    }

    @After
    fun stopTunnel() = vm.tunnelClient.disconnect()

    private fun item(id: String) = vm.uiState.value.menuItems.single { it.id == id }

    @Test
    fun walkInPartyIsSeatedAtAFittingTable() {
        vm.setWalkInPartySize(3)
        vm.seatWalkInParty()
        val table = vm.uiState.value.tables.single { it.id == "T-2" }
        assertEquals(TableStatus.SEATED, table.status)
        assertEquals(3, table.guests)
        assertEquals("Ana Server", table.serverName)
        vm.markTableCleaned("T-2")
        assertEquals(TableStatus.AVAILABLE, vm.uiState.value.tables.single { it.id == "T-2" }.status)
    }

    @Test
    fun orderIsTotalledFiredPerStationAndSurvivesRestart() {
        vm.selectTable("T-2")
        assertEquals(Screen.WORKSPACE, vm.uiState.value.currentScreen)
        vm.addMenuItemToActiveCheck(item("m-burger"), "Medium")
        vm.addMenuItemToActiveCheck(item("m-fries"), null)
        val burgerLine = vm.uiState.value.activeOrderLines.first()
        vm.updateLineQuantity(burgerLine.id, +1)
        var state = vm.uiState.value
        assertEquals(39.50, state.subtotal, 0.001)
        assertEquals(3.26, state.taxAmount, 0.005)
        assertEquals(42.76, state.totalDue, 0.005)
        assertEquals(TableStatus.ORDERED, state.activeTable!!.status)
        assertEquals("the first line makes the signed-in staff member the server", "Ana Server", state.activeTable!!.serverName)

        vm.sendAndFireCheck()
        state = vm.uiState.value
        assertTrue(state.activeOrderLines.all { it.isFired })
        assertEquals(setOf(PrepStation.GRILL, PrepStation.FRY), state.kitchenTickets.map { it.prepStation }.toSet())
        assertEquals(2, state.kitchenTickets.map { it.ticketNumber }.toSet().size)
        assertTrue(state.queueEvents.any { it.eventType.name == "COURSE_FIRED" })

        val restarted = PosViewModel(app)
        restarted.tunnelClient.disconnect()
        assertEquals(state.tableOrders["T-2"], restarted.uiState.value.tableOrders["T-2"])
        assertEquals(state.kitchenTickets.map { it.ticketNumber }, restarted.uiState.value.kitchenTickets.map { it.ticketNumber })
    }

    @Test
    fun lineRulesHoldVoidAndQuantityToZero() {
        vm.selectTable("T-1")
        vm.addMenuItemToActiveCheck(item("m-burger"), null)
        vm.addMenuItemToActiveCheck(item("m-fries"), null)
        val (burger, fries) = vm.uiState.value.activeOrderLines
        vm.holdOrderLine(burger.id)
        vm.sendAndFireCheck()
        assertEquals(listOf(PrepStation.FRY), vm.uiState.value.kitchenTickets.map { it.prepStation })
        vm.updateLineQuantity(burger.id, -1)
        assertEquals(listOf(fries.id), vm.uiState.value.activeOrderLines.map { it.id })
    }

    @Test
    fun eightySixedItemIsRefused() {
        vm.selectTable("T-1")
        vm.addMenuItemToActiveCheck(item("m-lobster"), null)
        assertTrue(vm.uiState.value.activeOrderLines.isEmpty())
        assertTrue(vm.uiState.value.notificationMessage!!.contains("86"))
        vm.toggle86Item("m-burger")
        vm.addMenuItemToActiveCheck(item("m-burger"), null)
        assertTrue(vm.uiState.value.activeOrderLines.isEmpty())
        assertTrue(PosDatabase.getInstance(app).posDao().getAllMenuItems().single { it.id == "m-burger" }.is86ed)
    }

    @Test
    fun kitchenBumpRecallAndHandheldOrder() {
        vm.selectTable("T-3")
        vm.selectHandheldItem(item("m-burger"))
        vm.selectHandheldModifier("Rare")
        vm.fireHandheldOrder()
        val ticket = vm.uiState.value.kitchenTickets.single()
        assertEquals("T-3", ticket.tableLabel)
        assertEquals("Rare", ticket.items.single().modifier)

        vm.bumpKitchenTicket(ticket.ticketNumber)
        assertTrue(vm.uiState.value.visibleKitchenTickets.isEmpty())
        assertEquals(listOf(ticket.ticketNumber), vm.uiState.value.recallableTickets.map { it.ticketNumber })
        vm.recallKitchenTicket(ticket.ticketNumber)
        assertEquals(TicketStatus.NEW_TICKET, vm.uiState.value.visibleKitchenTickets.single().status)
        vm.filterKitchenStation(PrepStation.FRY)
        assertTrue(vm.uiState.value.visibleKitchenTickets.isEmpty())
    }
}

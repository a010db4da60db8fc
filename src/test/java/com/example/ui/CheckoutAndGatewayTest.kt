/*
 * Drives a paired, signed-in PosViewModel against a MockWebServer that answers its cloud calls
 * with queued responses. The tests check tenders, split checks, the outbound event drain, and
 * messages arriving through the gateway tunnel. pair empties every table of the shared database
 * before building the view model, and stopTunnel disconnects the tunnel and clears the printer
 * port property set by the cash test. Responses are queued just before the action that makes the
 * request, and awaitState waits for the asynchronous work to show up in uiState.
 */
package com.example.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.PosDatabase
import com.example.hardware.EscPosHardwareDriver
import com.example.model.PaymentMethod
import com.example.model.Screen
import com.example.model.SplitMode
import com.example.network.GatewayTunnelClient
import com.example.network.TunnelConnectionState
import com.example.security.EncryptedPaymentPayload
import com.example.security.PosOfflinePaymentCrypto
import com.example.ui.TestCloud.awaitState
import com.example.ui.TestCloud.json
import com.example.ui.TestCloud.pairedViewModel
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tenders, split checks, the outbound drain and the tunnel's inbound events. */
@RunWith(RobolectricTestRunner::class)
class CheckoutAndGatewayTest {
    @get:Rule
    val cloud = MockWebServer()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Read through PosDatabase.getInstance on each use.
     */
    private val dao get() = PosDatabase.getInstance(app).posDao()
    private lateinit var vm: PosViewModel

    @Before
    fun pair() {
        // Clears every table before pairing, so rows from an earlier test in the same process do
        // not break counts such as getOfflinePayments().single().
        dao.let { PosDatabase.getInstance(app).clearAllTables() }
        vm = pairedViewModel(app, cloud)
        TestCloud.signIn(vm)
    }

    @After
    fun stopTunnel() {
        vm.tunnelClient.disconnect()
        // The property points the view model's printing at this test's socket, so it must not
        // outlive the test.
        System.clearProperty(PosViewModel.PRINTER_PORT_PROPERTY)
    }

    private fun order(table: String, vararg itemIds: String) {
        vm.selectTable(table)
        // single throws unless exactly one menu item has the id.
        itemIds.forEach { id -> vm.addMenuItemToActiveCheck(vm.uiState.value.menuItems.single { it.id == id }, null) }
    }

    private fun pay(method: PaymentMethod) {
        // The method must be selected before completePayment.
        vm.selectPaymentMethod(method)
        vm.completePayment()
    }

    @Test
    fun cashSalePrintsQueuesAndOpensTheSpooler() {
        val printer = ServerSocket(0)
        var printed = ByteArray(0)
        val reader = thread { printer.accept().use { printed = it.getInputStream().readBytes() } }
        // Receipt printing for the sale goes to this local port.
        System.setProperty(PosViewModel.PRINTER_PORT_PROPERTY, printer.localPort.toString())
        order("T-2", "m-burger", "m-fries")
        pay(PaymentMethod.CASH)
        // Returns a state in which the spooler screen is shown.
        val state = awaitState(vm, "receipt") { it.currentScreen == Screen.RECEIPT_SPOOLER }
        reader.join(5000)
        printer.close()
        val kick = EscPosHardwareDriver.RJ12_DRAWER_KICK
        // The drawer kick is the final bytes sent to the printer.
        assertTrue("drawer kick", printed.copyOfRange(printed.size - kick.size, printed.size).contentEquals(kick))
        assertTrue(String(printed).contains("1x Burger  USD 16.50"))
        assertTrue(state.recentHardwarePrintOutput!!.contains("Total:    USD 24.90"))
        assertTrue(state.queueEvents.any { it.eventType.name == "ORDER_PAID" })
        assertTrue(dao.getOutboundEvents().any { it.eventType == "ORDER_PAID" })
        assertEquals("PRINTED", dao.getAllSpoolerReceipts().single().status)
        // Payment empties the check, and marking the table afterwards returns it to AVAILABLE.
        assertTrue(state.activeOrderLines.isEmpty())
        vm.markTableCleaned("T-2")
        assertEquals("AVAILABLE", vm.uiState.value.tables.single { it.id == "T-2" }.status.name)
    }

    @Test
    fun cardSaleIsAuthorizedByTheGatewayWhenOnline() {
        order("T-1", "m-fries")
        pay(PaymentMethod.CARD_NFC)
        // While the WAN is offline, a card tender is refused with a message that names it.
        assertTrue(vm.uiState.value.notificationMessage!!.contains("WAN"))
        vm._uiState.update { it.copy(isWanOnline = true) }
        cloud.enqueue(json("""{"authorizationId":"auth-1","status":"DECLINED","amountCents":704,"currency":"USD","networkTransactionId":"n","timestampMs":1}"""))
        pay(PaymentMethod.CARD_NFC)
        awaitState(vm) { it.notificationMessage == "Card declined: DECLINED" }
        cloud.enqueue(json("""{"authorizationId":"auth-2","status":"APPROVED","amountCents":704,"currency":"USD","networkTransactionId":"n","timestampMs":1}"""))
        pay(PaymentMethod.CARD_NFC)
        awaitState(vm) { it.currentScreen == Screen.RECEIPT_SPOOLER }
        // The first recorded request is the declined attempt; the second, approved one carries 704
        // cents.
        cloud.takeRequest()
        assertTrue(cloud.takeRequest().body.readUtf8().contains("\"amountCents\":704"))
    }

    @Test
    fun offlineCardStaysWithinCeilingsAndIsSealed() {
        order("T-3", "m-steak", "m-steak")
        pay(PaymentMethod.OFFLINE_CARD)
        // Two steaks exceed the single-sale ceiling, so nothing is stored.
        awaitState(vm) { it.notificationMessage?.startsWith("Offline single-transaction ceiling reached") == true }
        assertTrue(dao.getOfflinePayments().isEmpty())

        order("T-1", "m-burger")
        pay(PaymentMethod.OFFLINE_CARD)
        val state = awaitState(vm) { it.currentScreen == Screen.RECEIPT_SPOOLER }
        val stored = dao.getOfflinePayments().single()
        // The 16.50 burger plus tax gives 1786 cents, which becomes both the stored amount and the
        // running risk.
        assertEquals(1786L, stored.amountCents)
        assertEquals(1786L, state.offlineAccumulatedRiskCents)
        assertEquals(1, state.offlinePaymentQueueCount)
        val opened = PosOfflinePaymentCrypto.decryptPayload(EncryptedPaymentPayload(stored.encryptedPayloadBase64, stored.ivBase64, stored.keyAlias))
        assertTrue(opened.contains("\"amountCents\":1786"))
        assertFalse(com.peltero.contract.EnvelopeValidators.containsRawCardData(opened))
        // Only T-1's and the amount's digits: no random value brings a digit run the PAN check could refuse.
        assertEquals("11786", opened.filter { it.isDigit() })
    }

    @Test
    fun evenSplitAddsUpAndClosesWhenAllPartiesPay() {
        order("T-2", "m-burger", "m-fries", "m-fries")
        vm.selectSplitMode(SplitMode.EVENLY)
        // 3193 cents in 3 ways gives 1065, 1064 and 1064: the first party takes the odd cent.
        vm.setSplitWays(3)
        val parties = vm.uiState.value.splitParties
        assertEquals(3, parties.size)
        assertEquals(3193L, parties.sumOf { PosViewModel.toCents(it.total) })
        assertTrue(parties[0].total >= parties[2].total)
        vm.selectPaymentMethod(PaymentMethod.CASH)
        // Each party is tendered in cash. The sale closes only after all three have paid.
        parties.forEach { vm.tenderSplitParty(it.partyIndex) }
        awaitState(vm, "split close") { it.currentScreen == Screen.RECEIPT_SPOOLER }
        vm.selectSplitMode(SplitMode.SEAT)
        // After the sale, switching to seat mode leaves no parties.
        assertTrue(vm.uiState.value.splitParties.isEmpty())
    }

    @Test
    fun completeSaleAfterAPartialSplitChargesOnlyWhatIsOwed() {
        order("T-2", "m-burger", "m-fries", "m-fries")
        vm.selectSplitMode(SplitMode.EVENLY)
        vm.setSplitWays(3)
        vm.selectPaymentMethod(PaymentMethod.CASH)
        // Party 0 pays its 1065 in cash before the card sale for the rest.
        vm.tenderSplitParty(0)
        awaitState(vm, "party tendered") { it.splitParties.count { p -> p.isTendered } == 1 }
        vm._uiState.update { it.copy(isWanOnline = true) }
        cloud.enqueue(json("""{"authorizationId":"auth-3","status":"APPROVED","amountCents":2128,"currency":"USD","networkTransactionId":"n","timestampMs":1}"""))
        pay(PaymentMethod.CARD_NFC)
        awaitState(vm) { it.currentScreen == Screen.RECEIPT_SPOOLER }
        // 3193 − 1065 = 2128 is what the card is asked for.
        assertTrue("3193 total less party 1's 1065", cloud.takeRequest().body.readUtf8().contains("\"amountCents\":2128"))
    }

    @Test
    fun compNeedsManagerAuthorization() {
        order("T-1", "m-fries")
        pay(PaymentMethod.COMP)
        // The tender is refused and the screen stays on WORKSPACE.
        assertEquals("Comp requires manager authorization", awaitState(vm) { it.notificationMessage != null }.notificationMessage)
        assertEquals(Screen.WORKSPACE, vm.uiState.value.currentScreen)
    }

    @Test
    fun drainRemovesAckedEventsAndRetriesTheRest() {
        order("T-1", "m-fries")
        // Each fired check queues one outbound event, giving two ids.
        vm.sendAndFireCheck()
        order("T-2", "m-burger")
        vm.sendAndFireCheck()
        val ids = dao.getOutboundEvents().map { it.eventId }
        assertEquals(2, ids.size)
        // The cloud acknowledges only the first id.
        cloud.enqueue(json(ack(ids.first())))
        vm.retryDrain()
        awaitState(vm, "partial drain") { !it.isDraining && it.queueEvents.none { e -> e.eventId == ids.first() } }
        val left = dao.getOutboundEvents().single()
        assertEquals(ids.last(), left.eventId)
        assertEquals("PENDING", left.status)
        // The unacknowledged event goes back to PENDING with one attempt counted.
        assertEquals(1, left.attempts)
        // The drain request also carried the second id.
        assertTrue(cloud.takeRequest().body.readUtf8().contains(ids.last()))

        cloud.enqueue(json(ack(ids.last())))
        vm.retryDrain()
        awaitState(vm, "full drain") { !it.isDraining && it.queueEvents.none { e -> e.eventId in ids } }
        assertTrue(dao.getOutboundEvents().isEmpty())
    }

    /**
     * acceptedEventIds lists the given ids as JSON strings; the other fields are fixed.
     */
    private fun ack(vararg ids: String) = """{"ack":true,"tenantId":"ten-1","locationId":"loc-1","terminalId":"term-7","receivedCount":2,
        "ingestedCount":${ids.size},"highestSequence":2,"timestampMs":1,"acceptedEventIds":[${ids.joinToString { "\"$it\"" }}]}"""

    @Test
    fun tunnelKeepsOnlyItsNewestSocketAndIgnoresTheOldOnesEnd() {
        val opened = AtomicInteger()
        val ended = AtomicInteger()
        // Holds the gateway's side of each closing socket, so the test decides when each close
        // completes.
        val heldCloses = LinkedBlockingQueue<WebSocket>()
        val gateway = MockWebServer()
        gateway.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { opened.incrementAndGet() }
                // The gateway answers a close only when the test says so.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { heldCloses += webSocket }
                // ended counts only failures, so opened − ended is the number of sockets still
                // alive.
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { ended.incrementAndGet() }
            })
        }
        val tunnel = GatewayTunnelClient()
        // Turns the http URL into ws (and https into wss).
        tunnel.configure(gateway.url("/ws/edge-tunnel").toString().replace("http", "ws"), "ten-1", "loc-1", "term-7", "tok-7")
        fun awaitConnected() = runBlocking { withTimeout(5_000) { tunnel.connectionState.first { it == TunnelConnectionState.CONNECTED } } }

        tunnel.connect()
        // The second connect comes while the first is still connecting.
        tunnel.connect()
        awaitConnected()
        Thread.sleep(500)
        // At most one live socket may remain.
        assertEquals("a second connect while connecting leaves one socket open", 1, opened.get() - ended.get())

        // disconnect starts a close that the gateway holds; the new socket connects before that
        // close completes.
        tunnel.disconnect()
        tunnel.connect()
        awaitConnected()
        // Completing the old socket's close must not change the tunnel's state.
        heldCloses.poll(5, TimeUnit.SECONDS)!!.close(1000, null)
        Thread.sleep(500)
        assertEquals("the old socket's close does not take the new one down", TunnelConnectionState.CONNECTED, tunnel.connectionState.value)
        tunnel.disconnect()
        // Uses ?. because this last close may not have reached the gateway in time.
        heldCloses.poll(5, TimeUnit.SECONDS)?.close(1000, null)
        gateway.shutdown()
    }

    @Test
    fun tunnelInboundEventsReachTheTerminal() {
        // An ITEM_86ED message marks the item 86ed in the menu.
        vm.tunnelClient.handleInboundMessage("""{"eventType":"ITEM_86ED","payload":{"itemId":"m-fries","is86ed":true}}""")
        assertTrue(vm.uiState.value.menuItems.single { it.id == "m-fries" }.is86ed)

        // An order whose fields sit at the top level, without a payload envelope, becomes a
        // kitchen ticket.
        vm.tunnelClient.handleInboundMessage(
            """{"eventType":"ONLINE_ORDER_CREATED","orderUuid":"web-1","displayId":"#W1","guestName":"Lee","guestPhone":"","fulfillmentType":"PICKUP",
            "items":[{"itemId":"m-burger","name":"Burger","quantity":2,"unitPriceCents":1650}],"subtotalCents":3300,"taxCents":272,"tipCents":0,"totalCents":3572}"""
        )
        val ticket = vm.uiState.value.kitchenTickets.single { it.orderUuid == "web-1" }
        assertEquals(2, ticket.items.single().quantity)
        assertTrue(vm.uiState.value.notificationMessage!!.contains("#W1"))
        // The same kind of order wrapped in a payload envelope.
        vm.tunnelClient.handleInboundMessage(
            """{"eventType":"ONLINE_ORDER_CREATED","eventId":"e-2","payload":{"orderUuid":"web-2","displayId":"#W2","guestName":"Kim","guestPhone":"",
            "fulfillmentType":"DELIVERY","items":[{"itemId":"m-burger","name":"Burger","quantity":3,"unitPriceCents":1650}],"subtotalCents":4950,"taxCents":408,"tipCents":0,"totalCents":5358}}"""
        )
        assertEquals("an order in an event envelope keeps its lines", 3, vm.uiState.value.kitchenTickets.single { it.orderUuid == "web-2" }.items.single().quantity)

        // Bumping the ticket makes it the only recallable one.
        vm.tunnelClient.handleInboundMessage("""{"eventType":"TICKET_BUMPED","ticketNumber":${ticket.ticketNumber}}""")
        assertEquals(listOf(ticket.ticketNumber), vm.uiState.value.recallableTickets.map { it.ticketNumber })

        order("T-2", "m-burger")
        vm.navigateTo(Screen.PIN_LOCK)
        // The manager PIN signs in staff st-9, which the checks below expect to survive the
        // refresh.
        TestCloud.signIn(vm, TestCloud.MANAGER_PIN)
        // The queued bootstrap holds only m-soup, so the menu is replaced, not merged.
        cloud.enqueue(json(TestCloud.bootstrap(cloud, """[{"itemId":"m-soup","name":"Soup","priceCents":700,"category":"STARTERS","prepStation":"SALAD"}]""")))
        vm.tunnelClient.handleInboundMessage("""{"eventType":"MENU_SYNC","syncId":"s1"}""")
        awaitState(vm, "menu sync") { it.menuItems.map { m -> m.id } == listOf("m-soup") }
        assertEquals(listOf("m-soup"), dao.getAllMenuItems().map { it.id })
        assertEquals("a refresh keeps who is signed in", "st-9", vm.uiState.value.currentStaff.id)
        assertEquals("and the active table", "T-2", vm.uiState.value.activeTableId)
        assertEquals("its floor state", "Ana Server", vm.uiState.value.activeTable!!.serverName)
        // The stored check for T-2 still holds the burger after the sync.
        assertTrue("and its stored check", dao.getAllTables().single { it.id == "T-2" }.orderLinesJson.contains("m-burger"))
    }
}

/*
 * Runs a real MasterLanServer on a free port and talks to it over HTTP and WebSocket with OkHttp.
 * The callbacks given to the server fill accepted, bumped and disconnected, and the tests read
 * these to see what the server reported. setUp must call configureRuntime before start, because
 * start returns the bound port that every call uses. signedHeaders produces the timestamp, nonce
 * and LanHmacAuthenticator signature that protected routes require, and openPeer sends the same
 * values as query parameters on the WebSocket handshake.
 */
package com.example.network

import com.peltero.contract.EventType
import com.peltero.contract.LanHmacAuthenticator
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class MasterLanServerTest {
    private val tenant = "ten_auberge"
    private val location = "loc-1"
    private val secret = "lan-secret"
    /**
     * Concurrent collections, because the callbacks arrive from the server side while the test
     * reads them. Bumps and disconnects are polled with timeouts.
     */
    private val accepted = CopyOnWriteArrayList<LanTicketSnapshot>()
    private val bumped = LinkedBlockingQueue<String>()
    private val disconnected = LinkedBlockingQueue<String>()
    private val server = MasterLanServer(
        requestedPort = 0,
        onPeerDisconnected = { disconnected += it },
        onHandheldOrderAccepted = { accepted += it },
        onTicketBumpedFromKds = { bumped += it },
    )
    private val client = OkHttpClient()
    private var port = 0

    @Before
    fun setUp() {
        // Same scope as the seeded demo data, so the seeded tables and menu stay.
        server.configureRuntime(tenant, location, "pos-master-01", secret, "123456", "Auberge", "Main", "BDT", 5.0)
        // Every URL below is built from this port.
        port = server.start()
    }

    @After
    fun tearDown() = server.stop()

    private fun signedHeaders(terminal: String): Map<String, String> {
        // Each signed call gets a fresh timestamp and a random nonce of its own.
        val ts = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        return mapOf(
            "x-tenant-id" to tenant,
            "x-location-id" to location,
            "x-terminal-id" to terminal,
            "x-lan-timestamp" to ts.toString(),
            "x-lan-nonce" to nonce,
            "x-lan-signature" to LanHmacAuthenticator.sign(secret, tenant, location, terminal, ts, nonce),
        )
    }

    private fun call(path: String, postJson: String? = null, signedAs: String? = null): Pair<Int, String> {
        val builder = Request.Builder().url("http://127.0.0.1:$port$path")
        // Headers are added only when signedAs is given, so unsigned calls exercise the 401 path.
        signedAs?.let { signedHeaders(it).forEach { (name, value) -> builder.header(name, value) } }
        // POST when a body is given, otherwise GET.
        postJson?.let { builder.post(it.toRequestBody("application/json".toMediaType())) }
        // The body is read as text even for error codes, so failing asserts can show it.
        return client.newCall(builder.build()).execute().use { it.code to it.body!!.string() }
    }

    @Test
    fun startOnPortZeroBindsARealPortAndHealthAnswers() {
        assertTrue(port > 0)
        val (code, body) = call("/health")
        assertEquals(200, code)
        assertTrue(body, body.contains("\"status\":\"UP\"") && body.contains("\"provisioned\":true"))
    }

    @Test
    fun tablesNeedASignedRequest() {
        // The same path answers 401 unsigned and 200 signed.
        assertEquals(401, call("/lan/mesh/tables").first)
        val (code, body) = call("/lan/mesh/tables", signedAs = "hnd-1")
        assertEquals(200, code)
        assertTrue(body, body.contains("\"id\":\"T-04\""))
    }

    @Test
    fun pairingWithTheRightCodeReturnsBootstrapWithAPeerId() {
        // The wrong code is refused. The right one returns a peer id of "kds-" plus 8 hex digits,
        // along with the shared secret and the menu.
        assertEquals(401, call("/lan/mesh/pair", """{"pairingCode":"654321","deviceType":"KDS"}""").first)
        val (code, body) = call("/lan/mesh/pair", """{"pairingCode":"123456","deviceType":"KDS","station":"grill"}""")
        assertEquals(200, code)
        assertTrue(body, Regex("\"terminalId\":\"kds-[0-9a-f]{8}\"").containsMatchIn(body))
        assertTrue(body, body.contains("\"lanSharedSecret\":\"$secret\"") && body.contains("\"menuItems\""))
    }

    @Test
    fun menuListsItemsAndEightySixedIds() {
        val (code, body) = call("/lan/mesh/menu")
        assertEquals(200, code)
        // item-homard starts out 86ed in this data.
        assertTrue(body, body.contains("\"id\":\"item-rossini\"") && body.contains("\"eightySixedItemIds\":[\"item-homard\"]"))
    }

    @Test
    fun signedOrderBecomesATicketListedByReconcile() {
        val order = """{"eventId":"evt-1","sequence":1,"tableId":"T-04","serverName":"Ana","items":[""" +
            """{"itemId":"item-rossini","name":"Rossini","quantity":2,"unitPrice":48.0,"seat":2,"doneness":"RARE","prepStation":"grill"}]}"""
        // Orders are refused without a signature.
        assertEquals(401, call("/lan/mesh/orders", order).first)
        val (code, body) = call("/lan/mesh/orders", order, signedAs = "hnd-1")
        assertEquals(body, 200, code)
        assertTrue(body, body.contains("\"status\":\"ACCEPTED\""))
        val ticket = accepted.single()
        assertEquals("T-04", ticket.tableLabel)
        // 2 × 48.0 gives 96.00, which is 9600 cents.
        assertEquals(9600L, ticket.subtotalCents)
        // The first line's instance id is "inst-<ticketNumber>-0", and the station "grill" comes
        // back upper-cased.
        assertEquals(LanTicketItemSnapshot("inst-${ticket.ticketNumber}-0", "Rossini", 2, 2, "RARE", "GRILL"), ticket.items.single())
        assertTrue(call("/lan/mesh/reconcile").second.contains("\"ticketNumber\":${ticket.ticketNumber}"))
    }

    @Test
    fun orderRejectedFor86CanBeRetriedAndAResentOrderGetsItsOwnTicket() {
        fun order(eventId: String, sequence: Int, itemId: String) =
            """{"eventId":"$eventId","sequence":$sequence,"tableId":"T-01","items":[{"itemId":"$itemId","quantity":1,"unitPrice":52.0}]}"""
        // Refused with 409 while item-homard is 86ed. The rejection does not record evt-7, so the
        // same event is accepted once the item is back.
        assertEquals(409, call("/lan/mesh/orders", order("evt-7", 1, "item-homard"), signedAs = "hnd-1").first)
        server.setItem86State("item-homard", false)
        val (_, retried) = call("/lan/mesh/orders", order("evt-7", 1, "item-homard"), signedAs = "hnd-1")
        assertTrue(retried, retried.contains("\"status\":\"ACCEPTED\""))
        assertTrue(call("/lan/mesh/orders", order("evt-8", 2, "item-rossini"), signedAs = "hnd-1").second.contains("ACCEPTED"))
        // Sending evt-7 again after it was accepted is answered with DUPLICATE_ACK carrying the
        // first ticket's number and order UUID, and no third ticket is made.
        val (_, resent) = call("/lan/mesh/orders", order("evt-7", 1, "item-homard"), signedAs = "hnd-1")
        val first = accepted.first()
        // The trailing comma stops, for example, ticket 20 from matching inside 204.
        assertTrue(resent, resent.contains("DUPLICATE_ACK") && resent.contains("\"ticketNumber\":${first.ticketNumber},") && resent.contains(first.orderUuid))
        assertEquals(2, accepted.size)
    }

    private fun openPeer(terminal: String, received: LinkedBlockingQueue<String> = LinkedBlockingQueue()): WebSocket {
        // The call fails the test unless the handshake completes within 5 seconds.
        val opened = CountDownLatch(1)
        val query = signedHeaders(terminal)
        // The signed values travel as ts, nonce and sig query parameters on the handshake.
        val url = "ws://127.0.0.1:$port/ws/lan-mesh?tenantId=$tenant&locationId=$location&terminalId=$terminal" +
            "&deviceType=KDS&station=GRILL&ts=${query["x-lan-timestamp"]}&nonce=${query["x-lan-nonce"]}&sig=${query["x-lan-signature"]}"
        val socket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = opened.countDown()
            override fun onMessage(webSocket: WebSocket, text: String) { received += text }
        })
        assertTrue(opened.await(5, TimeUnit.SECONDS))
        return socket
    }

    @Test
    fun webSocketPeerBumpReachesTheAppAndMasterBroadcastReachesThePeer() {
        val received = LinkedBlockingQueue<String>()
        val socket = openPeer("kds-1", received)
        socket.send("""{"eventType":"TICKET_BUMPED","payload":{"ticketNumber":204}}""")
        // A bump frame from the peer reaches the app callback as the ticket number text.
        assertEquals("204", bumped.poll(5, TimeUnit.SECONDS))
        assertEquals(setOf("kds-1"), server.connectedPeerIds())
        // A broadcast from the server must reach the connected peer as a TICKET_BUMPED frame.
        server.broadcastTicket(LanTicketSnapshot("e-9", 205, "ord-9", "T-01", "Ana", "GRILL", status = "BUMPED"), EventType.TICKET_BUMPED)
        val frame = received.poll(5, TimeUnit.SECONDS)
        assertNotNull(frame)
        assertTrue(frame, frame!!.contains("\"eventType\":\"TICKET_BUMPED\"") && frame.contains("\"ticketNumber\":205"))

        // The same station reconnects before its old socket has closed: the old one's end leaves the new one registered.
        val reconnected = openPeer("kds-1")
        socket.close(1000, null)
        // Gives the server time to handle the old socket's close before the checks.
        Thread.sleep(500)
        assertEquals(setOf("kds-1"), server.connectedPeerIds())
        // No disconnect is reported, since kds-1 is still connected through the new socket.
        assertTrue(disconnected.isEmpty())
        reconnected.close(1000, null)
    }
}

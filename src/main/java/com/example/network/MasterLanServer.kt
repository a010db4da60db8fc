/*
 * Runs an embedded Ktor CIO server as a LAN hub for peer terminals: start() registers HTTP routes
 * and one WebSocket endpoint, and each route hands off to a separate handler class that is given
 * this server. Tables, menu items, 86ed item ids, staff and active tickets sit in concurrent
 * collections. The host app fills them through configureRuntime and updateLiveData, and the
 * handlers read them through the internal members. Host calls (setItem86State, broadcastTicket)
 * and peer frames (handlePeerWebSocketFrame) change that state and send JSON events to connected
 * peers on serverScope. verifyHttpRequestAuth checks each request against the current tenant and
 * location and, unless turned off, an HMAC handshake.
 */
package com.example.network

import com.peltero.contract.EventDeduplicator
import com.peltero.contract.EventType
import com.peltero.contract.LanHmacAuthenticator
import com.peltero.contract.SequenceTracker
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.pingPeriod
import io.ktor.server.websocket.timeout
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * In-process Master POS LAN hub (Ktor). HTTP mesh requests are checked for
 * tenant/location scope and an HMAC device handshake.
 */
class MasterLanServer(
    internal val requestedPort: Int = MasterLanForegroundService.DEFAULT_PORT,
    internal var tenantId: String = "ten_auberge",
    internal var locationId: String = "loc-1",
    private var terminalId: String = "pos-master-01",
    internal var lanSharedSecret: String = "CHANGE_ME_LAN_SHARED_SECRET",
    private val requireHmacHandshake: Boolean = true,
    seedDefaults: Boolean = true,
    internal val onPeerRegistered: ((peerTerminalId: String, deviceType: String, station: String, remoteIp: String) -> Unit)? = null,
    internal val onPeerDisconnected: ((peerTerminalId: String) -> Unit)? = null,
    internal val onHandheldOrderAccepted: ((LanTicketSnapshot) -> Unit)? = null,
    private val onTicketBumpedFromKds: ((ticketNumber: String) -> Unit)? = null,
    private val onTicketRecalledFromKds: ((ticketNumber: String) -> Unit)? = null,
    private val onItem86Updated: ((itemId: String, is86ed: Boolean, reason: String?) -> Unit)? = null
) {
    /**
     * One connected peer, kept with its live WebSocket session so events can be pushed to it and
     * its remote address read on HEARTBEAT.
     */
    data class PeerSession(
        val terminalId: String,
        val deviceType: String,
        val station: String,
        val session: DefaultWebSocketServerSession
    )

    /**
     * Null until start() succeeds and again after stop(); start() treats a non-null engine plus
     * isRunning as already started.
     */
    private var engine: EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>? = null

    /**
     * Volatile so threads other than the one calling start() or stop() see the current flag.
     */
    @Volatile
    var isRunning: Boolean = false
        private set

    @Volatile
    private var taxRatePercent: Double = 0.0

    /**
     * KotlinJsonAdapterFactory is added last so built-in adapters are tried first; the result is
     * only used through mapAdapter.
     */
    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    /**
     * Map<String, Any> type token, so JSON objects decode to plain maps and JSON numbers come back
     * as Double.
     */
    private val mapType = Types.newParameterizedType(
        Map::class.java,
        String::class.java,
        Any::class.java
    )
    internal val mapAdapter = moshi.adapter<Map<String, Any?>>(mapType)
    /**
     * SupervisorJob keeps one failed broadcast or peer-close coroutine from cancelling the others;
     * work runs on the IO dispatcher.
     */
    private val serverScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val ticketSeq = AtomicInteger(200)
    /**
     * Sent to peers as highestSequence in every bootstrap map.
     */
    internal val highestSequence = AtomicLong(1L)
    internal val sequenceTracker = SequenceTracker()
    internal val eventDeduplicator = EventDeduplicator()
    /** Order uuid and ticket number of each accepted handheld order, by its event id. */
    internal val orderAcks = ConcurrentHashMap<String, Pair<String, Int>>()

    /**
     * Keyed by peer terminal id, so a second registration under the same id replaces the first
     * entry.
     */
    internal val peers = ConcurrentHashMap<String, PeerSession>()
    /**
     * Keyed by ticketNumber.toString(), for example ticket 205 is stored under "205"; WebSocket
     * frames must normalise their ticket numbers to this form to find an entry.
     */
    internal val activeTickets = ConcurrentHashMap<String, LanTicketSnapshot>()
    /**
     * Source of truth for the is86ed flag in bootstrap output; the flag inside each menu item
     * snapshot is only read when updateLiveData rebuilds this set.
     */
    internal val eightySixedItemIds = ConcurrentHashMap.newKeySet<String>()
    internal val tables = ConcurrentHashMap<String, LanTableSnapshot>()
    /**
     * Copy-on-write, so buildBootstrapMap can iterate while updateLiveData clears and refills the
     * list without a ConcurrentModificationException.
     */
    internal val menuItems = CopyOnWriteArrayList<LanMenuItemSnapshot>()
    private val staffList = CopyOnWriteArrayList<LanStaffSnapshot>()

    @Volatile
    internal var venueName: String = ""

    @Volatile
    internal var locationName: String = ""

    @Volatile
    private var currencyCode: String = "BDT"

    @Volatile
    internal var lanPairingCode: String = ""

    /**
     * Starts as requestedPort and is replaced by the port the engine actually bound once start()
     * resolves it.
     */
    @Volatile
    var boundPort: Int = requestedPort
        private set

    /**
     * With seedDefaults false the scope and secret are blanked and no data is seeded;
     * configureRuntime must then supply them.
     */
    init {
        if (seedDefaults) seedDefaultTablesAndMenu()
        else {
            tenantId = ""
            locationId = ""
            terminalId = ""
            lanSharedSecret = ""
        }
    }

    /**
     * Applies a new identity and venue settings; the cached data is dropped only when the tenant
     * or location changes, not for a new terminal id or secret.
     */
    fun configureRuntime(
        tenantId: String,
        locationId: String,
        terminalId: String,
        lanSharedSecret: String,
        lanPairingCode: String,
        venueName: String,
        locationName: String,
        currencyCode: String,
        taxRatePercent: Double
    ) {
        // Compared before the fields are overwritten; afterwards the old scope is lost.
        val scopeChanged = this.tenantId != tenantId || this.locationId != locationId
        this.tenantId = tenantId
        this.locationId = locationId
        this.terminalId = terminalId
        this.lanSharedSecret = lanSharedSecret
        this.lanPairingCode = lanPairingCode.trim()
        this.venueName = venueName
        this.locationName = locationName
        this.currencyCode = currencyCode
        this.taxRatePercent = taxRatePercent
        // Data from another tenant or location must not survive into the new scope, so every
        // cached collection is emptied until updateLiveData refills it.
        if (scopeChanged) {
            tables.clear()
            menuItems.clear()
            staffList.clear()
            activeTickets.clear()
            eightySixedItemIds.clear()
        }
    }

    /**
     * Blanks identity, secret and venue names and empties every cached collection; currencyCode,
     * taxRatePercent and the peers map are left as they are.
     */
    fun clearRuntime() {
        tenantId = ""
        locationId = ""
        terminalId = ""
        lanSharedSecret = ""
        lanPairingCode = ""
        venueName = ""
        locationName = ""
        tables.clear()
        menuItems.clear()
        staffList.clear()
        activeTickets.clear()
        eightySixedItemIds.clear()
    }

    /**
     * Replaces each collection wholesale with the given lists. Each collection is cleared and then
     * refilled, so earlier setItem86State changes are replaced by the is86ed flags in
     * liveMenuItems.
     */
    fun updateLiveData(
        liveTables: List<LanTableSnapshot>,
        liveMenuItems: List<LanMenuItemSnapshot>,
        liveStaff: List<LanStaffSnapshot>,
        liveTickets: List<LanTicketSnapshot>
    ) {
        tables.clear()
        liveTables.forEach { tables[it.id] = it }
        menuItems.clear()
        menuItems.addAll(liveMenuItems)
        eightySixedItemIds.clear()
        // Rebuilds the 86ed set from the incoming flags, for example two items with is86ed true
        // leave exactly those two ids in the set.
        liveMenuItems.filter { it.is86ed }.forEach { eightySixedItemIds.add(it.id) }
        staffList.clear()
        staffList.addAll(liveStaff)
        activeTickets.clear()
        liveTickets.forEach { ticket -> activeTickets[ticket.ticketNumber.toString()] = ticket }
    }

    /**
     * Builds the snapshot a peer needs to start: venue settings, tables, menu, staff, active
     * tickets and sequence state. The pairing fields, including lanSharedSecret, are added only
     * when a non-blank peerTerminalId is passed.
     */
    internal fun buildBootstrapMap(peerTerminalId: String? = null): Map<String, Any?> {
        return buildMap {
            put("tenantId", tenantId)
            put("locationId", locationId)
            put("venueName", venueName)
            put("locationName", locationName)
            put("currencyCode", currencyCode)
            put("taxRatePercent", taxRatePercent)
            put("masterTerminalId", terminalId)
            if (!peerTerminalId.isNullOrBlank()) {
                put("paired", true)
                put("terminalId", peerTerminalId)
                put("lanSharedSecret", lanSharedSecret)
            }
            put("tables", tables.values.map { table ->
                mapOf(
                    "id" to table.id,
                    "seats" to table.seats,
                    "status" to table.status,
                    "guests" to table.guests,
                    "currentSubtotal" to table.currentSubtotal
                )
            })
            // is86ed comes from eightySixedItemIds, not from item.is86ed, so setItem86State
            // changes show up here at once.
            put("menuItems", menuItems.map { item ->
                mapOf(
                    "id" to item.id,
                    "name" to item.name,
                    "priceCents" to item.priceCents,
                    "category" to item.category,
                    "prepStation" to item.prepStation,
                    "is86ed" to eightySixedItemIds.contains(item.id)
                )
            })
            put("staff", staffList.map { s ->
                mapOf(
                    "staffId" to s.staffId,
                    "name" to s.name,
                    "role" to s.role,
                    "badgeNumber" to s.badgeNumber,
                    "pinHash" to s.pinHash,
                    "pinSalt" to s.pinSalt,
                    "revokedAtEpochMs" to s.revokedAtEpochMs,
                    "validUntilEpochMs" to s.validUntilEpochMs
                )
            })
            // Every active ticket is rendered as a TICKET_RECEIVED event, whatever its current
            // status field holds.
            put("activeTickets", activeTickets.values.map { ticketToBroadcastMap(it, "TICKET_RECEIVED") })
            put("eightySixedItemIds", eightySixedItemIds.toList())
            put("serverTimeEpochMs", System.currentTimeMillis())
            put("highestSequence", highestSequence.get())
        }
    }

    /**
     * Demo venue data used when seedDefaults is true; item-homard is flagged in its snapshot and
     * also added to the set so both sources agree.
     */
    private fun seedDefaultTablesAndMenu() {
        listOf(
            LanTableSnapshot("T-01", 2, "AVAILABLE", 0, 0.0),
            LanTableSnapshot("T-04", 4, "SEATED", 3, 64.0),
            LanTableSnapshot("T-07", 4, "BILL_REQUESTED", 4, 148.0),
            LanTableSnapshot("T-12", 6, "AVAILABLE", 0, 0.0)
        ).forEach { tables[it.id] = it }

        menuItems.addAll(
            listOf(
                LanMenuItemSnapshot("item-veloute", "Veloute de Chataignes", 1850, "STARTERS", "SALAD", false),
                LanMenuItemSnapshot("item-rossini", "Filet de Boeuf Rossini", 4800, "MAINS", "GRILL", false),
                LanMenuItemSnapshot("item-tartare", "Charolais Beef Tartare", 2600, "STARTERS", "SALAD", false),
                LanMenuItemSnapshot("item-souffle", "Souffle Chaud Grand Marnier", 1800, "DESSERT", "PASTRY", false),
                LanMenuItemSnapshot("item-homard", "Homard Bleu Roti", 5200, "MAINS", "EXPO", true)
            )
        )
        eightySixedItemIds.add("item-homard")
    }

    /**
     * Returns the bound port. A repeat call while running returns boundPort without building a
     * second engine.
     */
    fun start(): Int {
        if (isRunning && engine != null) return boundPort
        // A failed bind is thrown by start(); the handler keeps the engine's job from also raising
        // it as an uncaught exception, which ends the app.
        val server = serverScope.embeddedServer(CIO, port = requestedPort, host = "0.0.0.0", parentCoroutineContext = CoroutineExceptionHandler { _, _ -> }) {
            install(WebSockets) {
                // Pings every 15 seconds and drops a peer that stays silent for 45 seconds.
                pingPeriod = 15.seconds
                timeout = 45.seconds
            }
            routing {
                get("/health") {
                    respondHealth(this)
                }

                post("/lan/mesh/pair") {
                    handlePair()
                }

                get("/lan/mesh/bootstrap") {
                    handleBootstrap()
                }

                get("/lan/mesh/tables") {
                    handleTables()
                }

                get("/lan/mesh/menu") {
                    handleMenu()
                }

                get("/lan/mesh/reconcile") {
                    handleReconcile()
                }

                post("/lan/mesh/orders") {
                    handleOrders()
                }

                // Single WebSocket endpoint; each connection's lifecycle is handled by
                // handlePeerSession with this server.
                route("/ws/lan-mesh") {
                    webSocket {
                        lanMeshSocket()
                    }
                }
            }
        }.start(wait = false)
        engine = server
        // The engine may bind to a different port than requested (e.g. port 0).
        boundPort = runBlocking { resolvePort(server) }
        // Set only after the port is resolved, so a caller that sees isRunning true also sees the
        // final boundPort.
        isRunning = true
        return boundPort
    }

    /**
     * Marks the server stopped before tearing down, so start() called afterwards builds a fresh
     * engine.
     */
    fun stop() {
        isRunning = false
        // The session closes run as coroutines on serverScope. The values are iterated before the
        // map is cleared, so each peer connected at this point gets a close.
        peers.values.forEach { peer -> serverScope.launch { closePeerSession(peer) } }
        peers.clear()
        // Gives in-flight calls a 250 ms grace period and forces shutdown after 1000 ms.
        engine?.stop(250, 1000)
        engine = null
    }

    /**
     * Updates the set, notifies the host callback, then sends an ITEM_86ED event to every peer
     * with its fields at the top level of the JSON object.
     */
    fun setItem86State(itemId: String, is86ed: Boolean, reason: String? = null) {
        if (is86ed) eightySixedItemIds.add(itemId) else eightySixedItemIds.remove(itemId)
        onItem86Updated?.invoke(itemId, is86ed, reason)
        broadcastJsonToPeers(
            mapAdapter.toJson(
                mapOf(
                    "eventId" to UUID.randomUUID().toString(),
                    "eventType" to "ITEM_86ED",
                    "timestampEpochMs" to System.currentTimeMillis(),
                    "tenantId" to tenantId,
                    "locationId" to locationId,
                    "sourceTerminalId" to terminalId,
                    "itemId" to itemId,
                    "is86ed" to is86ed,
                    "reason" to reason
                )
            )
        )
    }

    /**
     * Stores or overwrites the ticket under its number string before broadcasting, so later
     * bootstrap and reconcile reads include it.
     */
    fun broadcastTicket(snapshot: LanTicketSnapshot, eventType: EventType = EventType.TICKET_RECEIVED) {
        activeTickets[snapshot.ticketNumber.toString()] = snapshot
        broadcastJsonToPeers(mapAdapter.toJson(ticketToBroadcastMap(snapshot, eventType.name)))
    }

    fun connectedPeerIds(): Set<String> = peers.keys.toSet()

    fun isItem86ed(itemId: String): Boolean = eightySixedItemIds.contains(itemId)

    /**
     * The tenant and location headers must match the current scope exactly after trimming, and the
     * terminal header must be non-blank. Only then does the HMAC check run for that terminal id.
     */
    internal fun verifyHttpRequestAuth(
        tenantHeader: String?,
        locationHeader: String?,
        terminalHeader: String?,
        tsHeader: String?,
        nonceHeader: String?,
        sigHeader: String?
    ): Boolean {
        if (tenantHeader.isNullOrBlank() || tenantHeader.trim() != tenantId) return false
        if (locationHeader.isNullOrBlank() || locationHeader.trim() != locationId) return false
        val peerId = terminalHeader?.trim().orEmpty()
        if (peerId.isBlank()) return false
        return verifyHmacOnly(peerId, tsHeader, nonceHeader, sigHeader)
    }

    internal fun verifyHmacOnly(
        peerId: String,
        tsHeader: String?,
        nonceHeader: String?,
        sigHeader: String?
    ): Boolean {
        // With the handshake turned off, any peer passing the scope checks is accepted without a
        // timestamp, nonce or signature.
        if (!requireHmacHandshake) return true
        // The timestamp must parse as a Long, for example "1700" passes this step and "17s" fails
        // the request at once.
        val ts = tsHeader?.toLongOrNull() ?: return false
        return LanHmacAuthenticator.verifyHandshake(
            lanSharedSecret,
            tenantId,
            locationId,
            peerId,
            ts,
            nonceHeader?.trim().orEmpty(),
            sigHeader?.trim().orEmpty()
        )
    }

    /**
     * Handles one text frame from a peer. Malformed JSON is dropped silently, and eventType is
     * upper-cased so "ticket_bumped" is treated like "TICKET_BUMPED".
     */
    internal suspend fun handlePeerWebSocketFrame(peerId: String, rawText: String) {
        val json = try {
            mapAdapter.fromJson(rawText)
        } catch (e: Exception) {
            null
        } ?: return
        val eventType = (json["eventType"] as? String)?.uppercase().orEmpty()
        val payload = json["payload"] as? Map<String, Any?> ?: emptyMap()
        var ticketNumber = ""
        var itemId = ""
        var is86ed = true

        when (eventType) {
            "TICKET_BUMPED" -> {
                // Fields inside payload win over top-level ones. A JSON number arrives as a
                // Double, so 205 becomes 205.0 and is turned into "205" to match the activeTickets
                // key; a string is kept as sent.
                ticketNumber = (payload["ticketNumber"] ?: json["ticketNumber"])?.let { (it as? Number)?.toLong()?.toString() ?: it.toString() }.orEmpty()
                if (ticketNumber.isNotBlank()) {
                    // An unknown ticket number changes no stored snapshot, but the callback and
                    // rebroadcast below still run.
                    activeTickets[ticketNumber]?.let { snap ->
                        activeTickets[ticketNumber] = snap.copy(status = "BUMPED")
                    }
                    onTicketBumpedFromKds?.invoke(ticketNumber)
                    // The sender is excluded because it already holds the new state; every other
                    // peer gets the bump.
                    broadcastJsonToPeers(
                        mapAdapter.toJson(
                            mapOf(
                                "eventId" to UUID.randomUUID().toString(),
                                "eventType" to "TICKET_BUMPED",
                                "ticketNumber" to ticketNumber,
                                "status" to "BUMPED",
                                "timestampEpochMs" to System.currentTimeMillis()
                            )
                        ),
                        excludeTerminalId = peerId
                    )
                }
            }
            "TICKET_RECALLED" -> {
                ticketNumber = (payload["ticketNumber"] ?: json["ticketNumber"])?.let { (it as? Number)?.toLong()?.toString() ?: it.toString() }.orEmpty()
                if (ticketNumber.isNotBlank()) {
                    activeTickets[ticketNumber]?.let { snap ->
                        activeTickets[ticketNumber] = snap.copy(status = "NEW_TICKET", isRecalled = true)
                    }
                    onTicketRecalledFromKds?.invoke(ticketNumber)
                    broadcastJsonToPeers(
                        mapAdapter.toJson(
                            mapOf(
                                "eventId" to UUID.randomUUID().toString(),
                                "eventType" to "TICKET_RECALLED",
                                "ticketNumber" to ticketNumber,
                                "status" to "NEW_TICKET",
                                "isRecalled" to true,
                                "timestampEpochMs" to System.currentTimeMillis()
                            )
                        ),
                        excludeTerminalId = peerId
                    )
                }
            }
            "ITEM_86ED" -> {
                val scope = (payload["scope"] as? String)?.lowercase().orEmpty()
                val modifierOptionId = payload["modifierOptionId"] as? String
                // Modifier-level 86 events are not tracked by the master item list.
                if (scope == "modifier" || scope == "modifier_option" || !modifierOptionId.isNullOrBlank()) {
                    return
                }
                itemId = payload["itemId"] as? String ?: json["itemId"] as? String ?: ""
                // A missing or non-boolean is86ed counts as true, so a frame carrying only an
                // itemId marks that item 86ed.
                is86ed = payload["is86ed"] as? Boolean ?: json["is86ed"] as? Boolean ?: true
                val reason = payload["reason"] as? String ?: json["reason"] as? String
                if (itemId.isNotBlank()) {
                    // Goes through setItem86State, which broadcasts to every peer including the
                    // sender, unlike the ticket events above.
                    setItem86State(itemId, is86ed, reason)
                }
            }
            "HEARTBEAT" -> peers[peerId]?.let { onPeerRegistered?.invoke(peerId, it.deviceType, it.station, it.session.call.request.local.remoteAddress) }
        }
    }

    /**
     * Reuses the snapshot's own eventId, so rebroadcasting the same snapshot sends the same id
     * each time.
     */
    internal fun ticketToBroadcastMap(snapshot: LanTicketSnapshot, eventType: String): Map<String, Any?> {
        return mapOf(
            "eventId" to snapshot.eventId,
            "eventType" to eventType,
            "timestampMs" to snapshot.timestampMs,
            "ticketNumber" to snapshot.ticketNumber,
            "orderUuid" to snapshot.orderUuid,
            "tableLabel" to snapshot.tableLabel,
            "serverName" to snapshot.serverName,
            "prepStation" to snapshot.prepStation,
            "status" to snapshot.status,
            "isRecalled" to snapshot.isRecalled,
            "items" to snapshot.items.map { item ->
                mapOf(
                    "instanceId" to item.instanceId,
                    "name" to item.name,
                    "quantity" to item.quantity,
                    "seatNumber" to item.seatNumber,
                    "modifier" to item.modifier,
                    "prepStation" to item.prepStation
                )
            }
        )
    }

    /**
     * Peers are copied on the calling thread, so a peer that connects after this call does not get
     * this message; the sends run later on serverScope and the caller does not wait.
     */
    internal fun broadcastJsonToPeers(json: String, excludeTerminalId: String? = null) {
        val snapshotPeers = peers.values.toList()
        serverScope.launch { sendJsonToPeers(snapshotPeers, excludeTerminalId, json) }
    }

    /**
     * Each request builds a fresh handler bound to this server, so handlers keep no state between
     * requests beyond what the server holds.
     */
    private suspend fun RoutingContext.handlePair() = PairingRouteHandler(this@MasterLanServer).handle(this)
    private suspend fun RoutingContext.handleBootstrap() = BootstrapRouteHandler(this@MasterLanServer).handle(this)
    private suspend fun RoutingContext.handleTables() = AuthorizedTablesHandler(this@MasterLanServer)(this)
    private suspend fun RoutingContext.handleMenu() = MenuRouteHandler(this@MasterLanServer)(this)
    private suspend fun RoutingContext.handleReconcile() = ActiveTicketsRouteHandler(this@MasterLanServer)(this)
    private suspend fun RoutingContext.handleOrders() = handleEventPost(this)
    private suspend fun DefaultWebSocketServerSession.lanMeshSocket() = handlePeerSession(this, this@MasterLanServer)
}

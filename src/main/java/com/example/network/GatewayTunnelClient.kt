/*
 * Maintains a single WebSocket connection to a gateway and routes events in both directions.
 * Callers set the endpoint and credentials through configure or onGatewayDiscovered, then call
 * connect. A successful open marks the state CONNECTED and starts a heartbeat loop. A close or
 * failure marks it DISCONNECTED and schedules a retry three seconds later, until disconnect is
 * called. Incoming text frames go through handleInboundMessage, which picks a branch by event
 * name, extracts fields by regex or Moshi, invokes the matching constructor callback and, for menu
 * syncs and orders, sends an acknowledgement. A generation counter shared by connect, disconnect
 * and the listener makes the open, close and failure callbacks of a replaced socket do nothing.
 */
package com.example.network

import android.util.Log
import com.example.network.model.DownlinkOnlineOrderDto
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Keeps a WebSocket tunnel from the terminal to the gateway: sends HEARTBEAT frames, accepts endpoint
 * updates from mDNS discovery, and dispatches inbound order, 86, ticket bump and menu sync events.
 */
class GatewayTunnelClient(
    private var wsUrl: String = "wss://gateway.example/ws/edge-tunnel",
    private var tenantId: String = "",
    private var locationId: String = "",
    private var terminalId: String = "",
    private var terminalToken: String = "",
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    private val onDownlinkOrderReceived: ((DownlinkOnlineOrderDto) -> Unit)? = null,
    private val onInbound86Updated: ((itemId: String, is86ed: Boolean) -> Unit)? = null,
    private val onPeerTicketBumped: ((ticketNumber: Int) -> Unit)? = null,
    private val onMenuSyncReceived: (() -> Unit)? = null
) {

    companion object {
        // mDNS service type of the gateway
        const val MDNS_GATEWAY_SERVICE_TYPE = "_peltero-gw._tcp."
    }

    /**
     * The socket currently in use, replaced on each connect and nulled by disconnect; every send
     * goes through it with a safe call, so sends made while it is null are silently skipped.
     */
    private var webSocket: WebSocket? = null
    private var heartbeatJob: Job? = null
    private var reconnectJob: Job? = null

    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()
    private val orderAdapter = moshi.adapter(DownlinkOnlineOrderDto::class.java)
    /**
     * Decodes a frame into plain Moshi values (objects as Map, arrays as List), so the order
     * branch can read an envelope's "payload" without a typed envelope class.
     */
    private val frameAdapter = moshi.adapter(Any::class.java)

    /**
     * Written from connect and disconnect and from OkHttp's listener threads; observers only get
     * the read-only view.
     */
    private val _connectionState = MutableStateFlow(TunnelConnectionState.DISCONNECTED)
    val connectionState: StateFlow<TunnelConnectionState> = _connectionState.asStateFlow()

    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS) // no read timeout for the long-lived socket
        .build()

    /**
     * Set by connect and cleared only by disconnect; scheduleReconnect reads it twice, before and
     * after its delay.
     */
    private var shouldReconnect = true

    // Callbacks of a socket that an older connect opened, or that disconnect closed, are ignored.
    @Volatile
    private var socketGeneration = 0

    /**
     * Points the tunnel at a gateway found via mDNS discovery, over TLS, since the terminal's
     * token goes with every connect.
     */
    fun onGatewayDiscovered(host: String, port: Int, path: String = "/ws/edge") {
        // Adds a missing leading slash, so path "ws/edge" becomes "/ws/edge" and the port is never
        // joined directly to the path.
        val cleanPath = if (path.startsWith("/")) path else "/$path"
        this.wsUrl = "wss://$host:$port$cleanPath"
    }

    /**
     * Only wsUrl is trimmed, and nothing reconnects here: the URL and headers are built at the
     * next connect, while heartbeats and outgoing events read the id fields when each message is
     * sent.
     */
    fun configure(wsUrl: String, tenantId: String, locationId: String, terminalId: String, terminalToken: String) {
        this.wsUrl = wsUrl.trim()
        this.tenantId = tenantId
        this.locationId = locationId
        this.terminalId = terminalId
        this.terminalToken = terminalToken
    }

    fun connect() {
        // Because a scheduled retry calls connect, missing settings end the retry chain here,
        // since nothing schedules another attempt.
        if (wsUrl.isBlank() || tenantId.isBlank() || locationId.isBlank() || terminalId.isBlank() || terminalToken.isBlank()) {
            _connectionState.value = TunnelConnectionState.DISCONNECTED
            return
        }
        // Set before the CONNECTED check, so calling connect while already connected still turns
        // auto-reconnect back on.
        shouldReconnect = true
        if (_connectionState.value == TunnelConnectionState.CONNECTED) return

        // A call made while CONNECTING does not return early; it opens a new socket and cancels
        // the pending one.
        _connectionState.value = TunnelConnectionState.CONNECTING

        // Credentials go both as query parameters and as headers
        val targetUrl = if (wsUrl.contains("?")) {
            "$wsUrl&tenantId=$tenantId&locationId=$locationId&terminalId=$terminalId&token=$terminalToken"
        } else {
            "$wsUrl?tenantId=$tenantId&locationId=$locationId&terminalId=$terminalId&token=$terminalToken"
        }

        val request = Request.Builder()
            .url(targetUrl)
            .addHeader("x-tenant-id", tenantId)
            .addHeader("x-location-id", locationId)
            .addHeader("x-terminal-id", terminalId)
            .addHeader("x-terminal-token", terminalToken)
            .build()

        // The generation is bumped before cancel, because cancelling the old socket fires its
        // onFailure, and that callback must see a stale generation and not schedule a reconnect.
        val generation = ++socketGeneration
        webSocket?.cancel()
        webSocket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (generation != socketGeneration) return
                // The heartbeat loop reads this state, so it must be set before the loop starts or
                // the loop would exit at once.
                _connectionState.value = TunnelConnectionState.CONNECTED
                startHeartbeatLoop()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                handleInboundMessage(text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answering the peer's close with code 1000 completes the close handshake, after
                // which OkHttp calls onClosed.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (generation != socketGeneration) return
                _connectionState.value = TunnelConnectionState.DISCONNECTED
                stopHeartbeatLoop()
                // Both closing paths stop heartbeats before scheduling a retry, so a loop tied to
                // the dead socket cannot keep sending.
                scheduleReconnect()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (generation != socketGeneration) return
                _connectionState.value = TunnelConnectionState.DISCONNECTED
                stopHeartbeatLoop()
                scheduleReconnect()
            }
        })
    }

    fun disconnect() {
        shouldReconnect = false
        // The bump makes the close callback of the socket being closed below ignore it, on top of
        // shouldReconnect being false.
        socketGeneration++
        stopHeartbeatLoop()
        reconnectJob?.cancel()
        webSocket?.close(1000, "Normal termination")
        webSocket = null
        _connectionState.value = TunnelConnectionState.DISCONNECTED
    }

    /**
     * Sends a heartbeat every 15 seconds while connected.
     */
    private fun startHeartbeatLoop() {
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            // The first heartbeat goes out right after open, then one every 15 seconds; the state
            // check lets the loop end on its own once the connection drops, even if it is not
            // cancelled.
            while (isActive && _connectionState.value == TunnelConnectionState.CONNECTED) {
                sendHeartbeat()
                delay(15000)
            }
        }
    }

    private fun stopHeartbeatLoop() {
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    private fun sendHeartbeat() {
        val heartbeatJson = """
            {
              "eventType": "HEARTBEAT",
              "tenantId": "$tenantId",
              "locationId": "$locationId",
              "terminalId": "$terminalId",
              "timestampMs": ${System.currentTimeMillis()}
            }
        """.trimIndent()
        // Sent on whatever socket is current when the loop wakes, not necessarily the one that
        // started the loop.
        webSocket?.send(heartbeatJson)
    }

    private fun scheduleReconnect() {
        if (!shouldReconnect) return
        // Cancelling first keeps at most one pending retry, and the delay stays a fixed three
        // seconds on every attempt.
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            delay(3000) // backoff before auto-retry
            // Re-checked after the delay because disconnect or a manual connect may have happened
            // while waiting.
            if (shouldReconnect && _connectionState.value != TunnelConnectionState.CONNECTED) {
                connect()
            }
        }
    }

    /**
     * Dispatches inbound ITEM_86ED, TICKET_BUMPED, MENU_SYNC and online / downlink order events.
     */
    fun handleInboundMessage(text: String) {
        // Event names are matched as substrings anywhere in the frame, in the order below, so a
        // frame containing several names is handled only by the first branch that matches.
        try {
            // Item availability (86) update
            if (text.contains("ITEM_86ED")) {
                val itemIdRegex = "\"itemId\"\\s*:\\s*\"([^\"]+)\"".toRegex()
                val is86Regex = "\"is86ed\"\\s*:\\s*(true|false)".toRegex()
                val itemId = itemIdRegex.find(text)?.groupValues?.getOrNull(1)
                // A missing flag counts as true, so {"itemId":"42"} yields ("42", true), while
                // "is86ed":false yields ("42", false); with no itemId the frame is consumed
                // without a callback.
                val is86ed = is86Regex.find(text)?.groupValues?.getOrNull(1)?.toBoolean() ?: true
                if (!itemId.isNullOrBlank()) {
                    onInbound86Updated?.invoke(itemId, is86ed)
                }
                return
            }

            // Ticket bumped on a peer station
            if (text.contains("TICKET_BUMPED")) {
                // Accepts the number quoted or bare, so "ticketNumber":"17" and "ticketNumber":17
                // both give 17; a leading minus does not match, and digits beyond Int range make
                // toIntOrNull return null, so no callback is made.
                val numRegex = "\"ticketNumber\"\\s*:\\s*\"?([0-9]+)\"?".toRegex()
                val ticket = numRegex.find(text)?.groupValues?.getOrNull(1)?.toIntOrNull()
                if (ticket != null) {
                    onPeerTicketBumped?.invoke(ticket)
                }
                return
            }

            if (text.contains("MENU_SYNC")) {
                // The callback runs before the acknowledgement, so if it throws, the outer catch
                // logs the frame and no SYNC_ACK is sent.
                onMenuSyncReceived?.invoke()
                // Acknowledge the sync back to the gateway
                val syncId = "\"syncId\"\\s*:\\s*\"([^\"]+)\"".toRegex().find(text)?.groupValues?.getOrNull(1)
                // Each id falls back to the other: with only syncId "s1", both ackedEventId and
                // syncId are "s1"; with neither present, both are empty strings.
                val eventId = "\"eventId\"\\s*:\\s*\"([^\"]+)\"".toRegex().find(text)?.groupValues?.getOrNull(1) ?: syncId ?: ""
                val syncAckJson = "{\"eventType\":\"SYNC_ACK\",\"tenantId\":\"$tenantId\",\"locationId\":\"$locationId\",\"sourceTerminalId\":\"$terminalId\",\"payload\":{\"ackedEventId\":\"$eventId\",\"syncId\":\"${syncId ?: eventId}\",\"status\":\"APPLIED\"}}"
                webSocket?.send(syncAckJson)
                return
            }

            // Online order created or downlink order dispatch
            if (text.contains("ONLINE_ORDER_CREATED") || text.contains("DOWNLINK_ORDER_DISPATCH")) {
                // Skip anything before the first '{'
                val startIdx = text.indexOf('{')
                // Anything before the first brace is dropped; a frame with no brace is passed on
                // whole and will usually fail every parse below.
                val cleanJson = if (startIdx >= 0)  text.substring(startIdx) else text
                // Three attempts in turn: the whole frame as an order, then the envelope's
                // "payload" object as an order, then regex extraction. An exception or null result
                // at any step falls through to the next.
                val dto = try {
                    orderAdapter.fromJson(cleanJson)
                } catch (e: Exception) {
                    null
                } ?: try {
                    // An event envelope carries the order in its "payload" object
                    ((frameAdapter.fromJson(cleanJson) as? Map<*, *>)?.get("payload") as? Map<*, *>)?.let(orderAdapter::fromJsonValue)
                } catch (e: Exception) {
                    null
                } ?: parseEnvelopeOnlineOrderFallback(cleanJson)

                // A frame that names an order event but yields nothing is dropped silently; one
                // that matches no branch at all is ignored.
                if (dto != null) {
                    onDownlinkOrderReceived?.invoke(dto)
                    // Transmit delivery receipt acknowledge back up to gateway
                    sendOrderAck(dto.orderUuid)
                }
            }
        } catch (e: Exception) {
            // A malformed frame, or a callback that failed on it, is dropped unacknowledged and reported
            Log.w("GatewayTunnelClient", "Inbound tunnel frame dropped", e)
        }
    }

    /**
     * Builds a minimal order when Moshi cannot decode one. It returns null unless orderUuid or
     * clientOrderUuid is present, fills the other text fields with the defaults shown, and always
     * leaves items empty and every amount at zero.
     */
    private fun parseEnvelopeOnlineOrderFallback(json: String): DownlinkOnlineOrderDto? {
        val uuid = "\"(?:orderUuid|clientOrderUuid)\"\\s*:\\s*\"([^\"]+)\"".toRegex().find(json)?.groupValues?.getOrNull(1) ?: return null
        val displayId = "\"(?:displayId|orderId)\"\\s*:\\s*\"([^\"]+)\"".toRegex().find(json)?.groupValues?.getOrNull(1) ?: "#DNV-ONLINE"
        val guestName = "\"guestName\"\\s*:\\s*\"([^\"]+)\"".toRegex().find(json)?.groupValues?.getOrNull(1) ?: "Guest"
        // Unlike the other patterns, this one allows an empty value, so "guestPhone":"" gives an
        // empty phone rather than a failed match.
        val guestPhone = "\"guestPhone\"\\s*:\\s*\"([^\"]*)\"".toRegex().find(json)?.groupValues?.getOrNull(1) ?: ""
        val fulfillment = "\"fulfillmentType\"\\s*:\\s*\"([^\"]+)\"".toRegex().find(json)?.groupValues?.getOrNull(1) ?: "DINE_IN"
        val prepStation = "\"prepStation\"\\s*:\\s*\"([^\"]+)\"".toRegex().find(json)?.groupValues?.getOrNull(1) ?: "EXPO"

        return DownlinkOnlineOrderDto(
            orderUuid = uuid,
            displayId = displayId,
            guestName = guestName,
            guestPhone = guestPhone,
            fulfillmentType = fulfillment,
            items = emptyList(),
            subtotalCents = 0L,
            taxCents = 0L,
            tipCents = 0L,
            totalCents = 0L,
            prepStation = prepStation
        )
    }

    /**
     * Sends an ITEM_86ED event through the tunnel.
     */
    fun sendItem86ed(itemId: String, itemName: String, is86ed: Boolean) {
        // Item text is escaped while the ids are not, and availability is always the inverse of
        // the flag: is86ed true gives "availability":false.
        val json = """
            {"eventType":"ITEM_86ED","tenantId":"$tenantId","locationId":"$locationId","sourceTerminalId":"$terminalId","payload":{"itemId":"${itemId.jsonEscaped()}","itemName":"${itemName.jsonEscaped()}","is86ed":$is86ed,"availability":${!is86ed}}}
        """.trimIndent()
        webSocket?.send(json)
    }

    /**
     * Sends a COURSE_FIRED event through the tunnel.
     */
    fun sendCourseFired(ticketNumber: Int, orderUuid: String, tableLabel: String, serverName: String, prepStation: String) {
        // Sends the ticket number as a bare JSON number and always sends an empty items array.
        val json = """{"eventType":"COURSE_FIRED","tenantId":"$tenantId","locationId":"$locationId","sourceTerminalId":"$terminalId","ticketNumber":$ticketNumber,"orderUuid":"${orderUuid.jsonEscaped()}","tableLabel":"${tableLabel.jsonEscaped()}","serverName":"${serverName.jsonEscaped()}","prepStation":"${prepStation.jsonEscaped()}","timestampMs":${System.currentTimeMillis()},"items":[]}"""
        webSocket?.send(json)
    }

    private fun sendOrderAck(orderUuid: String) {
        // Unlike the other outgoing events, this one uses terminalId rather than sourceTerminalId
        // and carries no tenant or location fields.
        val ackJson = """
            {
              "eventType": "ORDER_ACK",
              "orderUuid": "$orderUuid",
              "terminalId": "$terminalId",
              "timestampMs": ${System.currentTimeMillis()}
            }
        """.trimIndent()
        webSocket?.send(ackJson)
    }

    // Escapes a value for use inside a JSON string literal
    private fun String.jsonEscaped(): String =
        replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
}

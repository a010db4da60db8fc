/*
 * Keeps an observable list of connected peers and a running flag, and turns kitchen tickets into
 * plain key-value frames for remote devices. When bindRealSocket is true, start() creates or
 * reuses an embedded MasterLanServer whose registration and disconnect callbacks feed registerPeer
 * and disconnectPeer, so the peer list follows socket activity; otherwise start() only sets the
 * flag and peers arrive through direct registerPeer calls. stop() drops the server and empties the
 * list. processHandheldOrderSubmission builds a ticket that buildTicketBroadcastFrame can encode.
 */
package com.example.network

import com.example.model.ConnectedPeer
import com.example.model.EventCode
import com.example.model.KitchenTicket
import com.example.model.KitchenTicketItem
import com.example.model.PrepStation
import com.example.model.TicketStatus
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Multi-Terminal Coordinator tracking connected peers and building POS-over-LAN ticket frames,
 * optionally backed by an embedded [MasterLanServer].
 */
class LocalMeshCoordinator(
    private val port: Int = MasterLanForegroundService.DEFAULT_PORT,
    private val mDnsServiceName: String = "_peltero-pos._tcp.local.",
    private val bindRealSocket: Boolean = false,
) {
    /**
     * Kept in registration order; re-registering an id moves that peer to the end of the list.
     */
    private val _peers = MutableStateFlow<List<ConnectedPeer>>(emptyList())
    val peers: StateFlow<List<ConnectedPeer>> = _peers.asStateFlow()

    /**
     * Becomes true after start() even when no socket is bound.
     */
    private val _isServerRunning = MutableStateFlow(false)
    val isServerRunning: StateFlow<Boolean> = _isServerRunning.asStateFlow()

    /**
     * Holds the server only between a socket-binding start() and stop(), so the port lookup and
     * teardown can reach it.
     */
    private var embeddedLanServer: MasterLanServer? = null

    fun start() {
        if (bindRealSocket) {
            // The elvis reuses an existing server, so a second start() restarts the same instance
            // instead of creating another. Each registered peer uses its id as its name, ignores
            // the station argument and is stamped with the current time.
            val server = embeddedLanServer ?: MasterLanServer(
                requestedPort = port,
                onPeerRegistered = { peerId, role, _, ip ->
                    registerPeer(
                        ConnectedPeer(
                            id = peerId,
                            name = peerId,
                            deviceType = role,
                            ipAddress = ip,
                            isOnline = true,
                            lastHeartbeatEpochMs = System.currentTimeMillis(),
                        ),
                    )
                },
                onPeerDisconnected = { peerId -> disconnectPeer(peerId) },
            ).also { embeddedLanServer = it }
            server.start()
        }
        _isServerRunning.value = true
    }

    fun stop() {
        // Works without a prior start(); the null-safe call simply skips the server.
        embeddedLanServer?.stop()
        embeddedLanServer = null
        _isServerRunning.value = false
        // Clears every entry, offline ones included.
        _peers.value = emptyList()
    }

    /**
     * Reports the embedded server's boundPort when one exists, otherwise the port given to the
     * constructor.
     */
    fun boundPort(): Int = embeddedLanServer?.boundPort ?: port

    /**
     * Registers a peer, replacing any existing entry with the same id.
     */
    fun registerPeer(peer: ConnectedPeer) {
        // update re-runs the lambda if another thread changed the value meanwhile, so concurrent
        // registrations from server threads do not overwrite each other.
        _peers.update { currentPeers ->
            val filtered = currentPeers.filterNot { it.id == peer.id }
            // Example: list [A, B], registering a new B gives [A, B-new], with the old B entry
            // gone.
            filtered + peer
        }
    }

    fun disconnectPeer(peerId: String) {
        // Keeps the entry and clears only isOnline. An unknown id leaves the list unchanged.
        _peers.update { currentPeers ->
            currentPeers.map {
                if (it.id == peerId) it.copy(isOnline = false) else it
            }
        }
    }

    /**
     * Encodes target ticket fields for routing to remote KDS/Handheld devices.
     */
    fun buildTicketBroadcastFrame(ticket: KitchenTicket, eventCode: EventCode): Map<String, Any?> {
        // Every call makes a fresh eventId and timestamp, so two frames for the same ticket differ
        // in those keys; enums are sent by name.
        return mapOf(
            "eventId" to UUID.randomUUID().toString(),
            "eventType" to eventCode.name,
            "timestampMs" to System.currentTimeMillis(),
            "ticketNumber" to ticket.ticketNumber,
            "orderUuid" to ticket.orderUuid,
            "tableLabel" to ticket.tableLabel,
            "serverName" to ticket.serverName,
            "prepStation" to ticket.prepStation.name,
            "status" to ticket.status.name,
            "items" to ticket.items.map {
                // Items become nested maps in the ticket's own item order.
                mapOf(
                    "instanceId" to it.instanceId,
                    "name" to it.name,
                    "quantity" to it.quantity,
                    "seatNumber" to it.seatNumber,
                    "modifier" to it.modifier,
                )
            },
        )
    }

    /**
     * Builds a new kitchen ticket from a handheld order submission.
     */
    fun processHandheldOrderSubmission(
        tableId: String,
        items: List<KitchenTicketItem>,
        serverName: String,
    ): KitchenTicket {
        // Ticket number is a random three-digit value
        return KitchenTicket(
            ticketNumber = (100..999).random(),
            orderUuid = "ord-${UUID.randomUUID().toString().take(8)}",
            tableLabel = tableId,
            serverName = serverName,
            items = items,
            prepStation = PrepStation.EXPO,
            status = TicketStatus.NEW_TICKET,
            createdAtEpochMs = System.currentTimeMillis(),
            elapsedSeconds = 0,
        )
    }
}

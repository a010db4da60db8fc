package com.example.network

import io.ktor.websocket.CloseReason
import io.ktor.websocket.close

/**
 * GOING_AWAY tells the peer this is a shutdown, not a policy rejection.
 */
suspend fun closePeerSession(peer: MasterLanServer.PeerSession) {
    // Best-effort close while shutting down; failures are ignored.
    try {
        peer.session.close(CloseReason(CloseReason.Codes.GOING_AWAY, "Master POS stopping"))
    } catch (e: Exception) {
    }
}

package com.example.network

import io.ktor.websocket.Frame
import kotlinx.coroutines.CancellationException

/**
 * Sends a JSON text frame to every connected station except [excludeTerminalId];
 * peers whose send fails are removed.
 */
internal suspend fun MasterLanServer.sendJsonToPeers(
    snapshotPeers: List<MasterLanServer.PeerSession>,
    excludeTerminalId: String?,
    json: String
) {
    snapshotPeers.forEach { peer ->
        if (excludeTerminalId != null && peer.terminalId == excludeTerminalId) return@forEach
        try {
            peer.session.send(Frame.Text(json))
        } catch (e: CancellationException) {
            // A cancelled broadcast is no failed peer: it stops here and the peer stays.
            throw e
        } catch (_: Exception) {
            // A failed send removes only that peer from the live map. The loop continues over the
            // snapshot, so removal never disturbs iteration.
            peers.remove(peer.terminalId, peer)
        }
    }
}

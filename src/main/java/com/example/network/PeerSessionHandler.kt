/*
 * Admits a LAN peer on a WebSocket, registers it with the server and forwards its text frames
 * until the socket ends. Identity values are read from query parameters first, then from headers.
 * Tenant and location must equal the server's and the HMAC check must pass before the peer is
 * stored in server.peers and onPeerRegistered fires.
 */
package com.example.network

import com.peltero.contract.EnvelopeValidators
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText

internal suspend fun handlePeerSession(session: DefaultWebSocketServerSession, server: MasterLanServer) {
    val q = session.call.request.queryParameters
    val h = session.call.request.headers
    // An absent value becomes empty, so a missing tenant or location cannot match the server.
    val tenantId = (q["tenantId"] ?: h["x-tenant-id"] ?: "").trim()
    val locationId = (q["locationId"] ?: h["x-location-id"] ?: "").trim()
    val terminalId = (q["terminalId"] ?: h["x-terminal-id"] ?: "").trim()
    // Defaults apply only when both query and header are absent; uppercasing makes "kds" and "KDS"
    // equal.
    val deviceType = (q["deviceType"] ?: h["x-device-type"] ?: "KDS").trim().uppercase()
    val station = (q["station"] ?: h["x-station"] ?: "ALL").trim().uppercase()

    val ts = q["ts"] ?: h["x-lan-timestamp"]
    val nonce = q["nonce"] ?: h["x-lan-nonce"]
    val sig = q["sig"] ?: h["x-lan-signature"]

    if (tenantId != server.tenantId || locationId != server.locationId || terminalId.isBlank()) {
        session.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "UNAUTHORIZED_LAN_PEER"))
        return
    }
    if (!server.verifyHmacOnly(terminalId, ts, nonce, sig)) {
        session.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "UNAUTHORIZED_LAN_PEER"))
        return
    }

    val peer = MasterLanServer.PeerSession(
        terminalId = terminalId,
        deviceType = deviceType,
        station = station,
        session = session,
    )
    // A newer session for the same terminal overwrites the entry.
    server.peers[terminalId] = peer
    server.onPeerRegistered?.invoke(terminalId, deviceType, station, session.call.request.local.remoteAddress)

    try {
        for (frame in session.incoming) {
            if (frame is Frame.Text) {
                val raw = frame.readText()
                // Raw card data must never travel over the LAN: drop the peer.
                if (EnvelopeValidators.containsRawCardData(raw)) {
                    session.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "PCI_VIOLATION_RAW_PAN"))
                    break
                }
                // Oversized frames are ignored.
                if (raw.toByteArray().size <= EnvelopeValidators.MAX_PAYLOAD_BYTES) {
                    server.handlePeerWebSocketFrame(terminalId, raw)
                }
            }
        }
    } finally {
        // Runs on normal close, break or error, so the peer is always unregistered (unless a newer
        // session of the same terminal has replaced it).
        server.peers.remove(terminalId, peer)
        if (!server.peers.containsKey(terminalId)) server.onPeerDisconnected?.invoke(terminalId)
    }
}

/*
 * Pairs a new LAN device by checking a submitted pairing code, then returns the bootstrap payload.
 * The handler replies 503 until the tenant, location, shared secret and pairing code are all
 * configured. It then reads a JSON body for the code, device type and station, and compares the
 * code against the configured one. On a match it creates a peer id, reports it with the caller's
 * remote address through onPeerRegistered, and returns a payload built for that id.
 */
package com.example.network

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

import java.security.MessageDigest
import java.util.UUID

/**
 * Handles POST pairing requests: checks the supplied pairing code,
 * registers the new peer and answers with the bootstrap payload.
 */
internal class PairingRouteHandler(private val server: MasterLanServer) {

    suspend fun handle(context: RoutingContext) {
        // This runs before the body is read, so an empty configured code can never be matched by
        // an empty submitted code.
        if (server.tenantId.isBlank() || server.locationId.isBlank() ||
            server.lanSharedSecret.isBlank() || server.lanPairingCode.isBlank()
        ) {
            context.call.respondText(
                "{\"paired\":false,\"error\":\"MASTER_POS_NOT_PAIRED\",\"message\":\"Master POS is not yet paired to Acmeserve.\"}",
                ContentType.Application.Json,
                HttpStatusCode.ServiceUnavailable
            )
            return
        }

        val bodyText = context.call.receiveText()

        // Defaults apply when a field is missing, not a string or blank; for example
        // {"deviceType":" kds "} gives KDS, station GRILL and an empty code.
        var pairingCode = ""
        var deviceType = "PEER"
        var deviceName: String? = null
        var station = "GRILL"
        // Parse errors are swallowed and leave pairingCode empty, which then fails the match
        // below.
        try {
            val mapRaw = server.mapAdapter.fromJson(bodyText)
            if (mapRaw != null) {
                pairingCode = (mapRaw["pairingCode"] as? String)?.trim() ?: ""
                deviceType = ((mapRaw["deviceType"] as? String)?.trim()?.uppercase() ?: "").ifBlank { "PEER" }
                deviceName = (mapRaw["deviceName"] as? String)?.trim()
                station = ((mapRaw["station"] as? String)?.trim()?.uppercase() ?: "").ifBlank { "GRILL" }
            }
        } catch (e: Exception) {}

        // Constant-time comparison of the supplied code against the configured one
        val isMatch = pairingCode.length == server.lanPairingCode.length &&
                MessageDigest.isEqual(
                    pairingCode.toByteArray(Charsets.UTF_8),
                    server.lanPairingCode.toByteArray(Charsets.UTF_8)
                )

        if (!isMatch) {
            context.call.respondText(
                "{\"paired\":false,\"error\":\"INVALID_PAIRING_CODE\",\"message\":\"Invalid 6-digit pairing code.\"}",
                ContentType.Application.Json,
                HttpStatusCode.Unauthorized
            )
            return
        }

        // Any type other than KDS, including the PEER default, gets hnd. The suffix is the first 8
        // hex characters of a random UUID, e.g. kds-3f2a9c1d.
        val prefix = if (deviceType == "KDS") "kds" else "hnd"
        val finalPeerId = "$prefix-${UUID.randomUUID().toString().take(8)}"

        // The callback is optional: when it is null, nothing is registered, yet the client still
        // gets a 200 response.
        server.onPeerRegistered?.invoke(
            finalPeerId,
            deviceType,
            station,
            context.call.request.local.remoteAddress
        )

        // The payload is built with the new peer id, whereas the GET bootstrap route passes null.
        val pairingSuccessBody = server.buildBootstrapMap(peerTerminalId = finalPeerId)
        val pairingSuccessBodyJson = server.mapAdapter.toJson(pairingSuccessBody)

        context.call.respondText(
            pairingSuccessBodyJson,
            ContentType.Application.Json,
            HttpStatusCode.OK
        )
    }
}

package com.example.network

import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining

import java.security.MessageDigest
import java.util.UUID

import kotlin.reflect.typeOf

/**
 * Handles POST pairing requests: checks the supplied pairing code,
 * registers the new peer and answers with the bootstrap payload.
 */
internal class PairingRouteHandler(private val server: MasterLanServer) {

    suspend fun handle(post: RoutingContext) {
        if (server.tenantId.isBlank() || server.locationId.isBlank() ||
            server.lanSharedSecret.isBlank() || server.lanPairingCode.isBlank()
        ) {
            post.call.respondText(
                "{\"paired\":false,\"error\":\"MASTER_POS_NOT_PAIRED\",\"message\":\"Master POS is not yet paired to Acmeserve.\"}",
                ContentType.Application.Json,
                HttpStatusCode.ServiceUnavailable
            )
            return
        }

        val charset = try {
            post.call.request.contentCharset() ?: Charsets.UTF_8
        } catch (e: BadContentTypeFormatException) {
            throw BadRequestException(
                "Illegal Content-Type format: ${post.call.request.headers[HttpHeaders.ContentType]}",
                e
            )
        }
        val bodyText = post.call.receiveNullable<ByteReadChannel>()
            ?.readRemaining()?.readText(charset)
            ?: throw CannotTransformContentToTypeException(typeOf<ByteReadChannel>())

        var pairingCode = ""
        var deviceType = "PEER"
        var deviceName: String? = null
        var station = "GRILL"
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
            post.call.respondText(
                "{\"paired\":false,\"error\":\"INVALID_PAIRING_CODE\",\"message\":\"Invalid 6-digit pairing code.\"}",
                ContentType.Application.Json,
                HttpStatusCode.Unauthorized
            )
            return
        }

        val prefix = if (deviceType == "KDS") "kds" else "hnd"
        val finalPeerId = "$prefix-${UUID.randomUUID().toString().take(8)}"

        server.onPeerRegistered?.invoke(
            finalPeerId,
            deviceType,
            station,
            post.call.request.local.remoteAddress
        )

        val pairingSuccessBody = server.buildBootstrapMap(peerTerminalId = finalPeerId)
        val pairingSuccessBodyJson = server.mapAdapter.toJson(pairingSuccessBody)

        post.call.respondText(
            pairingSuccessBodyJson,
            ContentType.Application.Json,
            HttpStatusCode.OK
        )
    }
}

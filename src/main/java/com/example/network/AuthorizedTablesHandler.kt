/*
 * Answers an HTTP request for the table list, but only after the caller's LAN auth headers pass
 * MasterLanServer.verifyHttpRequestAuth. A failed check ends the call with a fixed 401 JSON error.
 * A passing check returns a JSON body with each table's id, seats, status, guests and current
 * subtotal, plus the 86'd item ids, the server clock and the highest sequence number. The map
 * adapter serializes that body.
 */
package com.example.network

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

internal class AuthorizedTablesHandler(
    private val server: MasterLanServer,
) {
    suspend operator fun invoke(context: RoutingContext) {
        // Header order: tenant, location, terminal, timestamp, nonce, signature
        val valid = server.verifyHttpRequestAuth(
            context.call.request.headers["x-tenant-id"],
            context.call.request.headers["x-location-id"],
            context.call.request.headers["x-terminal-id"],
            context.call.request.headers["x-lan-timestamp"],
            context.call.request.headers["x-lan-nonce"],
            context.call.request.headers["x-lan-signature"],
        )
        // A header missing from the request is passed on as null, so the verifier alone decides
        // how an absent value counts.
        if (!valid) {
            context.call.respondText(
                """{"error":"UNAUTHORIZED_LAN_CLIENT","message":"Invalid tenant, location, or HMAC handshake signature."}""",
                contentType = ContentType.Application.Json,
                status = HttpStatusCode.Unauthorized,
            )
            // Returning here stops a rejected caller from also receiving the table data.
            return
        }
        val adapter = server.mapAdapter
        val bodyMap = mapOf(
            "tables" to server.tables.values.map { snapshot ->
                mapOf(
                    "id" to snapshot.id,
                    "seats" to snapshot.seats,
                    "status" to snapshot.status,
                    "guests" to snapshot.guests,
                    "currentSubtotal" to snapshot.currentSubtotal,
                )
            },
            "eightySixedItemIds" to server.eightySixedItemIds.toList(),
            "serverTimeEpochMs" to System.currentTimeMillis(),
            "highestSequence" to server.highestSequence.get(),
        )
        context.call.respondText(
            adapter.toJson(bodyMap),
            contentType = ContentType.Application.Json,
            status = HttpStatusCode.OK,
        )
    }
}

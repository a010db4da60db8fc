/*
 * Builds an HTTP response holding a JSON snapshot of the shared MasterLanServer state: every
 * active ticket, the 86'd item ids, the current server clock and the highest sequence number. Each
 * ticket is shaped by the server's ticketToBroadcastMap with the TICKET_RECEIVED tag, and the
 * whole map is serialized by the server's map adapter.
 */
package com.example.network

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

internal class ActiveTicketsRouteHandler(
    private val server: MasterLanServer,
) {
    suspend operator fun invoke(context: RoutingContext) {
        val adapter = server.mapAdapter
        val bodyMap = mapOf(
            "activeTickets" to server.activeTickets.values.map { snapshot ->
                server.ticketToBroadcastMap(snapshot, "TICKET_RECEIVED")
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

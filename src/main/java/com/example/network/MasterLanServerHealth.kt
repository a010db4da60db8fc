/*
 * Gathers the server's identity, bound port and current peer count into one map, serializes it
 * with the map adapter, and answers with that JSON.
 */
package com.example.network

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/** GET handler responding with the server's status as JSON. */
internal suspend fun MasterLanServer.respondHealth(context: RoutingContext) {
    // provisioned is true only if tenantId, locationId and lanSharedSecret are all non-blank, so a
    // blank secret reports false while status still says UP.
    val json = mapAdapter.toJson(
        mapOf(
            "status" to "UP",
            "service" to "sampleco-pos-lan",
            "provisioned" to (
                tenantId.isNotBlank() &&
                    locationId.isNotBlank() &&
                    lanSharedSecret.isNotBlank()
                ),
            "tenantId" to tenantId,
            "locationId" to locationId,
            "venueName" to venueName,
            "locationName" to locationName,
            "port" to boundPort,
            "peersCount" to peers.size
        )
    )
    // This handler always answers 200 OK, even when provisioned is false.
    context.call.respondText(json, ContentType.Application.Json, HttpStatusCode.OK)
}

/*
 * Answers an HTTP request with the JSON menu. The body holds a fixed menuVersion of 4, the 86'd
 * item ids, and each menu item's id, name, price in cents, category and prep station, serialized
 * by the server's map adapter.
 */
package com.example.network

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

internal class MenuRouteHandler(
    private val server: MasterLanServer,
) {
    suspend operator fun invoke(context: RoutingContext) {
        val adapter = server.mapAdapter
        // Each item's is86ed flag is a lookup in the same eightySixedItemIds collection that is
        // listed above. An item whose id appears there reports true.
        val bodyMap = mapOf(
            "menuVersion" to 4,
            "eightySixedItemIds" to server.eightySixedItemIds.toList(),
            "items" to server.menuItems.map { snapshot ->
                mapOf(
                    "id" to snapshot.id,
                    "name" to snapshot.name,
                    "priceCents" to snapshot.priceCents,
                    "category" to snapshot.category,
                    "prepStation" to snapshot.prepStation,
                    "is86ed" to server.eightySixedItemIds.contains(snapshot.id),
                )
            },
        )
        context.call.respondText(
            adapter.toJson(bodyMap),
            contentType = ContentType.Application.Json,
            status = HttpStatusCode.OK,
        )
    }
}

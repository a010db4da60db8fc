/*
 * Serves the bootstrap payload over GET, but only to callers whose LAN handshake headers pass the
 * server's check. handle reads six request headers and passes them to
 * server.verifyHttpRequestAuth. A failed check ends the call with a 401 JSON error. Otherwise
 * handle builds the bootstrap map with no peer id, serializes it through the server's map adapter
 * and returns it with status 200.
 */
package com.example.network

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/**
 * Handles GET requests for the bootstrap payload after verifying the
 * LAN HMAC handshake headers.
 */
internal class BootstrapRouteHandler(private val server: MasterLanServer) {

    suspend fun handle(context: RoutingContext) {
        val tenant = context.call.request.headers["x-tenant-id"]
        val location = context.call.request.headers["x-location-id"]
        val terminal = context.call.request.headers["x-terminal-id"]
        val timestamp = context.call.request.headers["x-lan-timestamp"]
        val nonce = context.call.request.headers["x-lan-nonce"]
        val signature = context.call.request.headers["x-lan-signature"]

        // Any absent header arrives as null and is passed on unchecked, so the server's
        // verification decides how missing values are treated.
        val isAuthentic = server.verifyHttpRequestAuth(tenant, location, terminal, timestamp, nonce, signature)
        if (!isAuthentic) {
            context.call.respondText(
                "{\"error\":\"UNAUTHORIZED_LAN_CLIENT\",\"message\":\"Invalid tenant, location, or HMAC handshake signature.\"}",
                ContentType.Application.Json,
                HttpStatusCode.Unauthorized
            )
            return
        }

        // This route passes a null peer terminal id, whereas the pairing route passes the id it
        // has just generated.
        val payloadMap = server.buildBootstrapMap(peerTerminalId = null)
        val payloadJson = server.mapAdapter.toJson(payloadMap)
        context.call.respondText(payloadJson, ContentType.Application.Json, HttpStatusCode.OK)
    }
}

package com.example.network

import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer

/**
 * Returns the port the embedded Ktor CIO server actually listens on,
 * falling back to [MasterLanServer.requestedPort].
 */
internal suspend fun MasterLanServer.resolvePort(
    server: EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>
): Int {
    // Prefer the actual port resolved by the embedded engine.
    return server.engine.resolvedConnectors().firstOrNull()?.port ?: requestedPort
}

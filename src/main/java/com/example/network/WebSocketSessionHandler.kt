/*
 * Adapts a stored WebSocket block into an invokable handler that runs the block with the given
 * session as its receiver.
 */
package com.example.network

import io.ktor.server.websocket.DefaultWebSocketServerSession

internal class WebSocketSessionHandler(
    private val wsHandler: suspend DefaultWebSocketServerSession.() -> Unit,
) {
    suspend operator fun invoke(session: DefaultWebSocketServerSession) {
        with(session) {
            wsHandler()
        }
    }
}

/*
 * Copies each GatewayTunnelClient connection state into tunnelConnectionState; observe suspends
 * while collecting, so it needs its own coroutine.
 */
package com.example.ui

import com.example.network.GatewayTunnelClient
import kotlinx.coroutines.flow.update

/**
 * Maps the live [GatewayTunnelClient] connection state into
 * [PosUiState.tunnelConnectionState].
 */
class WanLinkObserver(
    private val client: GatewayTunnelClient,
    private val model: PosViewModel
) {
    suspend fun observe() {
        client.connectionState.collect { connState ->
            model._uiState.update { it.copy(tunnelConnectionState = connState) }
        }
    }
}

/*
 * Three states of a tunnel link: disconnected, connecting and connected.
 */
package com.example.network

enum class TunnelConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}

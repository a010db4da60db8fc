/*
 * Immutable snapshot of a peer device: identity, IP address, online flag and last heartbeat time.
 */
package com.example.model

data class ConnectedPeer(
    val id: String,
    val name: String,
    val deviceType: String,
    val ipAddress: String,
    val isOnline: Boolean,
    val lastHeartbeatEpochMs: Long
)

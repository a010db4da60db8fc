/*
 * Holds a gateway health reply, where uptimeSec is nullable and defaults to null when not given.
 */
package com.example.network.model

data class GatewayHealthResponseDto(
    val status: String,
    val service: String,
    val version: String,
    val uptimeSec: Double? = null
)

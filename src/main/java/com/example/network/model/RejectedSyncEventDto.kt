/*
 * One rejected sync event: eventId and reason are required, while message defaults to null.
 */
package com.example.network.model

data class RejectedSyncEventDto(
    val eventId: String,
    val reason: String,
    val message: String? = null
)

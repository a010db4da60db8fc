/*
 * Models a claim outcome as one of two closed cases, either a bootstrap payload or tenant
 * locations to choose from.
 */
package com.example.network

sealed class CloudClaimResult {
    data class Paired(val bootstrap: CloudBootstrapPayload) : CloudClaimResult()

    data class SelectLocation(
        val tenantId: String,
        val tenantSlug: String,
        val venueName: String,
        val locations: List<CloudClaimLocationOption>,
    ) : CloudClaimResult()
}

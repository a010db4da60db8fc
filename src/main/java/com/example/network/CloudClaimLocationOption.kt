/*
 * One selectable location with name and address; isPrimary defaults to false.
 */
package com.example.network

data class CloudClaimLocationOption(
    val locationId: String,
    val name: String,
    val address: String,
    val isPrimary: Boolean = false,
)

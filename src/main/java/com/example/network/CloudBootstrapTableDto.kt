/*
 * Describes a table by id and seats, defaulting zone to MAIN and status to AVAILABLE.
 */
package com.example.network

data class CloudBootstrapTableDto(
    val id: String,
    val seats: Int,
    val zone: String = "MAIN",
    val status: String = "AVAILABLE",
)

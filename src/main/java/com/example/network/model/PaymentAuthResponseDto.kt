/*
 * Payment authorization response fields, all required; amountCents and timestampMs are Long
 * values.
 */
package com.example.network.model

data class PaymentAuthResponseDto(
    val authorizationId: String,
    val status: String,
    val amountCents: Long,
    val currency: String,
    val networkTransactionId: String,
    val timestampMs: Long
)

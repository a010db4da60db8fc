/*
 * Payment authorization request fields; currency defaults to "USD" when not given.
 */
package com.example.network.model

data class PaymentAuthRequestDto(
    val orderUuid: String,
    val amountCents: Long,
    val currency: String = "USD",
    val paymentToken: String,
    val idempotencyKey: String
)

/*
 * Carries one receipt record, with its ESC/POS payload as hex text, plus its status and creation
 * time.
 */
package com.example.data.local

data class SpoolerReceiptEntity(
    val receiptId: String,
    val tableId: String,
    val amount: Double,
    val paymentMethod: String,
    val escPosPayloadHex: String,
    val status: String,
    val createdAtEpochMs: Long
)

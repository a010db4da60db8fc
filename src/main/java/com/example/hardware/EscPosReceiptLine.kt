/*
 * One receipt item: its name, its quantity and its line total in cents.
 */
package com.example.hardware

data class EscPosReceiptLine(
    val name: String,
    val quantity: Int,
    val lineTotalCents: Long
)

/*
 * The table states, each paired with a readable label such as "Bill Requested".
 */
package com.example.model

enum class TableStatus(val stateLabel: String) {
    AVAILABLE("Available"),
    SEATED("Seated"),
    ORDERED("Ordered"),
    BILL_REQUESTED("Bill Requested")
}

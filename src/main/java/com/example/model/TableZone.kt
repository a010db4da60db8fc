/*
 * The table zones, each with a readable label; ALL comes first.
 */
package com.example.model

enum class TableZone(val label: String) {
    ALL("All"),
    MAIN_DINING("Main Dining"),
    PATIO("Patio"),
    BAR_COUNTER("Bar Counter"),
    PRIVATE_DINING("Private Dining")
}

/*
 * Holds one table's live floor state: its status, zone, shape and position, party size, running
 * check and elapsed time split into minutes and seconds.
 */
package com.example.model

data class TableItem(
    val id: String,
    val seats: Int,
    val status: TableStatus,
    val elapsedMinutes: Int,
    val elapsedSeconds: Int,
    val guests: Int,
    val currentCheck: Double,
    val zone: TableZone,
    val isPriority: Boolean = false,
    val busingAssigned: Boolean = false,
    val shape: TableShape = TableShape.SQUARE,
    val posXRatio: Float = 0.25f, // x-axis position as a ratio
    val posYRatio: Float = 0.25f, // y-axis position as a ratio
    val serverName: String = "Sam T."
) {
    /**
     * Returns the enum constant name, e.g. BILL_REQUESTED, not TableStatus.stateLabel's "Bill
     * Requested".
     */
    val stateLabel: String get() = status.name
}

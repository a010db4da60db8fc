/*
 * Ways to divide a check, each with a display label.
 */
package com.example.model

enum class SplitMode(val label: String) {
    FULL("Full Check"),
    SEAT("Split by Seat"),
    EVENLY("Split Evenly"),
    CUSTOM("Move Items")
}

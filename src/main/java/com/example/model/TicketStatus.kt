/*
 * The ticket states, each carrying an upper-case label string.
 */
package com.example.model

enum class TicketStatus(val label: String) {
    NEW_TICKET("NEW TICKET"),
    IN_PROGRESS("IN PROGRESS"),
    READY("READY"),
    PAID("PAID"),
    BUMPED("BUMPED"),
    CANCELLED("CANCELLED")
}

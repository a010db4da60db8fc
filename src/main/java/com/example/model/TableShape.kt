/*
 * The shapes a table can take; TableItem defaults to SQUARE.
 */
package com.example.model

enum class TableShape {
    SQUARE, ROUND, RECTANGLE, BOOTH, BAR_COUNTER
}

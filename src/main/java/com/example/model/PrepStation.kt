/*
 * Lists kitchen prep stations plus an ALL entry, each with a display label.
 */
package com.example.model

enum class PrepStation(val label: String) {
    ALL("All"),
    GRILL("Grill"),
    FRY("Fry"),
    SALAD("Salad"),
    PASTRY("Pastry"),
    EXPO("Expo"),
    BAR("Bar"),
    COUNTER("Counter")
}

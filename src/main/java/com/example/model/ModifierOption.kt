package com.example.model

/**
 * One modifier choice; its price adjustment defaults to zero.
 */
data class ModifierOption(
    val id: String,
    val name: String,
    val priceAdjustment: Double = 0.0
)

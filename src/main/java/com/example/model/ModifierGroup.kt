package com.example.model

/**
 * Named set of options; by default it is optional with maxSelection one.
 */
data class ModifierGroup(
    val id: String,
    val name: String,
    val isRequired: Boolean = false,
    val maxSelection: Int = 1,
    val options: List<ModifierOption>
)

package com.example.model

/**
 * One sellable item; by default it goes to GRILL, is86ed is false, and it has no modifier groups.
 */
data class MenuItem(
    val id: String,
    val name: String,
    val description: String,
    val price: Double,
    val category: MenuCategory,
    val prepStation: PrepStation = PrepStation.GRILL,
    val is86ed: Boolean = false,
    val modifierGroups: List<ModifierGroup> = emptyList()
)

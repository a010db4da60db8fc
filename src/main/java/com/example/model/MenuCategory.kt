/*
 * Fixed set of menu categories, each carrying a display label.
 */
package com.example.model

enum class MenuCategory(val label: String) { STARTERS("Starters"), MAINS("Mains"), SIDES("Sides"), BEVERAGES("Beverages"), DESSERT("Dessert") }

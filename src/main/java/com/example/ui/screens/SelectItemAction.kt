package com.example.ui.screens

import com.example.model.MenuItem

// Selecting an item that is 86'd does nothing.
internal class SelectItemAction(
    private val item: MenuItem,
    private val onSelectItem: (MenuItem) -> Unit,
) : () -> Unit {
    /**
     * The callback never receives an 86'd item, so callers need no check of their own.
     */
    override fun invoke() {
        if (!item.is86ed) {
            onSelectItem(item)
        }
    }
}

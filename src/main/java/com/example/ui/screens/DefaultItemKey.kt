package com.example.ui.screens

// Default lazy-list key: no key for any item.
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * A null key makes Compose key each item by its position.
     */
    override fun invoke(it: Any?): Nothing? = null
}

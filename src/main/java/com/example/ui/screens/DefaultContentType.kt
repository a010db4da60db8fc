package com.example.ui.screens

// Default lazy-list content type: none for any item.
object DefaultContentType : (Any?) -> Nothing? {
    /**
     * A null content type puts every item in the same pool for reusing compositions.
     */
    override fun invoke(it: Any?): Nothing? = null
}

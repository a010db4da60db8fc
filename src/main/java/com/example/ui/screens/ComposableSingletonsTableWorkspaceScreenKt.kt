@file:Suppress("unused")

package com.example.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.colorInk

/**
 * Each lambda is created once in this object, so every caller reuses the same instance.
 */
internal object ComposableSingletonsTableWorkspaceScreenKt {
    /**
     * Lazy list item that only adds 24 dp of empty space.
     */
    internal val `lambda$1349179252`: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }

    /**
     * The "Close" description is what accessibility services announce for this icon.
     */
    internal val `lambda$6382698`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = colorInk
        )
    }
}

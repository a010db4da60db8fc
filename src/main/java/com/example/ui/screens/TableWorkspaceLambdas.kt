/*
 * Holds two composable lambdas as vals in one object, so callers reuse the same instances for a
 * list's bottom gap and a close icon.
 */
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

internal object TableWorkspaceLambdas {
    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content.
     */
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }

    /**
     * The "Close" description is what screen readers announce for the icon.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = colorInk
        )
    }
}

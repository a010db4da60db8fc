package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorIvory
import com.example.ui.theme.posLabelSm

// Shared composable lambdas used by the kitchen display screen.
object `ComposableSingletons$KitchenDisplayScreenKt` {

    // "86 Pass" label with a block icon.
    internal val `lambda$265053698`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon carries its own content description, so screen readers announce it apart
            // from the visible label.
            Icon(
                imageVector = Icons.Default.Block,
                contentDescription = "86 Item",
                modifier = Modifier.size(18.dp),
                tint = colorAlert
            )
            Text(
                text = "86 Pass",
                color = colorAlert,
                fontWeight = FontWeight.Bold,
                style = posLabelSm
            )
        }
    }

    /**
     * The LazyItemScope receiver lets this be passed only as lazy list item content, where it adds
     * a fixed 16dp gap.
     */
    internal val `lambda$113145979`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * No size modifier, so the icon takes Icon's default size.
     */
    internal val `lambda$_768971602`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = colorIvory
        )
    }

    /**
     * The padding sits on the text itself, so the label's height is one line plus 16dp.
     */
    internal val `lambda$_1104563597`: @Composable () -> Unit = {
        Text(
            text = "Recall",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = colorInk,
            fontWeight = FontWeight.Bold,
            style = posLabelSm
        )
    }

    /**
     * Same body as the other close icon, but a separate value: editing one leaves the other
     * unchanged.
     */
    internal val `lambda$_1623068649`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = colorIvory
        )
    }
}

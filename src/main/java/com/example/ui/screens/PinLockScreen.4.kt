package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.theme.ColorInk
import com.example.ui.theme.ColorLinen
import com.example.ui.theme.ColorMutedMid
import com.example.ui.theme.ColorSlate
import com.example.ui.theme.ColorSurfaceWhite

// Backspace key of the keypad: a bordered, clickable square that shows an
// icon and changes its colours with the enabled state.
@Composable
private fun KeypadIconButton(
    icon: ImageVector,
    enabled: Boolean = true,
    onClick: () -> Unit,
    testTag: String
) {
    // Clip comes before background and clickable so both the fill and the press ripple follow the
    // 14dp rounded corners; the border gets the same shape so its outline matches them.
    Box(
        modifier = Modifier
            .size(72.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (enabled) ColorSurfaceWhite else ColorLinen)
            .border(1.dp, ColorSlate, RoundedCornerShape(14.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .testTag(testTag),
        contentAlignment = Alignment.Center
    ) {
        // When enabled is false, clicks are ignored and both fill and tint switch to muted
        // colours, so the key looks inactive.
        Icon(
            imageVector = icon,
            contentDescription = "Backspace",
            modifier = Modifier.size(24.dp),
            tint = if (enabled) ColorInk else ColorMutedMid
        )
    }
}

/*
 * Provides the shared chrome of the POS screens: a dark top bar with a lock action, a bottom
 * navigation bar over a fixed list of screens, and a dismissible message banner. None of the three
 * holds state. Each draws from its parameters and reports taps through the callbacks it is given,
 * so the caller owns the current screen, the message and what locking does.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.model.Screen
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleMd

/** Top bar of the service screens: title, subtitle and a lock action back to the PIN pad. */
@Composable
fun DineviqueTopBar(
    title: String,
    subtitle: String,
    onLockClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Padding comes after background, so the ink colour also fills the padded area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(colorInk)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title column all the width left after the lock button, which keeps
        // the button at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = posTitleMd, color = colorSurfaceWhite)
            Text(subtitle, style = posLabelSm, color = colorMutedMid)
        }
        IconButton(onClick = onLockClick) {
            Icon(Icons.Default.Lock, contentDescription = "Lock", tint = colorSurfaceWhite)
        }
    }
}

/**
 * Fixed tabs of the bottom bar: each pair maps a Screen to its tab text, and list order is the
 * left-to-right tab order. Screens not listed here, such as PIN_LOCK, get no tab.
 */
private val bottomNavScreens = listOf(
    Screen.FLOOR_PLAN to "Floor",
    Screen.ACTIVE_ORDERS to "Orders",
    Screen.KITCHEN_DISPLAY to "Kitchen",
    Screen.HANDHELD_ORDER to "Handheld",
    Screen.HARDWARE_DIAGNOSTIC to "Diagnostics"
)

/** Bottom navigation between the main service screens. */
@Composable
fun PosBottomNav(activeScreen: Screen, onNavigate: (Screen) -> Unit) {
    // If activeScreen is not one of the listed screens, no tab is shown as selected.
    NavigationBar(containerColor = colorIvory) {
        // Tabs have an empty icon slot, so only the label shows. Tapping the tab that is already
        // active is ignored, so onNavigate fires only when the screen changes.
        bottomNavScreens.forEach { (screen, label) ->
            NavigationBarItem(
                selected = screen == activeScreen,
                onClick = { if (screen != activeScreen) onNavigate(screen) },
                icon = {},
                label = { Text(label, style = posLabelSm) }
            )
        }
    }
}

/** Shows a non-null message with a control that dismisses it. */
@Composable
fun ToastNotificationBanner(message: String?, onDismiss: () -> Unit) {
    // A null message draws nothing, while an empty string still draws the bar with its Dismiss
    // button.
    if (message == null) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(colorInk)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted text takes the remaining width, so a long message wraps instead of pushing
        // Dismiss off the row.
        Text(message, style = posBodyMd, color = colorSurfaceWhite, modifier = Modifier.weight(1f))
        TextButton(onClick = onDismiss) { Text("Dismiss", color = colorIvory) }
    }
}

/*
 * Draws the manager override pad. Its prompt depends on whether the session is locked, the entered
 * PIN is masked, and any feedback appears in the alert colour. Below are a shared PIN keypad, an
 * Authorize button, badge scan, and links back to the PIN screen or to diagnostics. The screen
 * keeps no input of its own. Each digit, delete, clear and submit goes out through a callback, and
 * the dots change only after managerPinInput in state changes.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.model.Screen
import com.example.ui.PosUiState
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSlate
import com.example.ui.theme.posAmount
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posTitleLg
import com.example.ui.theme.surface

/**
 * Manager PIN pad shown while the session is locked. Stateless: input, feedback and lock come from
 * state, and every key goes out through a callback.
 */
@Composable
fun ManagerOverrideScreen(
    state: PosUiState,
    onDigitPress: (Char) -> Unit,
    onDeletePress: () -> Unit,
    onClearPress: () -> Unit,
    onSubmitPress: () -> Unit,
    onTapBadgeScan: () -> Unit,
    onNavigateTo: (Screen) -> Unit,
    onNavigateToSubScreen: (Screen) -> Unit
) {
    // The order of the modifiers matters here. The background comes before the scroll and insets,
    // so it fills the whole screen. statusBarsPadding comes before padding(24.dp), so the 24 dp is
    // added below the status bar. verticalScroll keeps the keypad and buttons reachable on short
    // screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(surface)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The lock icon is decorative, so its contentDescription is null.
        Icon(Icons.Filled.Lock, contentDescription = null, tint = colorAmber, modifier = Modifier.size(40.dp))
        Text("Manager Override", style = posTitleLg, color = colorInk)
        // The "Terminal locked" wording appears only while isSessionLocked is true.
        Text(
            if (state.isSessionLocked) "Terminal locked — enter a manager PIN or scan a badge" else "Enter a manager PIN or scan a badge",
            style = posBodyMd,
            color = colorMutedMid
        )
        // Masked input: one dot per digit, dashes while empty.
        Text(
            text = if (state.managerPinInput.isEmpty()) "– – – –" else "•".repeat(state.managerPinInput.length),
            style = posAmount,
            color = colorInk,
            modifier = Modifier.testTag("manager_pin_display")
        )
        // Feedback is shown only when managerFeedback is non-null.
        state.managerFeedback?.let { Text(it, style = posBodyMd, color = colorAlert) }
        // The locked session would disable PinLockKeypad, but this pad is the way out of the lock.
        PinLockKeypad(
            uiState = state.copy(isSessionLocked = false),
            onAddDigit = { onDigitPress(it.first()) },
            onClear = onClearPress,
            onRemoveDigit = onDeletePress
        )
        // Authorize calls onSubmitPress; checking the PIN is left to the caller. It is 248 dp
        // wide, the same as the badge button.
        Button(
            onClick = onSubmitPress,
            modifier = Modifier.width(248.dp),
            colors = ButtonDefaults.buttonColors(containerColor = colorAmber, contentColor = colorInk)
        ) { Text("Authorize") }
        // The badge scan is a separate callback and does not depend on the typed PIN.
        OutlinedButton(onClick = onTapBadgeScan, modifier = Modifier.width(248.dp)) { Text("Scan Manager Badge", color = colorSlate) }
        // Returning to the PIN lock goes through onNavigateTo.
        TextButton(onClick = { onNavigateTo(Screen.PIN_LOCK) }) { Text("Back to PIN", color = colorSlate) }
        // Diagnostics opens through onNavigateToSubScreen, not onNavigateTo. Which one the caller
        // uses decides how this navigation is handled.
        TextButton(onClick = { onNavigateToSubScreen(Screen.HARDWARE_DIAGNOSTIC) }) { Text("Hardware Diagnostics", color = colorSlate) }
    }
}

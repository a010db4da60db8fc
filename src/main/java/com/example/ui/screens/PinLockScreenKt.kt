package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.PosUiState

// PIN keypad: three rows of digits, then a row with the clear, zero and backspace keys.
// Every key is disabled while the session is locked.
@Composable
private fun PinLockKeypad(
    uiState: PosUiState,
    onAddDigit: (String) -> Unit,
    onClear: () -> Unit,
    onRemoveDigit: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Read once per recomposition, so a change in isSessionLocked enables or disables all
        // twelve keys together.
        val enabled = !uiState.isSessionLocked
        // Row 1
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The label and the value passed to onAddDigit are written separately, so they must be
            // changed together or the key will show one digit and enter another.
            KeypadButton("1", enabled) { onAddDigit("1") }
            KeypadButton("2", enabled) { onAddDigit("2") }
            KeypadButton("3", enabled) { onAddDigit("3") }
        }
        // Row 2
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeypadButton("4", enabled) { onAddDigit("4") }
            KeypadButton("5", enabled) { onAddDigit("5") }
            KeypadButton("6", enabled) { onAddDigit("6") }
        }
        // Row 3
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Rows run 1-2-3 at the top down to 7-8-9, with 0 below 8, which is phone order rather
            // than calculator order.
            KeypadButton("7", enabled) { onAddDigit("7") }
            KeypadButton("8", enabled) { onAddDigit("8") }
            KeypadButton("9", enabled) { onAddDigit("9") }
        }
        // Row 4
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Clear and backspace call their callbacks with no argument, so onAddDigit only ever
            // receives "0" to "9".
            KeypadSpecialButton("CLEAR", enabled, onClear, "pin_key_clear")
            KeypadButton("0", enabled) { onAddDigit("0") }
            KeypadIconButton(
                Icons.AutoMirrored.Filled.Backspace,
                enabled,
                onRemoveDigit,
                "pin_key_backspace"
            )
        }
    }
}

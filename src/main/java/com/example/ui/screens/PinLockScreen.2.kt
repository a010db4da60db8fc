package com.example.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.model.Screen
import com.example.ui.PosUiState
import com.example.ui.theme.colorSlate
import com.example.ui.theme.colorSurfaceWhite

/**
 * Each key sends exactly one character, so the callback receives one digit per press.
 */
fun pressDigitOne(onAddDigit: (Char) -> Unit) = onAddDigit('1')

fun pressDigitTwo(onAddDigit: (Char) -> Unit) = onAddDigit('2')

fun pressDigitThree(onAddDigit: (Char) -> Unit) = onAddDigit('3')

fun pressDigitFour(onAddDigit: (Char) -> Unit) = onAddDigit('4')

fun pressDigitFive(onAddDigit: (Char) -> Unit) = onAddDigit('5')

fun pressDigitSix(onAddDigit: (Char) -> Unit) = onAddDigit('6')

fun pressDigitSeven(onAddDigit: (Char) -> Unit) = onAddDigit('7')

fun pressDigitEight(onAddDigit: (Char) -> Unit) = onAddDigit('8')

fun pressDigitNine(onAddDigit: (Char) -> Unit) = onAddDigit('9')

fun pressDigitZero(onAddDigit: (Char) -> Unit) = onAddDigit('0')

/**
 * Opening and closing share one callback: true opens the drawer, false closes it.
 */
fun openProfileDrawer(onOpenProfileDrawer: (Boolean) -> Unit) =
    onOpenProfileDrawer(true)

fun navigateToManagerOverride(onNavigate: (Screen) -> Unit) =
    onNavigate(Screen.MANAGER_OVERRIDE)

fun closeProfileDrawer(onOpenProfileDrawer: (Boolean) -> Unit) =
    onOpenProfileDrawer(false)
/**
 * The border and the card share the same 16.dp rounded shape, so the outline follows the card's
 * corners; a different shape here would draw the border off the rounded edge.
 */
@Composable
private fun pinLockStaffCard(
    uiState: PosUiState,
    onOpenProfileDrawer: (Boolean) -> Unit,
    onSelectStaff: (String) -> Unit
) = Card(
    modifier = Modifier
        .fillMaxWidth()
        .border(1.dp, colorSlate, RoundedCornerShape(16.dp)),
    shape = RoundedCornerShape(16.dp),
    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite)
) {
    pinLockCardContent(
        uiState,
        onOpenProfileDrawer,
        onSelectStaff
    )
}

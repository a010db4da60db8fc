/*
 * Draws the terminal's PIN lock screen: a header with venue labels and a clock, a WAN status
 * banner, PIN pips, a numeric pad, an Unlock button, a staff chip, a manager override link, an
 * optional LAN pairing row and a staff-switcher dialog. Everything shown is read from one
 * PosUiState snapshot, and every tap goes out through a callback, so the screen keeps no PIN state
 * and only changes when the caller passes new state. The drawer opens and closes only by sending
 * true or false to onOpenProfileDrawer. Input limits come from PosViewModel.MAX_PIN_LENGTH: digit
 * keys turn off at that length, and Unlock turns on for lengths from 4 up to it. A second keypad,
 * PinLockKeypad, is built from KeypadButton, KeypadSpecialButton and KeypadIconButton; it passes
 * digits as strings and turns off only while the session is locked.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.model.Screen
import com.example.model.StaffUser
import com.example.network.MasterLanForegroundService
import com.example.ui.PosUiState
import com.example.ui.PosViewModel
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorLinen
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorPendingOchre
import com.example.ui.theme.colorSlate
import com.example.ui.theme.colorSuccess
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.surface
import com.example.ui.theme.posAmountSm
import com.example.ui.theme.posBodyLg
import com.example.ui.theme.posBodyLgPromoted
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posDisplay
import com.example.ui.theme.posLabelSm
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.IconButton
import com.example.ui.theme.posTitleMd
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material.icons.automirrored.filled.Backspace

/**
 * Stateless entry composable. The caller owns the PIN buffer and applies each callback: onAddDigit
 * gets one Char, and onOpenProfileDrawer gets true to open the drawer and false to close it.
 * onUnpairOrConfigure defaults to a no-op, so "Change Setup" does nothing unless a handler is
 * passed. The modifier is applied only to the outer Box.
 */
@Composable
fun PinLockScreen(
    uiState: PosUiState,
    onAddDigit: (Char) -> Unit,
    onRemoveDigit: () -> Unit,
    onClear: () -> Unit,
    onSubmitPin: () -> Unit,
    onOpenProfileDrawer: (Boolean) -> Unit,
    onSelectStaff: (StaffUser) -> Unit,
    onNavigate: (Screen) -> Unit,
    onUnpairOrConfigure: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Root container. It holds the scrolling Column and, when the drawer flag is set, the Dialog
    // as a second child.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(surface),
        contentAlignment = Alignment.TopStart
    ) {
        // verticalScroll lets the whole layout scroll on short screens. Because the status and
        // navigation bar padding comes after verticalScroll in the chain, that inset space sits
        // inside the scrolled content, so it scrolls along with the header.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // 1. TERMINAL HEADER STRIP (Slate bg, high-contrast Ivory/white text)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorSlate)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left: Venue & Terminal Labels
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.PointOfSale,
                        contentDescription = "Terminal",
                        modifier = Modifier.size(20.dp),
                        tint = colorIvory
                    )
                    // Blank venue and location names are dropped. The terminal name falls back to
                    // "Master POS" when blank, so the list is never empty and the joined text is
                    // never empty. Example: venue "Harbor", blank location, blank terminal gives
                    // "Harbor · Master POS". The fallback applies only to the terminal entry.
                    val cleanHeaderText = listOfNotNull(
                        uiState.venueName.takeIf { it.isNotBlank() },
                        uiState.locationName.takeIf { it.isNotBlank() },
                        uiState.terminalName.takeIf { it.isNotBlank() } ?: "Master POS"
                    ).joinToString(" · ")

                    Text(
                        text = cleanHeaderText,
                        style = posBodyLgPromoted,
                        color = colorIvory
                    )
                }



                // Right: Clock
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The icon and the time text use slightly different alpha values of the same
                    // ivory colour.
                    Icon(
                        imageVector = Icons.Filled.Schedule,
                        contentDescription = "Clock",
                        modifier = Modifier.size(18.dp),
                        tint = colorIvory.copy(alpha = 0.8f)
                    )
                    // The time string is shown as given. This screen neither formats nor ticks the
                    // clock, so the clock only advances when the caller publishes a new
                    // liveTimeFormatted.
                    Text(
                        text = uiState.liveTimeFormatted,
                        style = posAmountSm,
                        color = colorIvory.copy(alpha = 0.9f)
                    )
                }
            }

            // 2. OFFLINE / WAN STATUS BANNER
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (uiState.isWanOnline) colorSlate else colorPendingOchre)
                    .padding(horizontal = 16.dp, vertical = 6.dp)
                    .testTag("pin_screen_offline_banner"),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left side of the banner. Both its icon and its text depend on isWanOnline, as do
                // the banner background and the right-hand label.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Icon(
                        imageVector = if (uiState.isWanOnline) Icons.Filled.Wifi else Icons.Filled.WifiOff,
                        contentDescription = "Network Status",
                        modifier = Modifier.size(18.dp),
                        tint = colorIvory
                    )
                    // The offline text counts uiState.queueEvents, so three queued events read
                    // "OFFLINE · 3 EVENTS QUEUED". The count is read only while offline, and the
                    // online text is fixed.
                    Text(
                        text = if (uiState.isWanOnline) {
                            "WAN ONLINE · TUNNEL ACTIVE"
                        } else {
                            "OFFLINE · ${uiState.queueEvents.size} EVENTS QUEUED"
                        },
                        style = posLabelSm,
                        color = colorIvory,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Right-hand mode label at a smaller 10sp size with wider letter spacing. It is
                // driven by the same flag as the rest of the banner.
                Text(
                    text = if (uiState.isWanOnline) "LOCAL-FIRST EDGE" else "STORE & FORWARD",
                    style = posLabelSm,
                    color = colorIvory.copy(alpha = 0.85f),
                    fontSize = 10.sp,
                    letterSpacing = 1.sp
                )
            }

            Spacer(modifier = Modifier.height(18.dp))

            // 3. CENTER LOGO & PIN PAD SECTION
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Horizontal compact centered logo box
                Box(
                    modifier = Modifier
                        .size(52.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colorSlate),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.Restaurant,
                        contentDescription = "Servora",
                        modifier = Modifier.size(28.dp),
                        tint = colorAmber
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))

                // Title text under the logo box. It is fixed and does not depend on state.
                Text(
                    text = "Servora POS",
                    style = posDisplay,
                    color = colorInk,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(4.dp))

                // PIN feedback text
                val statusMessage = when {
                    // Branch order sets which message wins: a locked session first, then a success
                    // message, then an error message, then the failed-attempt count, then the
                    // default prompt. For example, a locked session that also has an error shows
                    // only the lock text.
                    uiState.isSessionLocked -> "Terminal locked — Manager override required"
                    uiState.pinSuccessMessage != null -> uiState.pinSuccessMessage
                    uiState.pinErrorMessage != null -> uiState.pinErrorMessage
                    // The counter shows only when no error message is set. The limit is display text
                    // only; this screen disables input from isSessionLocked, not from this count.
                    uiState.failedPinAttempts > 0 -> "Invalid PIN. Attempt ${uiState.failedPinAttempts} of ${PosViewModel.MAX_PIN_ATTEMPTS}"
                    else -> "Enter your 4–6 digit Team PIN"
                }

                // These branches follow the same order as statusMessage, so the colour always
                // matches the chosen text. A failed-attempt count with no error message is still
                // shown in the alert colour.
                val statusColor = when {
                    uiState.isSessionLocked -> colorAlert
                    uiState.pinSuccessMessage != null -> colorSuccess
                    uiState.pinErrorMessage != null || uiState.failedPinAttempts > 0 -> colorAlert
                    else -> colorMutedMid
                }

                // Normal weight is used only when every condition above is false, which is exactly
                // when the default prompt is shown. Every other message is SemiBold.
                Text(
                    text = statusMessage,
                    style = posBodyLg,
                    fontWeight = if (!uiState.isSessionLocked && uiState.pinErrorMessage == null && uiState.pinSuccessMessage == null && uiState.failedPinAttempts <= 0) FontWeight.Normal else FontWeight.SemiBold,
                    color = statusColor,
                    modifier = Modifier.testTag("pin_prompt_text")
                )

                Spacer(modifier = Modifier.height(18.dp))

                // 6 Input Pip Representation with visual fill feedback states
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // One pip per digit of the longest PIN. That limit also disables the digit keys
                    // and bounds the Unlock range.
                    for (i in 0 until PosViewModel.MAX_PIN_LENGTH) {
                        // Pip i is filled when i is below the current PIN length. With three
                        // digits typed, pips 0, 1 and 2 are filled and the remaining pips stay
                        // empty.
                        val isFilled = i < uiState.pinInput.length
                        // A success message takes priority over isPinError. Empty pips ignore both
                        // flags and keep the linen fill.
                        val pinColor = when {
                            uiState.pinSuccessMessage != null && isFilled -> colorSuccess
                            uiState.isPinError && isFilled -> colorAlert
                            isFilled -> colorInk
                            else -> colorLinen
                        }

                        // The border follows the same priority as the fill, but an empty pip gets
                        // a slate border instead of linen, so empty pips still show an outline.
                        val borderColor = when {
                            uiState.pinSuccessMessage != null && isFilled -> colorSuccess
                            uiState.isPinError && isFilled -> colorAlert
                            isFilled -> colorInk
                            else -> colorSlate
                        }

                        // scale comes after clip, background and border, so the whole drawn pip
                        // grows by 10% when filled. Scaling works on the drawing layer, not the
                        // measured size, so the Row spacing does not move when pips fill.
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .clip(CircleShape)
                                .background(pinColor)
                                .border(2.dp, borderColor, CircleShape)
                                .scale(if (isFilled) 1.1f else 1.0f)
                        )
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))

                // Add numeric box pad surface wrapper
                Surface(
                    modifier = Modifier.padding(6.dp),
                    shape = RoundedCornerShape(16.dp),
                    color = colorSlate.copy(alpha = 0.04f)
                ) {
                    // 4. EMBEDDED NUMERIC PIN PAD GRID
                    pinPadContent(
                        uiState = uiState,
                        onAddDigit = onAddDigit,
                        onClear = onClear,
                        onRemoveDigit = onRemoveDigit
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                // 5. UNLOCK / ENTER BUTTON
                val isButtonEnabled = !uiState.isSessionLocked && uiState.pinInput.length in 4..PosViewModel.MAX_PIN_LENGTH
                // This Box acts as the button. It is clickable only when the session is not locked
                // and the PIN length is between 4 and MAX_PIN_LENGTH, so a shorter PIN never
                // reaches onSubmitPin from here. Clip comes before clickable, which keeps the
                // touch ripple inside the rounded corners. The background, border and text colours
                // all follow the same flag.
                Box(
                    modifier = Modifier
                        .width(248.dp)
                        .height(48.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isButtonEnabled) colorAmber else colorLinen)
                        .border(
                            width = 1.dp,
                            color = if (isButtonEnabled) colorAmber else colorSlate.copy(alpha = 0.35f),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .clickable(enabled = isButtonEnabled, onClick = onSubmitPin)
                        .testTag("btn_pin_unlock"),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "Unlock",
                        style = posBodyLgPromoted,
                        fontWeight = FontWeight.Bold,
                        color = if (isButtonEnabled) colorInk else colorMutedMid
                    )
                }

                Spacer(modifier = Modifier.height(14.dp))

                // 6. SERVER PROFILE CHIP (Visual Switch Badge)
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(colorSurfaceWhite)
                        .border(1.dp, colorSlate, RoundedCornerShape(20.dp))
                        .clickable { openProfileDrawer(onOpenProfileDrawer) }
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                        .testTag("server_profile_chip"),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Status dot drawn in a fixed success colour. It does not react to any state.
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(colorSuccess)
                    )
                    // Shows role title, name and badge, e.g. "Server: name (badge)". The chip
                    // opens the profile drawer through openProfileDrawer.
                    Text(
                        text = "${uiState.currentStaff.role.title}: ${uiState.currentStaff.name} (${uiState.currentStaff.badgeNumber})",
                        style = posBodyMd,
                        fontWeight = FontWeight.Medium,
                        color = colorInk
                    )
                    // Decorative swap icon. The whole chip Row is the tap target.
                    Icon(
                        imageVector = Icons.Filled.SwapHoriz,
                        contentDescription = "Switch Staff",
                        modifier = Modifier.size(18.dp),
                        tint = colorMutedMid
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // Manager Override Link hint
                Row(
                    modifier = Modifier
                        .clickable { navigateToManagerOverride(onNavigate) }
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                        .testTag("manager_override_link"),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = "Manager Override",
                        modifier = Modifier.size(16.dp),
                        tint = colorMutedMid
                    )
                    // Fixed hint text. Tapping anywhere in the row only navigates to
                    // Screen.MANAGER_OVERRIDE through navigateToManagerOverride; nothing in this
                    // file reads a card or NFC tag.
                    Text(
                        text = "Manager override available via card/NFC scan",
                        style = posLabelSm,
                        color = colorMutedMid
                    )
                }

                // Display pairing / localized server link status if provisioned
                if (uiState.isProvisioned) {
                    Spacer(modifier = Modifier.height(10.dp))
                    // Pairing row, composed only when isProvisioned is true. When it is false,
                    // neither the row nor its spacer takes any space.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(colorSurfaceWhite)
                            .border(1.dp, colorSlate.copy(alpha = 0.25f), RoundedCornerShape(10.dp))
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Shows the LAN host, using a fixed fallback address text when the host is
                        // blank. It adds the port constant from MasterLanForegroundService rather
                        // than a port from state, then the pairing code exactly as held in state.
                        Text(
                            text = "LAN ${uiState.lanHostAddress.takeIf { it.isNotBlank() } ?: "0.0.0.0"}:${MasterLanForegroundService.DEFAULT_PORT} · Peer Code: ${uiState.lanPairingCode}",
                            style = posLabelSm,
                            color = colorInk,
                            fontWeight = FontWeight.Medium
                        )

                        // Small Configuration button
                        Text(
                            text = "Change Setup",
                            style = posLabelSm,
                            color = colorSlate,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable { onUnpairOrConfigure() }
                        )
                    }
                }
            }
        }

        // 7. STAFF SWITCHER DRAWER (modal dialog)
        if (uiState.isProfileDrawerOpen) {
            // The dialog is composed only while isProfileDrawerOpen is true. It closes only when
            // state clears that flag, and a dismiss request is routed through
            // closeProfileDrawer.
            Dialog(onDismissRequest = { closeProfileDrawer(onOpenProfileDrawer) }) {
                // Arguments are passed by name here because profileDrawerContent lists its
                // parameters in a different order from this call.
                profileDrawerContent(
                    onOpenProfileDrawer = onOpenProfileDrawer,
                    uiState = uiState,
                    onSelectStaff = onSelectStaff
                )
            }
        }
    }
}

/**
 * Keypad used by PinLockScreen. Digit keys turn off when the session is locked or the PIN has
 * reached MAX_PIN_LENGTH. CLR and backspace turn on only when there is input and the session is
 * unlocked, so a full PIN can still be shortened or cleared.
 */
@Composable
private fun pinPadContent(
    uiState: PosUiState,
    onAddDigit: (Char) -> Unit,
    onClear: () -> Unit,
    onRemoveDigit: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.padding(16.dp)
    ) {
        // Row width works out to 3 × 68dp + 2 × 12dp = 228dp. With 16dp padding on each side, the
        // pad is 260dp wide inside its Surface.
        val buttonSize = 68.dp
        val horizontalSpacing = 12.dp

        // Only the 1–9 rows are built from this list. The bottom row is written out by hand
        // because its outer keys are actions, not digits.
        val rows = listOf(
            listOf('1', '2', '3'),
            listOf('4', '5', '6'),
            listOf('7', '8', '9')
        )

        for (row in rows) {
            Row(horizontalArrangement = Arrangement.spacedBy(horizontalSpacing)) {
                for (key in row) {
                    // Same rule as isZeroDisabled below. It is recomputed for each key but has the
                    // same value for all of them within one composition.
                    val isDisabled = uiState.isSessionLocked || uiState.pinInput.length >= PosViewModel.MAX_PIN_LENGTH
                    val bgColor = if (isDisabled) colorSlate.copy(alpha = 0.08f) else colorSurfaceWhite
                    val txtColor = if (isDisabled) colorMutedMid else colorInk

                    // The test tag is built from the key character, giving tags such as
                    // "pad_btn_7". The click sends that same Char to onAddDigit.
                    Box(
                        modifier = Modifier
                            .size(buttonSize)
                            .clip(CircleShape)
                            .background(bgColor)
                            .border(1.dp, colorSlate.copy(alpha = 0.15f), CircleShape)
                            .testTag("pad_btn_$key")
                            .clickable(enabled = !isDisabled) { onAddDigit(key) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = key.toString(),
                            style = posBodyLgPromoted,
                            fontWeight = FontWeight.Bold,
                            color = txtColor
                        )
                    }
                }
            }
        }

        // Bottom row: Clear | 0 | Backspace
        Row(horizontalArrangement = Arrangement.spacedBy(horizontalSpacing)) {
            // Clear All symbol (C)
            Box(
                modifier = Modifier
                    .size(buttonSize)
                    .clip(CircleShape)
                    .background(colorSlate.copy(alpha = 0.08f))
                    .border(1.dp, colorSlate.copy(alpha = 0.15f), CircleShape)
                    .testTag("pad_btn_clear")
                    .clickable(enabled = uiState.pinInput.isNotEmpty() && !uiState.isSessionLocked) { onClear() },
                contentAlignment = Alignment.Center
            ) {
                // The label colour uses the inverse of the clickable condition above: muted when
                // there is nothing to clear or the session is locked, and alert colour otherwise.
                Text(
                    text = "CLR",
                    style = posLabelSm,
                    fontWeight = FontWeight.Bold,
                    color = if (uiState.pinInput.isEmpty() || uiState.isSessionLocked) colorMutedMid else colorAlert
                )
            }

            // Digit 0
            val isZeroDisabled = uiState.isSessionLocked || uiState.pinInput.length >= PosViewModel.MAX_PIN_LENGTH
            // The zero key is built separately so it can sit between CLR and backspace. It uses
            // the same lock and length rule as the other digit keys.
            Box(
                modifier = Modifier
                    .size(buttonSize)
                    .clip(CircleShape)
                    .background(if (isZeroDisabled) colorSlate.copy(alpha = 0.08f) else colorSurfaceWhite)
                    .border(1.dp, colorSlate.copy(alpha = 0.15f), CircleShape)
                    .testTag("pad_btn_0")
                    .clickable(enabled = !isZeroDisabled) { onAddDigit('0') },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "0",
                    style = posBodyLgPromoted,
                    fontWeight = FontWeight.Bold,
                    color = if (isZeroDisabled) colorMutedMid else colorInk
                )
            }

            // Backspace (⌫)
            Box(
                modifier = Modifier
                    .size(buttonSize)
                    .clip(CircleShape)
                    .background(colorSlate.copy(alpha = 0.08f))
                    .border(1.dp, colorSlate.copy(alpha = 0.15f), CircleShape)
                    .testTag("pad_btn_backspace")
                    .clickable(enabled = uiState.pinInput.isNotEmpty() && !uiState.isSessionLocked) { onRemoveDigit() },
                contentAlignment = Alignment.Center
            ) {
                // The icon tint follows the same condition as the clickable above, so the key
                // looks muted exactly when it cannot be pressed.
                Icon(
                    imageVector = Icons.Filled.Backspace,
                    contentDescription = "Backspace Delete character",
                    modifier = Modifier.size(24.dp),
                    tint = if (uiState.pinInput.isEmpty() || uiState.isSessionLocked) colorMutedMid else colorInk
                )
            }
        }
    }
}

/**
 * Each pressDigit helper, from one through zero, forwards one fixed character to the callback it
 * is given. None of them checks the length or the lock, so limits apply only if the callback
 * enforces them.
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

/**
 * Zero is declared last. It sends '0' through the same callback as the other digits.
 */
fun pressDigitZero(onAddDigit: (Char) -> Unit) = onAddDigit('0')

/**
 * Sends true, which the caller is expected to turn into isProfileDrawerOpen being set. Used by the
 * staff chip.
 */
fun openProfileDrawer(onOpenProfileDrawer: (Boolean) -> Unit) =
    onOpenProfileDrawer(true)

/**
 * Navigates straight to Screen.MANAGER_OVERRIDE. It does not read lock state or PIN state.
 */
fun navigateToManagerOverride(onNavigate: (Screen) -> Unit) =
    onNavigate(Screen.MANAGER_OVERRIDE)

/**
 * Sends false through the same callback that opens the drawer. Used both for the dialog's dismiss
 * request and for the header icon inside the drawer.
 */
fun closeProfileDrawer(onOpenProfileDrawer: (Boolean) -> Unit) =
    onOpenProfileDrawer(false)

/**
 * Expression-bodied composable that returns the Card. The Card's content lambda runs in
 * ColumnScope, which is why PinLockCardContent is declared as a ColumnScope extension. The border
 * uses the same 16dp rounded shape as the Card so the outline follows its corners.
 */
@Composable
private fun profileDrawerContent(
    uiState: PosUiState,
    onOpenProfileDrawer: (Boolean) -> Unit,
    onSelectStaff: (StaffUser) -> Unit
) = Card(
    modifier = Modifier
        .fillMaxWidth()
        .border(1.dp, colorSlate, RoundedCornerShape(16.dp)),
    shape = RoundedCornerShape(16.dp),
    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite)
) {
    // Arguments are positional, in the order PinLockCardContent declares (callback, state, select
    // handler), which differs from this function's own parameter order.
    PinLockCardContent(
        onOpenProfileDrawer,
        uiState,
        onSelectStaff
    )
}

// Body of the card that holds the staff selection header and the selectable list of staff members.
@Composable
private fun ColumnScope.PinLockCardContent(
    onOpenProfileDrawer: (Boolean) -> Unit,
    uiState: PosUiState,
    onSelectStaff: (StaffUser) -> Unit,
) {
    // Inner column that pads the drawer and stacks the header above the staff list with 12dp gaps.
    Column(modifier = Modifier.padding(18.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Select Staff Member (RBAC)", style = posTitleMd, color = colorInk)
            // The header icon closes the drawer by sending false through the same callback.
            IconButton(onClick = {
                closeProfileDrawer(onOpenProfileDrawer)
            }, modifier = Modifier.size(32.dp)) {
                Icon(imageVector = Icons.Default.AccountCircle, contentDescription = "Close profile drawer", tint = colorSlate, modifier = Modifier.size(24.dp))
            }
        }
        // The staff list is capped at 380dp and scrolls on its own, so a long roster cannot push
        // the header out of the dialog.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 380.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Staff are listed in the order held in state. A row counts as selected when its id
            // equals currentStaff.id, so every entry sharing that id is highlighted.
            uiState.staffMembers.forEach { staff ->
                val isSelected = staff.id == uiState.currentStaff.id
                // Tapping a row only calls onSelectStaff. The drawer stays open unless the caller
                // also clears isProfileDrawerOpen.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (isSelected) colorAmber.copy(alpha = 0.2f) else colorLinen.copy(alpha = 0.4f))
                        .clickable {
                            onSelectStaff(staff)
                        }
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The name and badge are joined with plain concatenation, giving a
                            // label such as "Dana (12)", followed by a small role tag.
                            Text(staff.name + " (" + staff.badgeNumber + ")", style = posBodyLgPromoted, color = colorInk)
                            Box(modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(colorSlate).padding(horizontal = 6.dp, vertical = 2.dp), contentAlignment = Alignment.TopStart) {
                                Text(staff.role.title, style = posLabelSm, fontSize = 10.sp, color = colorIvory)
                            }
                        }
                        // A member counts as enrolled when pinHash is non-blank and either pinSalt
                        // is non-blank or the hash starts with "pbkdf2_sha256$". So a prefixed
                        // hash counts without a separate salt, and a blank hash never counts.
                        Text(
                            "Shift: " + staff.shift + " · " + (if (staff.pinHash.isNotBlank() && (staff.pinSalt.isNotBlank() || staff.pinHash.startsWith("pbkdf2_sha256\$"))) "PIN Enrolled" else "PIN Not Enrolled"),
                            style = posLabelSm,
                            color = colorMutedMid,
                        )
                    }
                    // The check mark appears only on selected rows. Unselected rows leave that
                    // space empty.
                    if (isSelected) {
                        Icon(imageVector = Icons.Default.Check, contentDescription = "Selected", tint = colorAmber, modifier = Modifier.size(20.dp))
                    }
                }
            }
        }
    }
}

// Backspace key of the keypad: a bordered, clickable square that shows an
// icon and changes its colours with the enabled state.
@Composable
internal fun KeypadIconButton(
    icon: ImageVector,
    enabled: Boolean = true,
    onClick: () -> Unit,
    testTag: String
) {
    // Same 72dp rounded-square frame as KeypadSpecialButton, but it shows an icon instead of text.
    // Its accessibility label is fixed to "Backspace" whatever icon is passed in.
    Box(
        modifier = Modifier
            .size(72.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (enabled) colorSurfaceWhite else colorLinen)
            .border(1.dp, colorSlate, RoundedCornerShape(14.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .testTag(testTag),
        contentAlignment = Alignment.Center
    ) {
        // The tint follows enabled, matching the text colour rule used by KeypadSpecialButton.
        Icon(
            imageVector = icon,
            contentDescription = "Backspace",
            modifier = Modifier.size(24.dp),
            tint = if (enabled) colorInk else colorMutedMid
        )
    }
}

// PIN keypad: three rows of digits, then a row with the clear, zero and backspace keys.
// Every key is disabled while the session is locked.
@Composable
internal fun PinLockKeypad(
    uiState: PosUiState,
    onAddDigit: (String) -> Unit,
    onClear: () -> Unit,
    onRemoveDigit: () -> Unit,
) {
    // Unlike pinPadContent, this keypad sends digits as Strings and has no length cap. Its clear
    // and backspace keys stay on even when input is empty, so the callbacks must handle a full or
    // empty buffer themselves.
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The only gate for every key on this keypad. When isSessionLocked is true, all twelve
        // keys are off.
        val enabled = !uiState.isSessionLocked
        // Row 1
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each digit key sends its own label as the String passed to onAddDigit.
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
            KeypadButton("7", enabled) { onAddDigit("7") }
            KeypadButton("8", enabled) { onAddDigit("8") }
            KeypadButton("9", enabled) { onAddDigit("9") }
        }
        // Row 4
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // CLEAR is built through KeypadSpecialButton directly so it gets its own tag,
            // "pin_key_clear", rather than one derived from the label.
            KeypadSpecialButton("CLEAR", enabled, onClear, "pin_key_clear")
            KeypadButton("0", enabled) { onAddDigit("0") }
            // Positional arguments map in order to icon, enabled, onClick and testTag, so
            // onRemoveDigit becomes the click handler.
            KeypadIconButton(
                Icons.AutoMirrored.Filled.Backspace,
                enabled,
                onRemoveDigit,
                "pin_key_backspace"
            )
        }
    }
}

// Digit and text keys of PinLockKeypad share KeypadIconButton's size, shape and enabled colours.
@Composable
internal fun KeypadButton(label: String, enabled: Boolean = true, onClick: () -> Unit) =
    KeypadSpecialButton(label, enabled, onClick, "pin_key_$label")

/**
 * Shared key body for text keys. KeypadButton derives the tag from the label, so "5" is tagged
 * "pin_key_5"; CLEAR passes its own tag. When disabled, the key switches to a linen background and
 * muted text and ignores taps.
 */
@Composable
internal fun KeypadSpecialButton(label: String, enabled: Boolean, onClick: () -> Unit, testTag: String) {
    Box(
        modifier = Modifier
            .size(72.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (enabled) colorSurfaceWhite else colorLinen)
            .border(1.dp, colorSlate, RoundedCornerShape(14.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .testTag(testTag),
        contentAlignment = Alignment.Center
    ) {
        // The label colour follows enabled, so disabled keys look the same as disabled icon keys.
        Text(text = label, style = posBodyLgPromoted, fontWeight = FontWeight.Bold, color = if (enabled) colorInk else colorMutedMid)
    }
}

/*
 * Renders a full-screen pairing form that collects a cloud base URL, a terminal name, and either a
 * claim code or an email, password and optional tenant slug, then hands them to one of two
 * caller-supplied callbacks. All typed input lives in local remembered state. Progress, errors and
 * the list of locations to choose from arrive through uiState, so the caller moves the screen
 * between stages by updating that object. When uiState.pendingLocations is non-empty, a location
 * list replaces the form; tapping a row calls the credentials callback again with the same entered
 * values plus that row's location id. While uiState.pairingInProgress is true, every input, tab,
 * row and button is disabled.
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Tablet
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.PosUiState
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorLinen
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSlate
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleLg
import com.example.ui.theme.posTitleMd
import com.example.ui.theme.surface
import com.example.ui.theme.surfaceContainerHigh
import com.example.ui.theme.surfaceContainerLow

/**
 * Full-screen onboarding screen that pairs this terminal with the cloud backoffice,
 * either via a location claim code or via admin credentials.
 */
@Composable
fun CloudPairingScreen(
    uiState: PosUiState,
    onPairWithClaimCode: (cloudBaseUrl: String, claimCode: String, terminalName: String) -> Unit,
    onPairWithCredentials: (
        cloudBaseUrl: String,
        email: String,
        password: String,
        tenantSlug: String?,
        locationId: String?,
        terminalName: String,
    ) -> Unit,
    onClearPendingLocations: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Plain strings select the mode, and only "CLAIM" and "CREDENTIALS" are ever assigned. Every
    // check except the tab highlight compares against "CLAIM", so any other value would act as
    // credentials mode with neither tab highlighted. The state has no key, so the chosen mode
    // survives changes to uiState.
    var selectedMode by remember { mutableStateOf("CLAIM") } // "CLAIM" or "CREDENTIALS"

    // Form input states
    var cloudBaseUrl by remember(uiState.cloudBaseUrl) { mutableStateOf(if (uiState.cloudBaseUrl.isBlank()) "https://platewise.example" else uiState.cloudBaseUrl) }
    // These fields are remembered without keys, so they keep their text across mode switches and
    // while the location picker hides the form. The picker rows rely on this to resend the email,
    // password and slug the user typed earlier.
    var claimCode by remember { mutableStateOf("") }
    var adminEmail by remember { mutableStateOf("") }
    var adminPassword by remember { mutableStateOf("") }
    var tenantSlug by remember { mutableStateOf("") }
    // Like the base URL above, this state is keyed on the incoming uiState value, so whenever
    // uiState.terminalName changes any local edit is replaced. A blank incoming name falls back to
    // "Master Terminal".
    var terminalName by remember(uiState.terminalName) { mutableStateOf(if (uiState.terminalName.isBlank()) "Master Terminal" else uiState.terminalName) }

    // Bar insets are applied after the background, so the surface colour still fills behind the
    // status and navigation bars while the content is pushed inside them.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(surface)
            .statusBarsPadding()
            .navigationBarsPadding(),
        contentAlignment = Alignment.Center
    ) {
        // The column is capped at 560dp, and the parent Box centres it on wide screens. Padding
        // comes after verticalScroll, so it scrolls with the content rather than staying fixed at
        // the edges.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Dashboard Branding Header
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Rounded 48dp tile showing the point-of-sale icon in ivory on the slate brand
                // colour.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colorSlate),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon has a content description, unlike the decorative icons further
                    // down, so screen readers announce it.
                    Icon(
                        imageVector = Icons.Default.PointOfSale,
                        contentDescription = "Master POS Setup",
                        modifier = Modifier.size(26.dp),
                        tint = colorIvory
                    )
                }
                // Small letter-spaced label stacked above the main title.
                Column {
                    Text(
                        text = "PLATEWISE MASTER POS",
                        style = posLabelSm,
                        fontWeight = FontWeight.Bold,
                        color = colorSlate,
                        letterSpacing = 1.sp
                    )
                    // Main heading, shown the same way in both the picker and the form states.
                    Text(
                        text = "Connect Terminal to Platewise Cloud",
                        style = posTitleLg,
                        fontWeight = FontWeight.Bold,
                        color = colorInk
                    )
                }
            }

            // This explanatory text sits outside the branch below, so it stays visible while the
            // location picker is shown.
            Text(
                text = "Pair this terminal with your live restaurant location using the Location Claim Code from your Platewise Cloud Backoffice or by signing in with your Owner or Manager credentials.",
                style = posBodyMd,
                color = colorMutedMid,
                lineHeight = 20.sp
            )

            // Error alert
            if (!uiState.pairingError.isNullOrBlank()) {
                // Shown above either branch whenever uiState.pairingError is neither null nor
                // blank. The alert colour is used at 35% alpha for the border and 10% for the
                // fill.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, colorAlert.copy(alpha = 0.35f), RoundedCornerShape(12.dp)),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = colorAlert.copy(alpha = 0.1f))
                ) {
                    // Displays the error text exactly as the caller supplied it, with no local
                    // formatting.
                    Text(
                        text = uiState.pairingError,
                        modifier = Modifier.padding(14.dp),
                        style = posBodyMd,
                        color = colorAlert,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // CASE 1: We have pendingLocations picker options (User successfully logged in with credentials and has multiple locations)
            if (uiState.pendingLocations.isNotEmpty()) {
                // The picker card replaces the mode tabs and the form entirely for as long as
                // pendingLocations has entries.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // A blank pendingVenueName falls back to the word "Venue", so the title
                        // reads "Select Location for Venue".
                        Text(
                            text = "Select Location for ${if (uiState.pendingVenueName.isBlank()) "Venue" else uiState.pendingVenueName}",
                            style = posTitleMd,
                            fontWeight = FontWeight.Bold,
                            color = colorInk
                        )
                        // Static guidance text; it does not depend on how many locations are
                        // listed.
                        Text(
                            text = "Multiple locations belong to this organization. Choose which dining room this Master Terminal will orchestrate.",
                            style = posBodyMd,
                            color = colorMutedMid
                        )

                        // Each row resends the credentials currently held in local state, together
                        // with that row's locationId, so the caller gets a second credentials call
                        // that now names a location. Rows ignore taps while a request is running.
                        // The tenant slug is passed as a possibly blank string, not as null.
                        uiState.pendingLocations.forEach { location ->
                            Surface(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .border(1.dp, surfaceContainerHigh, RoundedCornerShape(12.dp))
                                    .clickable(enabled = !uiState.pairingInProgress) {
                                        onPairWithCredentials(
                                            cloudBaseUrl,
                                            adminEmail,
                                            adminPassword,
                                            tenantSlug,
                                            location.locationId,
                                            terminalName
                                        )
                                    },
                                shape = RoundedCornerShape(12.dp),
                                color = surfaceContainerLow
                            ) {
                                // Row layout: a leading storefront icon, then the name and address
                                // column, then a trailing status label.
                                Row(
                                    modifier = Modifier.padding(14.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    // Decorative icon with no content description; the location
                                    // name carries the meaning.
                                    Icon(
                                        imageVector = Icons.Default.Storefront,
                                        contentDescription = null,
                                        modifier = Modifier.size(22.dp),
                                        tint = colorSlate
                                    )
                                    // Weight 1 lets the name column take the remaining width,
                                    // which pushes the trailing label to the end of the row.
                                    Column(
                                        modifier = Modifier.weight(1f)
                                    ) {
                                        // The location name is always shown, even when it is
                                        // blank.
                                        Text(
                                            text = location.name,
                                            style = posBodyMd,
                                            fontWeight = FontWeight.SemiBold,
                                            color = colorInk
                                        )
                                        // The address line is omitted entirely when the address is
                                        // blank, so such rows show only the name.
                                        if (location.address.isNotBlank()) {
                                            Text(
                                                text = location.address,
                                                style = posLabelSm,
                                                color = colorMutedMid
                                            )
                                        }
                                    }
                                    // Only the label differs for the primary location; its row is
                                    // clickable in exactly the same way as the others.
                                    Text(
                                        text = if (location.isPrimary) "Primary" else "Select",
                                        style = posLabelSm,
                                        fontWeight = FontWeight.Bold,
                                        color = colorSlate
                                    )
                                }
                            }
                        }
                        // Leaves it to the caller to clear pendingLocations. Once the caller does,
                        // the form returns with the previously typed values still in place,
                        // because that state was never reset here.
                        OutlinedButton(
                            onClick = onClearPendingLocations,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !uiState.pairingInProgress
                        ) {
                            // Disabled together with the rows while pairing is in progress.
                            Text("Cancel & Pick Other Account")
                        }
                    }
                }
            } else {
                // CASE 2: Default Form Setup inputs
                // Selector Tabs (Claim Code vs Admin Credentials)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colorLinen)
                        .padding(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each tab's highlight is derived from selectedMode on every recomposition.
                    // Tapping a tab only sets the string, and the tabs cannot be switched while
                    // pairing is in progress.
                    val isClaim = selectedMode == "CLAIM"
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (isClaim) colorSlate else colorLinen)
                            .clickable(enabled = !uiState.pairingInProgress) { selectedMode = "CLAIM" }
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The text colour inverts with the background, so the selected tab reads
                        // ivory on slate and the other reads ink on linen.
                        Text(
                            text = "Location Claim Code",
                            style = posBodyMd,
                            fontWeight = FontWeight.SemiBold,
                            color = if (isClaim) colorIvory else colorInk
                        )
                    }

                    // Mirrors the claim tab; the two Boxes split the row equally through weight 1.
                    val isCredentials = selectedMode == "CREDENTIALS"
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (isCredentials) colorSlate else colorLinen)
                            .clickable(enabled = !uiState.pairingInProgress) { selectedMode = "CREDENTIALS" }
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Same inversion as the claim tab's label.
                        Text(
                            text = "Admin Sign-In",
                            style = posBodyMd,
                            fontWeight = FontWeight.SemiBold,
                            color = if (isCredentials) colorIvory else colorInk
                        )
                    }
                }

                // Both modes share the URL and terminal name fields; only the fields below them
                // change with selectedMode.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    // The 12dp spacing applies between every field, so hiding fields for one mode
                    // shrinks the card without leaving gaps.
                    Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Cloud URL Input
                        OutlinedTextField(
                            value = cloudBaseUrl,
                            onValueChange = { cloudBaseUrl = it },
                            label = { Text("Cloud Backoffice Base URL") },
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = { Icon(Icons.Default.Public, null) },
                            singleLine = true,
                            enabled = !uiState.pairingInProgress
                        )

                        // Terminal Name Input
                        OutlinedTextField(
                            value = terminalName,
                            onValueChange = { terminalName = it },
                            label = { Text("Physical Terminal Name") },
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = { Icon(Icons.Default.Tablet, null) },
                            singleLine = true,
                            enabled = !uiState.pairingInProgress
                        )

                        // Switching modes only hides fields: values typed for the hidden mode stay
                        // in state and reappear on switching back. The claim code is uppercased on
                        // every edit, so typing "a1b2c3" stores "A1B2C3". Validation checks only
                        // for a trimmed length of at least six, so a longer code also enables the
                        // button.
                        if (selectedMode == "CLAIM") {
                            // Location Claim Code field
                            OutlinedTextField(
                                value = claimCode,
                                onValueChange = { claimCode = it.uppercase() },
                                label = { Text("6-Digit Claim Code") },
                                placeholder = { Text("e.g. A1B2C3") },
                                modifier = Modifier.fillMaxWidth(),
                                leadingIcon = { Icon(Icons.Default.VpnKey, null) },
                                singleLine = true,
                                enabled = !uiState.pairingInProgress
                            )
                        } else {
                            // Admin email
                            OutlinedTextField(
                                value = adminEmail,
                                onValueChange = { adminEmail = it },
                                label = { Text("Admin Backoffice Email") },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                                enabled = !uiState.pairingInProgress
                            )

                            // Admin password
                            OutlinedTextField(
                                value = adminPassword,
                                onValueChange = { adminPassword = it },
                                label = { Text("Admin Account Password") },
                                modifier = Modifier.fillMaxWidth(),
                                leadingIcon = { Icon(Icons.Default.LockOpen, null) },
                                visualTransformation = PasswordVisualTransformation(),
                                singleLine = true,
                                enabled = !uiState.pairingInProgress
                            )

                            // Tenant Slug (Optional)
                            OutlinedTextField(
                                value = tenantSlug,
                                onValueChange = { tenantSlug = it },
                                label = { Text("Organization/Tenant Slug (Optional)") },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true,
                                enabled = !uiState.pairingInProgress
                            )
                        }

                        // Adds 4dp on top of the column's 12dp spacing to separate the connect
                        // button from the last field.
                        Spacer(modifier = Modifier.height(4.dp))

                        // Connect node button
                        val isFormValid = !uiState.pairingInProgress && cloudBaseUrl.isNotBlank() && (
                                if (selectedMode == "CLAIM") claimCode.trim().length >= 6
                                else adminEmail.isNotBlank() && adminPassword.isNotBlank()
                                )

                        // The button is enabled only when no request is running, the base URL is
                        // non-blank, and either the trimmed claim code has at least 6 characters
                        // or both email and password are non-blank. For example, " A1B2C3 " passes
                        // because it trims to 6 characters, and the API client sends it trimmed.
                        // Terminal name and tenant slug are not checked, so either may be sent
                        // blank.
                        Button(
                            onClick = {
                                if (selectedMode == "CLAIM") {
                                    // The claim code is passed as stored, which means uppercased
                                    // but not trimmed here.
                                    onPairWithClaimCode(
                                        cloudBaseUrl,
                                        claimCode,
                                        terminalName
                                    )
                                } else {
                                    // Passes null for locationId on this first attempt; only the
                                    // picker rows above send a specific location. The tenant slug
                                    // is passed as typed, so an empty field arrives as an empty
                                    // string rather than null.
                                    onPairWithCredentials(
                                        cloudBaseUrl,
                                        adminEmail,
                                        adminPassword,
                                        tenantSlug,
                                        null,
                                        terminalName
                                    )
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp),
                            enabled = isFormValid,
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorSlate,
                                contentColor = colorIvory
                            )
                        ) {
                            // While pairing runs, a spinner replaces the icon and label. The
                            // button is already disabled at that point, because isFormValid
                            // includes the progress flag.
                            if (uiState.pairingInProgress) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    color = colorIvory,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                // Decorative icon with no content description; the label beside it
                                // names the action.
                                Icon(
                                    imageVector = Icons.Default.CloudDone,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp)
                                )
                                // Fixed 8dp gap between the icon and the label.
                                Spacer(modifier = Modifier.size(8.dp))
                                // The label follows selectedMode, so it always matches the
                                // callback that the click will invoke.
                                Text(
                                    text = if (selectedMode == "CLAIM") "Connect with Claim Code" else "Sign In & Connect Terminal",
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

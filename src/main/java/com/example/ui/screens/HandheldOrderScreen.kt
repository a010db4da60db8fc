package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.model.MenuItem
import com.example.model.Screen
import com.example.ui.PosUiState
import com.example.ui.components.DineviqueTopBar
import com.example.ui.components.PosBottomNav
import com.example.ui.components.ToastNotificationBanner
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSlate
import com.example.ui.theme.colorSuccess
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.surface
import com.example.ui.theme.surfaceContainer
import com.example.ui.theme.surfaceContainerHigh
import com.example.ui.theme.surfaceContainerLow
import com.example.ui.theme.posAmount
import com.example.ui.theme.posBodyLgPromoted
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleLg

/**
 * The screen holds no state of its own. It reads every selection from uiState and reports each tap
 * through the callbacks, so a selection changes only when the caller updates uiState.
 */
@Composable
fun HandheldOrderScreen(
    uiState: PosUiState,
    onSelectItem: (MenuItem) -> Unit,
    onSelectModifier: (String) -> Unit,
    onFireOrder: () -> Unit,
    onNavigate: (Screen) -> Unit,
    onDismissNotification: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A null item hides the whole setup card and leaves only the pick list.
    val selectedItem = uiState.handheldSelectedItem
    val selectedMod = uiState.handheldSelectedModifier

    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Handheld 3-Tap Order",
                subtitle = "Tableside Sled · Table ${uiState.activeTableId}",
                onLockClick = { onNavigate(Screen.PIN_LOCK) }
            )
        },
        bottomBar = {
            PosBottomNav(activeScreen = Screen.HANDHELD_ORDER, onNavigate = onNavigate)
        },
        containerColor = surface
    ) { paddingValues ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // This spacer combines with the 12dp spacedBy to set the gap above the banner.
            Spacer(modifier = Modifier.height(2.dp))
            ToastNotificationBanner(
                message = uiState.notificationMessage,
                onDismiss = onDismissNotification
            )

            // Step progress bar (3-tap workflow highlight)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(surfaceContainerLow)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                StepPill(title = "1. Item", isActive = selectedItem != null)
                Text("→", color = colorMutedMid)
                StepPill(title = "2. Modifier", isActive = selectedMod != null)
                Text("→", color = colorMutedMid)
                // Step 3 lights only when both an item and a modifier are set. For an item with no
                // modifier groups it stays unlit, because no option can be tapped.
                StepPill(title = "3. Fire", isActive = selectedItem != null && selectedMod != null)
            }

            // Selected Item & Modifier setup card
            if (selectedItem != null) {
                // This card appears only after tap 1. The fire button inside it carries the test
                // tag "handheld_fire_btn", and renaming that tag breaks any lookup by it.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite),
                    elevation = CardDefaults.cardElevation(2.dp),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column {
                                Text(selectedItem.name, style = posTitleLg, fontWeight = FontWeight.Bold, color = colorInk)
                                Text(selectedItem.description, style = posBodyMd, color = colorMutedMid)
                            }
                            // String.format uses the default locale, so 12.5 shows as "$12.50"
                            // here but may get a comma decimal in some locales. The "$" is a
                            // literal prefix.
                            Text("$${String.format("%.2f", selectedItem.price)}", style = posAmount, color = colorInk)
                        }

                        // Tap 2: Modifier Selection horizontal
                        val activeModifierGroup = selectedItem.modifierGroups.firstOrNull()
                        // Only the first modifier group is offered for tap 2; any later groups in
                        // modifierGroups are never shown on this screen.
                        if (activeModifierGroup != null) {
                            Text(
                                "TAP 2: SELECT ${activeModifierGroup.name.uppercase()}",
                                style = posLabelSm,
                                fontWeight = FontWeight.Bold,
                                color = colorMutedMid
                            )

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Each option gets weight(1f), so all options share the row width
                                // equally and there is no scrolling. The more options a group has,
                                // the narrower each 48dp tap box becomes.
                                activeModifierGroup.options.forEach { option ->
                                    val isSelected = selectedMod == option.name
                                    // Selection is matched by option name, so two options with the
                                    // same name in one group would both highlight and send the
                                    // same value.
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(48.dp)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(if (isSelected) colorSlate else surfaceContainer)
                                            .clickable { onSelectModifier(option.name) },
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            option.name,
                                            style = posBodyMd,
                                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                            color = if (isSelected) colorIvory else colorInk,
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                }
                            }
                        } else {
                            // Items without modifier groups skip tap 2 and can be fired directly.
                            Text("No custom modifiers required for this item.", style = posBodyMd, color = colorSuccess)
                        }

                        // Tap 3: FIRE Button
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(56.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(colorAmber)
                                .clickable(onClick = onFireOrder)
                                .testTag("handheld_fire_btn"),
                            contentAlignment = Alignment.Center
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The icon is decorative because the text beside it carries the
                                // meaning, so it has no content description.
                                Icon(Icons.Default.LocalFireDepartment, contentDescription = null, modifier = Modifier.size(24.dp), tint = colorInk)
                                // The fire button stays clickable whether or not a modifier is
                                // chosen. With none chosen, onFireOrder still runs and the label
                                // reads "Standard".
                                Text(
                                    "TAP 3: FIRE TO KITCHEN (${selectedMod ?: "Standard"})",
                                    style = posBodyLgPromoted,
                                    fontWeight = FontWeight.Bold,
                                    color = colorInk
                                )
                            }
                        }
                    }
                }
            }

            // Tap 1: Menu Item List
            Text(
                "TAP 1: SELECT DISH (FAST HANDHELD PICK)",
                style = posLabelSm,
                fontWeight = FontWeight.Bold,
                color = colorMutedMid
            )

            // weight(1f) gives the list only the height left after the pills and the card. It
            // scrolls inside that space and keeps the rest of the column on screen.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are keyed by position. Highlighting compares ids rather than instances, so
                // a refreshed MenuItem with the same id stays selected.
                items(uiState.menuItems) { item ->
                    val isSelected = selectedItem?.id == item.id
                    // The clickable comes after fillMaxWidth, so the whole card width is the tap
                    // target.
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { onSelectItem(item) },
                        colors = CardDefaults.cardColors(
                            containerColor = if (isSelected) colorIvory else colorSurfaceWhite
                        ),
                        border = if (isSelected) BorderStroke(1.5.dp, colorAmber) else null,
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Row(
                            modifier = Modifier
                                .padding(12.dp)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // With weight(1f), a long name or category wraps rather than pushing
                            // the price off the row.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(item.name, style = posBodyLgPromoted, fontWeight = FontWeight.Bold, color = colorInk)
                                Text("${item.category.label} · Prep: ${item.prepStation.label}", style = posLabelSm, color = colorMutedMid)
                            }
                            Text("$${String.format("%.2f", item.price)}", style = posAmount, color = colorInk)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The pill turns green with ivory text when active and stays grey otherwise. It is display only
 * and has no click handling.
 */
@Composable
private fun StepPill(title: String, isActive: Boolean) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (isActive) colorSuccess else surfaceContainerHigh)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        Text(
            text = title,
            style = posLabelSm,
            fontWeight = FontWeight.Bold,
            color = if (isActive) colorIvory else colorMutedMid
        )
    }
}

package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.model.KitchenTicket
import com.example.model.PrepStation
import com.example.ui.PosUiState
import com.example.ui.components.ToastNotificationBanner
import com.example.ui.theme.ColorAlert
import com.example.ui.theme.ColorAmber
import com.example.ui.theme.ColorIvory
import com.example.ui.theme.ColorInk
import com.example.ui.theme.ColorMutedMid
import com.example.ui.theme.ColorSlate
import com.example.ui.theme.ColorSuccess
import com.example.ui.theme.PosBodyMd
import com.example.ui.theme.PosBodySm
import com.example.ui.theme.PosTitleLg

// ==========================================
// 1. MAIN KITCHEN DISPLAY SCREEN
// ==========================================
@Composable
fun KitchenDisplayScreen(
    uiState: PosUiState,
    onSelectStation: (PrepStation) -> Unit,
    onBumpTicket: (KitchenTicket) -> Unit,
    onToggle86Item: (String) -> Unit,
    onToggleRecallDrawer: (Boolean) -> Unit,
    onRecallTicket: (KitchenTicket) -> Unit,
    onDismissNotification: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Modal states
    var show86Modal by remember { mutableStateOf(false) }

    // Both dialogs sit inside the Scaffold content after the main Column, so they are composed
    // whenever their flags are set, whatever the ticket list shows.
    Scaffold(
        containerColor = ColorInk
    ) { paddingValues ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp)
        ) {
            Spacer(Modifier.height(4.dp))

            // 2. NOTIFICATION BANNER
            ToastNotificationBanner(
                message = uiState.notificationMessage,
                onDismiss = onDismissNotification
            )

            // 3. STATION TABS TOOLBAR + RECALL & 86 MENU
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Station selectors scrolling row
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // This list fixes which tabs exist and their left-to-right order. A station
                    // left out of it gets no tab, even when it is the selected station in the
                    // state.
                    val stations = listOf(
                        PrepStation.ALL,
                        PrepStation.GRILL,
                        PrepStation.FRY,
                        PrepStation.SALAD,
                        PrepStation.BAR,
                        PrepStation.COUNTER
                    )

                    stations.forEach { station ->
                        val isSelected = station == uiState.selectedKitchenStation
                        // Modifier order matters here. Clip comes before background so the fill
                        // gets rounded corners. Clickable comes before padding so the whole padded
                        // chip is tappable. The test tag uses the lowercased enum name, e.g. GRILL
                        // gives "kdb_station_grill".
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (isSelected) ColorAmber else ColorSlate)
                                .clickable { onSelectStation(station) }
                                .padding(horizontal = 14.dp, vertical = 10.dp)
                                .testTag("kdb_station_${station.name.lowercase()}"),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = station.label,
                                color = if (isSelected) ColorInk else ColorIvory,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                style = PosBodyMd
                            )
                        }
                    }
                }

                // Keeps the scrolling tabs from butting against the action buttons, since the tab
                // row takes all leftover width through weight(1f).
                Spacer(modifier = Modifier.width(8.dp))

                // Recall drawer button + item 86 button
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Recall drawer button
                    Surface(
                        modifier = Modifier
                            .clickable { onToggleRecallDrawer(true) }
                            .testTag("kdb_btn_recall"),
                        shape = RoundedCornerShape(8.dp),
                        color = ColorSlate,
                        border = null
                    ) {
                        uiState.recallButtonContent()
                    }

                    // Item 86 button
                    Surface(
                        modifier = Modifier
                            .border(1.dp, ColorAlert, RoundedCornerShape(8.dp))
                            .clickable { show86Modal = true }
                            .testTag("kdb_btn_86"),
                        shape = RoundedCornerShape(8.dp),
                        color = ColorAlert.copy(alpha = 0.2f)
                    ) {
                        // The text colour is set inline rather than from the theme, so it does not
                        // follow theme changes.
                        Text(
                            text = "86",
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                            style = PosBodySm.copy(
                                color = Color(0xFFFF8A8A), // Custom soft red for warnings/86
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }

            // 4. TICKETS LIST
            val visibleKitchenTickets = uiState.visibleKitchenTickets
            // Both branches use weight(1f) so either the placeholder or the list fills the height
            // left under the toolbar.
            if (visibleKitchenTickets.isEmpty()) {
                // Kitchen is clean
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.Filled.DoneAll,
                            contentDescription = null,
                            tint = ColorSuccess,
                            modifier = Modifier.size(48.dp)
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "All Tickets Cleared",
                            color = ColorIvory,
                            style = PosTitleLg
                        )
                        Text(
                            text = "The line is ready for incoming orders",
                            color = ColorMutedMid,
                            style = PosBodyMd
                        )
                    }
                }
            } else {
                // Visible tickets list
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Each card's bump lambda captures its own ticket, so tapping a card passes
                    // that exact ticket to onBumpTicket.
                    items(visibleKitchenTickets) { ticket ->
                        KdsTicketCard(
                            ticket = ticket,
                            uiState = uiState,
                            onBump = { onBumpTicket(ticket) }
                        )
                    }
                }
            }
        }

        // 5. RECALL DRAWER DIALOG
        if (uiState.isRecallDrawerOpen) {
            // The open flag lives in uiState, so dismissing only asks the caller to clear it. The
            // drawer stays open until the caller does.
            Dialog(
                onDismissRequest = { onToggleRecallDrawer(false) }
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ColorInk)
                        .padding(16.dp)
                ) {
                    // Recalling a ticket does not close the drawer here. Only onClose or dismissal
                    // sends false.
                    recallDrawerContent(
                        uiState = uiState,
                        onClose = { onToggleRecallDrawer(false) },
                        onRecall = onRecallTicket
                    )
                }
            }
        }

        // 6. 86 ITEM MODAL DIALOG
        if (show86Modal) {
            // The 86 flag is local remembered state, not part of uiState. It resets to closed
            // whenever this screen leaves composition, and nothing outside this function can open
            // or close it.
            Dialog(onDismissRequest = { show86Modal = false }) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ColorInk)
                        .padding(16.dp)
                ) {
                    // Toggling an item passes straight through to the caller and leaves the modal
                    // open. Only onClose or dismissal clears show86Modal.
                    modal86Content(
                        uiState = uiState,
                        onToggle86Item = onToggle86Item,
                        onClose = { show86Modal = false }
                    )
                }
            }
        }
    }
}

/*
 * Draws the host-stand floor plan. The tables are filtered by the selected zone and shown either
 * as an adaptive grid or as a single list. A shared header holds the banner, zone and view chips,
 * link toggle, counts and the walk-in controls. That header is built once as a composable lambda
 * and placed as the first item of whichever lazy container is active, so it scrolls with the
 * tables. Every selection, size change, seating or cleaning action goes out through a callback,
 * and the screen reflects it only after state is updated.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.Screen
import com.example.model.TableItem
import com.example.model.TableStatus
import com.example.model.TableZone
import com.example.ui.PosUiState
import com.example.ui.components.DineviqueTopBar
import com.example.ui.components.PosBottomNav
import com.example.ui.components.ToastNotificationBanner
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSuccess
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posBodySm
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleMd
import com.example.ui.theme.surface
import com.example.ui.theme.surfaceContainerHigh

/**
 * Host stand floor plan. Holds no state of its own: zone, view mode and the walk-in section all
 * come from PosUiState, and every tap is reported through the callbacks.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FloorPlanScreen(
    state: PosUiState,
    onSwitchZone: (TableZone) -> Unit,
    onSetViewMode: (String) -> Unit,
    onSelectTable: (String) -> Unit,
    onOpenWalkIn: (Boolean) -> Unit,
    onSetWalkInSize: (Int) -> Unit,
    onSeatParty: () -> Unit,
    onMarkCleaned: (String) -> Unit,
    onToggleLink: () -> Unit,
    onNavigateTo: (Screen) -> Unit,
    onDismissNotification: () -> Unit
) {
    // ALL shows every table; any other zone shows only the tables placed in it.
    val visibleTables = state.tables.filter { state.selectedZone == TableZone.ALL || it.zone == state.selectedZone }
    // Blank names are dropped before joining, so "Main Hall" with a blank location gives just
    // "Main Hall", and two blanks give an empty string. The subtitle filters again, so an empty
    // venue leaves only the staff name.
    val venue = listOf(state.venueName, state.locationName).filter { it.isNotBlank() }.joinToString(" · ")
    // The header scrolls with the tables, so every control stays reachable on a small screen.
    val header: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The banner sits inside the header, so it scrolls away with it instead of staying
            // pinned.
            ToastNotificationBanner(message = state.notificationMessage, onDismiss = onDismissNotification)
            // One chip per TableZone entry. The highlight follows state.selectedZone, and a tap
            // only reports the zone.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TableZone.entries.forEach { zone ->
                    FilterChip(
                        selected = zone == state.selectedZone,
                        onClick = { onSwitchZone(zone) },
                        label = { Text(zone.label) }
                    )
                }
            }
            // The view modes are plain strings compared with selectedFloorPlanViewMode. They must
            // match the "List" check below exactly.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("Grid", "List").forEach { mode ->
                    FilterChip(
                        selected = mode == state.selectedFloorPlanViewMode,
                        onClick = { onSetViewMode(mode) },
                        label = { Text(mode) }
                    )
                }
                // This shows the current link state and reports a toggle through onToggleLink.
                TextButton(onClick = onToggleLink) {
                    Text(if (state.isWanOnline) "WAN Online" else "WAN Offline", color = if (state.isWanOnline) colorSuccess else colorAlert)
                }
            }
            // These counts are read from state as they are. They are not derived from
            // visibleTables, so the zone filter does not change them here.
            Text(
                "Occupied: ${state.occupiedCount} · Available: ${state.availableCount} · Bill Requested: ${state.billRequestedCount}",
                style = posBodyMd,
                color = colorInk
            )
            // While the walk-in card is open it replaces the Walk-In button, so only one of the
            // two is ever shown.
            if (state.isWalkInModalOpen) {
                Card(colors = CardDefaults.cardColors(containerColor = surfaceContainerHigh), shape = RoundedCornerShape(12.dp)) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Walk-In Party", style = posTitleMd, color = colorInk)
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The decrement is clamped at 1. At a party of 1, pressing "-" reports
                            // 1 again.
                            OutlinedButton(onClick = { onSetWalkInSize((state.walkInPartySize - 1).coerceAtLeast(1)) }) { Text("-") }
                            Text("Party of ${state.walkInPartySize}", style = posBodyMd, color = colorInk)
                            // No upper bound is applied here. A party of 12 reports 13.
                            OutlinedButton(onClick = { onSetWalkInSize(state.walkInPartySize + 1) }) { Text("+") }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The party size is not passed with this call; the seating handler
                            // works from state.
                            Button(onClick = onSeatParty) { Text("Seat Party") }
                            // Cancel closes the card by reporting false. The party size is left as
                            // it was.
                            TextButton(onClick = { onOpenWalkIn(false) }) { Text("Cancel") }
                        }
                    }
                }
            } else {
                // Reports true to open the walk-in card.
                Button(onClick = { onOpenWalkIn(true) }) { Text("Walk-In") }
            }
        }
    }

    // The bottom navigation marks FLOOR_PLAN as the active screen, and the lock icon navigates to
    // PIN_LOCK.
    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Floor Plan",
                subtitle = listOf(venue, state.currentStaff.name).filter { it.isNotBlank() }.joinToString(" · "),
                onLockClick = { onNavigateTo(Screen.PIN_LOCK) }
            )
        },
        bottomBar = { PosBottomNav(activeScreen = Screen.FLOOR_PLAN, onNavigate = onNavigateTo) },
        containerColor = surface
    ) { paddingValues ->
        val contentModifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp)
        // Only the exact string "List" selects the list. Every other value, including an
        // unexpected one, falls through to the grid.
        if (state.selectedFloorPlanViewMode == "List") {
            LazyColumn(modifier = contentModifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The header is the first list item, above the table cards.
                item { header() }
                // Keys are the table ids, so ids must be unique within the visible tables.
                items(visibleTables, key = { it.id }) { table ->
                    FloorTableCard(table, onSelectTable, onMarkCleaned)
                }
            }
        } else {
            // Adaptive(140.dp) fits as many columns as allow each to be at least 140 dp wide. A
            // phone gets one or two columns and a wide screen more.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(140.dp),
                modifier = contentModifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Spanning maxLineSpan makes the header fill a whole row instead of squeezing into
                // one grid cell.
                item(span = { GridItemSpan(maxLineSpan) }) { header() }
                // The grid uses the same id keys and the same card as the list, so both views
                // behave alike.
                items(visibleTables, key = { it.id }) { table ->
                    FloorTableCard(table, onSelectTable, onMarkCleaned)
                }
            }
        }
    }
}

/** One table: tap selects it; a table that is not AVAILABLE also offers "Mark Cleaned". */
@Composable
private fun FloorTableCard(table: TableItem, onSelectTable: (String) -> Unit, onMarkCleaned: (String) -> Unit) {
    // Tapping the card body reports the table id through onSelectTable.
    Card(
        onClick = { onSelectTable(table.id) },
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite),
        shape = RoundedCornerShape(12.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(table.id, style = posTitleMd, color = colorInk)
            Text(
                table.stateLabel,
                style = posLabelSm,
                color = when (table.status) {
                    TableStatus.AVAILABLE -> colorSuccess
                    TableStatus.BILL_REQUESTED -> colorAlert
                    else -> colorAmber
                }
            )
            // This reads like "2/4 guests · " followed by the zone label.
            Text("${table.guests}/${table.seats} guests · ${table.zone.label}", style = posBodySm, color = colorMutedMid)
            if (table.status != TableStatus.AVAILABLE) {
                TextButton(onClick = { onMarkCleaned(table.id) }) { Text("Mark Cleaned") }
            }
        }
    }
}

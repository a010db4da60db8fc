/*
 * Lists open checks from PosUiState as cards, inside the shared top bar, bottom navigation and
 * message banner. Open checks are derived from tableOrders on each composition, and each card
 * computes its own taxed total from its lines. Selection and checkout are reported by table id
 * through callbacks. The screen keeps no state of its own, and the highlighted card follows
 * state.activeTableId.
 */
package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.model.Screen
import com.example.ui.PosUiState
import com.example.ui.components.DineviqueTopBar
import com.example.ui.components.PosBottomNav
import com.example.ui.components.ToastNotificationBanner
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.posAmountSm
import com.example.ui.theme.posBodySm
import com.example.ui.theme.posTitleMd
import com.example.ui.theme.surface
import com.example.ui.theme.surfaceContainerHigh

/**
 * Open checks: every table with at least one line in tableOrders. A long press selects the table,
 * "Checkout" selects it and opens the payment screen.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ActiveOrdersScreen(
    state: PosUiState,
    onLongPressOrder: (String) -> Unit,
    onCheckoutOrder: (String) -> Unit,
    onNavigateTo: (Screen) -> Unit,
    onDismissNotification: () -> Unit
) {
    // filterValues drops tables whose line list is empty, and toList turns the map into (tableId,
    // lines) pairs in the map's iteration order; openOrders.size is the count shown in the
    // subtitle.
    val openOrders = state.tableOrders.filterValues { it.isNotEmpty() }.toList()
    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Active Orders",
                subtitle = "${openOrders.size} open checks · ${state.currentStaff.name}",
                onLockClick = { onNavigateTo(Screen.PIN_LOCK) }
            )
        },
        bottomBar = { PosBottomNav(activeScreen = state.currentScreen, onNavigate = onNavigateTo) },
        containerColor = surface
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The banner is the first list item, so it scrolls with the cards.
            item { ToastNotificationBanner(message = state.notificationMessage, onDismiss = onDismissNotification) }
            // With no open checks, only this placeholder text appears under the banner.
            if (openOrders.isEmpty()) {
                item { Text("No open orders.", style = posBodySm, color = colorMutedMid) }
            }
            // Table ids are map keys, so they are unique, as lazy item keys must be; the keys keep
            // each card's identity when checks open or close.
            items(openOrders, key = { it.first }) { (tableId, lines) ->
                // Same sum as PosUiState.totalDue, but for this table's lines.
                val total = lines.sumOf { it.item.price * it.quantity } * (1 + state.configuredTaxRatePercent / 100.0)
                // Tap and long press both call onLongPressOrder, so either one selects the table;
                // the card whose id equals state.activeTableId gets the surfaceContainerHigh
                // background.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (tableId == state.activeTableId) surfaceContainerHigh else colorSurfaceWhite)
                        .combinedClickable(onClick = { onLongPressOrder(tableId) }, onLongClick = { onLongPressOrder(tableId) })
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Table $tableId", style = posTitleMd, color = colorInk)
                        // The first count is entries and the second sums their quantities: two
                        // lines of quantity 3 and 1 read "2 lines · 4 items".
                        Text("${lines.size} lines · ${lines.sumOf { it.quantity }} items", style = posBodySm, color = colorMutedMid)
                        // Worked example: lines of 10.0 × 2 and 5.0 × 1 sum to 25.0; with a tax
                        // rate of 8 percent the total is 25.0 × 1.08 = 27.0, formatted with the
                        // configured currency code.
                        Text(formatPosMoney(total, state.configuredCurrencyCode), style = posAmountSm, color = colorInk)
                    }
                    // Checkout reports this card's table id to onCheckoutOrder.
                    Button(onClick = { onCheckoutOrder(tableId) }) { Text("Checkout") }
                }
            }
        }
    }
}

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.MenuCategory
import com.example.model.MenuItem
import com.example.model.Screen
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
import com.example.ui.theme.posAmountSm
import com.example.ui.theme.posBodyLgPromoted
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleMd
import com.example.ui.theme.surface

/**
 * The table's order pad: category tabs and menu items on top, the active check below. It holds no
 * state of its own; every tap goes out through the callbacks. Categories are indexed by
 * MenuCategory order, matching selectedCategoryIndex.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TableWorkspaceScreen(
    state: PosUiState,
    onSelectCategory: (Int) -> Unit,
    onAddItemToCheck: (MenuItem, String?) -> Unit,
    onUpdateLineQty: (String, Int) -> Unit,
    onAssignLineSeat: (String, Int) -> Unit,
    onFireLine: (String) -> Unit,
    onHoldLine: (String) -> Unit,
    onVoidLine: (String) -> Unit,
    onHoldAll: () -> Unit,
    onFireCheck: () -> Unit,
    onToggle86: (String) -> Unit,
    onToggleLink: () -> Unit,
    onNavigateTo: (Screen) -> Unit,
    onDismissNotification: () -> Unit
) {
    val categories = MenuCategory.values()
    val categoryItems = state.menuItems.filter { it.category == categories.getOrNull(state.selectedCategoryIndex) }
    val lines = state.activeOrderLines
    val table = state.activeTable
    // Seats cycle 1..seats of the active table (4 when the table is missing).
    val seatCount = (table?.seats ?: 4).coerceAtLeast(1)
    fun money(amount: Double) = formatPosMoney(amount, state.configuredCurrencyCode)

    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Table ${state.activeTableId}",
                subtitle = "${table?.guests ?: 0} guests · ${table?.serverName ?: "No table"}",
                onLockClick = { onNavigateTo(Screen.PIN_LOCK) }
            )
        },
        bottomBar = { PosBottomNav(activeScreen = Screen.WORKSPACE, onNavigate = onNavigateTo) },
        containerColor = surface
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                ToastNotificationBanner(message = state.notificationMessage, onDismiss = onDismissNotification)
                FlowRow(modifier = Modifier.fillMaxWidth()) {
                    TextButton(onClick = onToggleLink) {
                        Text(if (state.isWanOnline) "WAN Online" else "WAN Offline", color = if (state.isWanOnline) colorSuccess else colorAlert)
                    }
                    TextButton(onClick = { onNavigateTo(Screen.FLOOR_PLAN) }) { Text("Floor Plan") }
                }
            }

            // Category tabs
            item {
                FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    categories.forEachIndexed { index, category ->
                        FilterChip(
                            selected = index == state.selectedCategoryIndex,
                            onClick = { onSelectCategory(index) },
                            label = { Text(category.label) }
                        )
                    }
                }
            }

            // Menu items of the selected category; SelectItemAction drops taps on 86'd items.
            items(categoryItems, key = { it.id }) { item ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    MenuItemRow(item)()
                    FlowRow(modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp)) {
                        TextButton(onClick = SelectItemAction(item) { onAddItemToCheck(it, null) }) { Text("Add") }
                        item.modifierGroups.flatMap { it.options }.forEach { option ->
                            TextButton(onClick = SelectItemAction(item) { onAddItemToCheck(it, option.name) }) {
                                Text("Add with ${option.name}")
                            }
                        }
                        TextButton(onClick = { onToggle86(item.id) }) { Text("86", color = colorAlert) }
                    }
                }
            }

            item { Text("Check · ${lines.size} lines", style = posTitleMd, color = colorInk, modifier = Modifier.padding(top = 8.dp)) }

            // Active check lines
            items(count = lines.size, key = { lines[it].id }, contentType = ItemContentTypeLookup(DefaultContentType, lines)) { index ->
                val line = lines[index]
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(line.item.name, style = posBodyLgPromoted, color = colorInk)
                                line.modifier?.let { Text(it, style = posBodyMd, color = colorAmber) }
                            }
                            Text(
                                if (line.isFired) "FIRED" else if (line.isHeld) "HELD" else "NEW",
                                style = posLabelSm,
                                fontWeight = FontWeight.Bold,
                                color = if (line.isFired) colorSuccess else if (line.isHeld) colorAmber else colorMutedMid
                            )
                        }
                        FlowRow(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center) {
                            TextButton(onClick = { onUpdateLineQty(line.id, -1) }) { Text("-") }
                            Text("${line.quantity}", style = posAmountSm, color = colorInk, modifier = Modifier.align(Alignment.CenterVertically))
                            TextButton(onClick = { onUpdateLineQty(line.id, 1) }) { Text("+") }
                            TextButton(onClick = { onAssignLineSeat(line.id, line.seatNumber % seatCount + 1) }) { Text("Seat ${line.seatNumber}") }
                            TextButton(onClick = { onFireLine(line.id) }) { Text("Fire") }
                            TextButton(onClick = { onHoldLine(line.id) }) { Text("Hold") }
                            TextButton(onClick = { onVoidLine(line.id) }) { Text("Void", color = colorAlert) }
                        }
                    }
                }
            }

            // Totals and check actions
            item {
                listOf("Subtotal" to state.subtotal, "Tax" to state.taxAmount, "Total" to state.totalDue).forEach { (label, amount) ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(label, style = posBodyMd, color = colorInk)
                        Text(money(amount), style = posAmountSm, color = colorInk)
                    }
                }
                FlowRow(modifier = Modifier.fillMaxWidth()) {
                    TextButton(onClick = onHoldAll) { Text("Hold All") }
                    TextButton(onClick = onFireCheck) { Text("Send & Fire", fontWeight = FontWeight.Bold) }
                    TextButton(onClick = { onNavigateTo(Screen.SPLIT_CHECK) }) { Text("Split Check") }
                    TextButton(onClick = { onNavigateTo(Screen.CHECKOUT_PAYMENT) }) { Text("Checkout") }
                }
            }
            item(content = TableWorkspaceLambdas.bottomSpacer)
        }
    }
}

/*
 * Draws the kitchen display board: a row of station tabs, a recall button that shows how many
 * tickets can be recalled, an 86 button, and then either a cleared-line message or a lazy list of
 * ticket cards, each with a bump control. All data is read from PosUiState and every user action
 * leaves through a callback lambda. The screen keeps one piece of state of its own, the flag for
 * the 86 modal. The recall drawer's open flag lives in uiState and changes only when the caller
 * reacts to onToggleRecallDrawer. Ticket cards colour their border by elapsed minutes and pulse
 * its alpha without stopping.
 */
package com.example.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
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
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.model.KitchenTicket
import com.example.model.PrepStation
import com.example.model.Screen
import com.example.model.TicketStatus
import com.example.ui.PosUiState
import com.example.ui.components.DineviqueTopBar
import com.example.ui.components.PosBottomNav
import com.example.ui.components.ToastNotificationBanner
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorCharcoal
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorMoss
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorOnyx
import com.example.ui.theme.colorRose
import com.example.ui.theme.colorSlate
import com.example.ui.theme.colorSuccess
import com.example.ui.theme.posBodyLgPromoted
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posBodySm
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleLg
import com.example.ui.theme.posTitleMd

/**
 * Entry composable for the board. It owns show86Modal and hands the content two ways to change it:
 * onToggle86List flips the flag (the 86 button), while onSet86ModalOpen assigns it (the close
 * button and dialog dismissal). The lock icon in the top bar navigates to Screen.PIN_LOCK, and the
 * bottom nav is told KITCHEN_DISPLAY is the active screen so it can mark that entry.
 */
@Composable
fun KitchenDisplayScreen(
    uiState: PosUiState,
    onSelectStation: (PrepStation) -> Unit,
    onBumpTicket: (ticketNumber: Int) -> Unit,
    onRecallTicket: (ticketNumber: Int) -> Unit,
    onToggleRecallDrawer: (isOpen: Boolean) -> Unit,
    onToggle86Item: (itemId: String) -> Unit,
    onNavigate: (Screen) -> Unit,
    onDismissNotification: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Whether the 86-item list modal is shown
    var show86Modal by remember { mutableStateOf(false) }

    // Scaffold hands its inner paddingValues to the content, which applies them to the main Column
    // so the tabs and tickets sit between the top bar and the bottom nav instead of under them.
    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Kitchen Display Board",
                subtitle = "Peltero KDB · Station Expo",
                onLockClick = { onNavigate(Screen.PIN_LOCK) }
            )
        },
        bottomBar = {
            PosBottomNav(
                activeScreen = Screen.KITCHEN_DISPLAY,
                onNavigate = onNavigate
            )
        },
        containerColor = colorOnyx
    ) { paddingValues ->
        KitchenDisplayContent(
            modifier = modifier,
            uiState = uiState,
            onSelectStation = onSelectStation,
            onBumpTicket = onBumpTicket,
            onRecallTicket = onRecallTicket,
            onToggleRecallDrawer = onToggleRecallDrawer,
            onToggle86List = { show86Modal = !show86Modal },
            onDismissNotification = onDismissNotification,
            show86ModalOpen = show86Modal,
            onSet86ModalOpen = { show86Modal = it },
            onToggle86Item = onToggle86Item,
            paddingValues = paddingValues
        )
    }
}

// ==========================================
// 1. MAIN KITCHEN DISPLAY CONTENT
// ==========================================
@Composable
private fun KitchenDisplayContent(
    modifier: Modifier,
    uiState: PosUiState,
    onSelectStation: (PrepStation) -> Unit,
    onBumpTicket: (Int) -> Unit,
    onRecallTicket: (Int) -> Unit,
    onToggleRecallDrawer: (Boolean) -> Unit,
    onToggle86List: () -> Unit,
    onDismissNotification: () -> Unit,
    show86ModalOpen: Boolean,
    onSet86ModalOpen: (Boolean) -> Unit,
    onToggle86Item: (String) -> Unit,
    paddingValues: PaddingValues
) {
    // Both dialogs sit inside the Box after the main Column, so they are composed whenever their
    // flags are set, whatever the ticket list shows.
    Box(modifier = Modifier.fillMaxSize()) {
        // The caller's modifier goes on this Column, not on the outer Box, and is followed by the
        // Scaffold padding and then 16dp of side padding. The dialogs below are therefore placed
        // outside these paddings.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp)
        ) {
            // Small gap above the notification banner so it does not touch the top bar.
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
                    // The tab order is fixed here, with ALL first. Only these six stations get a
                    // tab, in this order, whatever else PrepStation may define.
                    val stations = listOf(
                        PrepStation.ALL,
                        PrepStation.GRILL,
                        PrepStation.FRY,
                        PrepStation.SALAD,
                        PrepStation.BAR,
                        PrepStation.COUNTER
                    )

                    // A tab counts as selected when it equals uiState.selectedKitchenStation. A
                    // selected tab gets an amber background with bold ink text; the others get
                    // slate with medium ivory text.
                    stations.forEach { station ->
                        val isSelected = station == uiState.selectedKitchenStation
                        // clip comes before background and clickable, so both the fill and the
                        // ripple follow the 8dp corners. The test tag comes from the enum name in
                        // lower case, so PrepStation.GRILL gives "kdb_station_grill". A tap only
                        // reports the station; the highlight moves once the caller updates
                        // selectedKitchenStation.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (isSelected) colorAmber else colorSlate)
                                .clickable { stationSelected(onSelectStation, station) }
                                .padding(horizontal = 14.dp, vertical = 10.dp)
                                .testTag("kdb_station_${station.name.lowercase()}"),
                            contentAlignment = Alignment.Center
                        ) {
                            // The visible text is station.label, not the enum name used for the
                            // test tag.
                            Text(
                                text = station.label,
                                color = if (isSelected) colorInk else colorIvory,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                style = posBodyMd
                            )
                        }
                    }
                }

                // Because the tabs row has weight(1f), it takes only the width left after this
                // spacer and the two buttons. The buttons keep their size and the tabs scroll
                // sideways when they do not fit.
                Spacer(modifier = Modifier.width(8.dp))

                // Recall drawer button + item 86 button
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Recall drawer button
                    Surface(
                        modifier = Modifier
                            .clickable { openRecallDrawer(onToggleRecallDrawer) }
                            .testTag("kdb_btn_recall"),
                        shape = RoundedCornerShape(8.dp),
                        color = colorSlate,
                        border = null
                    ) {
                        // The label reads recallableTickets on each recomposition, so the count
                        // follows uiState with no state of its own.
                        RecallButtonLabel(uiState)
                    }

                    // Item 86 button
                    Surface(
                        modifier = Modifier
                            .border(1.dp, colorAlert, RoundedCornerShape(8.dp))
                            .clickable { onToggle86List() }
                            .testTag("kdb_btn_86"),
                        shape = RoundedCornerShape(8.dp),
                        color = colorAlert.copy(alpha = 0.2f)
                    ) {
                        // Fixed label. The soft red colour is set on the text style and overrides
                        // anything posBodySm brings.
                        Text(
                            text = "86",
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                            style = posBodySm.copy(
                                color = Color(0xFFFF8A8A), // Custom soft red for warnings/86
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }

            // 4. TICKETS LIST
            val visibleKitchenTickets = uiState.visibleKitchenTickets
            // visibleKitchenTickets comes already chosen from uiState; no station filtering
            // happens in this function. When the list is empty, the placeholder takes the
            // remaining height through weight(1f), so it is centred in the space below the
            // toolbar.
            if (visibleKitchenTickets.isEmpty()) {
                // Kitchen is clean
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // Icon, title and hint are stacked and centred horizontally inside the centred
                    // Box.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.Filled.DoneAll,
                            contentDescription = null,
                            tint = colorSuccess,
                            modifier = Modifier.size(48.dp)
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "All Tickets Cleared",
                            color = colorIvory,
                            style = posTitleLg
                        )
                        Text(
                            text = "The line is ready for incoming orders",
                            color = colorMutedMid,
                            style = posBodyMd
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
                    // that ticket's number to onBumpTicket.
                    addTicketItems(visibleKitchenTickets, onBumpTicket, this)
                }
            }
        }

        // 5. RECALL DRAWER DIALOG
        if (uiState.isRecallDrawerOpen) {
            // Dismissal (a back press or a tap outside the dialog) reports false through
            // closeRecallDrawer. The dialog stays composed until the caller clears
            // uiState.isRecallDrawerOpen.
            Dialog(
                onDismissRequest = { closeRecallDrawer(onToggleRecallDrawer) }
            ) {
                // The Column fills the dialog window on an ink background, and the amber-bordered
                // card is drawn inside it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorInk)
                        .padding(16.dp)
                ) {
                    // Recalling a ticket does not close the drawer here. Only the close button or
                    // dismissal sends false.
                    RecallDrawerCard(
                        uiState = uiState,
                        onToggleRecallDrawer = onToggleRecallDrawer,
                        onRecallTicket = onRecallTicket
                    )
                }
            }
        }

        // 6. 86 ITEM MODAL DIALOG
        if (show86ModalOpen) {
            // The 86 flag is the screen's remembered state, not part of uiState. It resets to
            // closed whenever the screen leaves composition, and nothing outside the screen can
            // open or close it.
            Dialog(onDismissRequest = { closeShow86Modal(onSet86ModalOpen) }) {
                // Same layout as the recall dialog, but its content is the red-bordered 86 card.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorInk)
                        .padding(16.dp)
                ) {
                    // Toggling an item passes straight through to the caller and leaves the modal
                    // open. Only the close button or dismissal clears the flag.
                    show86ControlCard(
                        uiState = uiState,
                        onToggle86Item = onToggle86Item,
                        onClose = { closeShow86Modal(onSet86ModalOpen) }
                    )
                }
            }
        }
    }
}

/**
 * Named forwarder used by each tab's clickable. It passes the tapped station on unchanged.
 */
private fun stationSelected(onSelectStation: (PrepStation) -> Unit, station: PrepStation) {
    onSelectStation(station)
}

/**
 * Always sends true; the recall button has no way to close the drawer. Whether the drawer appears
 * depends on the caller setting isRecallDrawerOpen.
 */
private fun openRecallDrawer(onToggleRecallDrawer: (Boolean) -> Unit) {
    onToggleRecallDrawer(true)
}

/**
 * Builds the recall button's content. For example, three recallable tickets show "Recall (3)".
 * With none it shows "Recall (0)", the button still responds, and the drawer then shows its empty
 * notice.
 */
@Composable
private fun RecallButtonLabel(uiState: PosUiState) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Icon(
            imageVector = Icons.Default.History,
            contentDescription = "Recall",
            modifier = Modifier.size(18.dp),
            tint = colorIvory
        )
        Text(
            text = "Recall (${uiState.recallableTickets.size})",
            color = colorIvory,
            fontWeight = FontWeight.Bold,
            style = posLabelSm
        )
    }
}

/**
 * Takes the LazyListScope as a parameter and is called with `this` from inside the LazyColumn
 * block. It adds the ticket cards followed by one trailing spacer item.
 */
private fun addTicketItems(
    tickets: List<KitchenTicket>,
    onBumpTicket: (Int) -> Unit,
    lazyColumn: LazyListScope
) {
    // One card per ticket, in list order. Every card shares the same onBumpTicket; new tickets flash.
    lazyColumn.items(tickets) { ticket ->
        KitchenTicketCard(ticket = ticket, isFlashing = ticket.status == TicketStatus.NEW_TICKET, onBump = { onBumpTicket(ticket.ticketNumber) })
    }
    // The trailing item is a 16dp spacer. Because the LazyColumn uses spacedBy(14.dp), a 14dp gap
    // also comes before it, leaving 30dp below the last card.
    lazyColumn.item(content = KitchenDisplayLambdas.ticketListEndSpacer)
}

/**
 * Wraps the recall drawer content in a card with a 16dp amber border. The 86 card uses the same
 * frame with the alert colour instead.
 */
@Composable
private fun RecallDrawerCard(
    uiState: PosUiState,
    onToggleRecallDrawer: (Boolean) -> Unit,
    onRecallTicket: (Int) -> Unit
) {
    // The border is drawn by a modifier using the same 16dp radius as the card shape, so the
    // outline matches the card's corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, colorAmber, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colorSlate)
    ) {
        // recallDrawerContent is declared on ColumnScope, and the Card's content lambda supplies
        // that receiver.
        recallDrawerContent(uiState, onToggleRecallDrawer, onRecallTicket)
    }
}

// The recall drawer and 86-control callbacks, and the 86 control card with its header,
// note and item list.

// Closes the recall drawer.
private fun closeRecallDrawer(onToggleRecallDrawer: (Boolean) -> Unit) {
    // Sends false. The drawer closes only once the caller clears isRecallDrawerOpen, as with the
    // button's true.
    onToggleRecallDrawer(false)
}

// Recalls the given ticket by its number.
private fun recallTicket(onRecallTicket: (Int) -> Unit, ticket: KitchenTicket) {
    onRecallTicket(ticket.ticketNumber)
}

// Hides the 86 control modal.
private fun closeShow86Modal(onSet86ModalOpen: (Boolean) -> Unit) {
    // Assigns false instead of flipping the flag, so a second dismissal or close tap leaves the
    // modal closed and cannot reopen it.
    onSet86ModalOpen(false)
}

/**
 * Builds the 86 card: a header row with an icon, a title and a close button, a line of fixed hint
 * text, and a scrolling list of menu items. The modal closes only through onClose; availability
 * changes only through onToggle86Item.
 */
@Composable
private fun show86ControlCard(
    uiState: PosUiState,
    onToggle86Item: (String) -> Unit,
    onClose: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, colorAlert, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colorSlate)
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) on the icon and title group keeps the close button at the right edge
                // and makes a long title wrap instead of pushing the button out.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Block,
                        contentDescription = null,
                        tint = colorAlert,
                        modifier = Modifier.size(20.dp)
                    )
                    Text(
                        text = "Kitchen 86 Control Pass",
                        color = colorIvory,
                        style = posTitleMd,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The header button only closes the modal; availability itself changes only
                // through onToggle86Item.
                IconButton(onClick = onClose, content = KitchenDisplayLambdas.closeIcon)
            }

            // Static text; it does not change with the state of any item.
            Text(
                text = "Tap any item to immediately toggle availability across POS, Handheld & Storefront within 1000ms.",
                color = colorMutedMid,
                style = posBodyMd
            )

            // The list has a fixed 300dp height, so long menus scroll inside it and short ones
            // leave blank space below.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // populate86ItemList adds the rows to this LazyColumn's scope.
                populate86ItemList(uiState, onToggle86Item, this)
            }
        }
    }
}

// One row per menu item; tapping the row or its switch reports the item id through onToggle86Item.
// The switch is on while the item is 86'd.
private fun populate86ItemList(uiState: PosUiState, onToggle86Item: (String) -> Unit, lazyListScope: LazyListScope) {
    // Reads uiState.menuItems on each composition, so the switch and status text change only after
    // the caller updates the item's is86ed. toggleable ignores the new value it proposes and sends
    // only item.id, so the caller decides the resulting state.
    lazyListScope.items(uiState.menuItems) { item ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(colorOnyx)
                .toggleable(value = item.is86ed, onValueChange = { onToggle86Item(item.id) })
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) on the text column pushes the switch to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = item.name, color = colorIvory, style = posBodyLgPromoted)
                // is86ed true shows "86'd" in the alert colour; false shows "Available" in muted
                // grey.
                Text(text = if (item.is86ed) "86'd" else "Available", color = if (item.is86ed) colorAlert else colorMutedMid, style = posLabelSm)
            }
            // With onCheckedChange set to null the switch only displays state and takes no input
            // of its own, so taps reach the row's toggleable.
            Switch(checked = item.is86ed, onCheckedChange = null)
        }
    }
}

// The recall drawer's card content: a title row with a close button, then either a notice
// or the list of recently bumped tickets, each of which can be restored.
@Composable
private fun ColumnScope.recallDrawerContent(
    uiState: PosUiState,
    onToggleRecallDrawer: (Boolean) -> Unit,
    onRecallTicket: (Int) -> Unit
) {
    // Inner padding of 18dp and a 12dp gap between the title row, the notice and each ticket row.
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title is fixed text. The rows below list whatever uiState.recallableTickets
            // holds, and this function does no time filtering.
            Text(
                text = "Recall Bumped Tickets (Last 60 Min)",
                modifier = Modifier.weight(1f),
                color = colorIvory,
                style = posTitleMd,
                fontWeight = FontWeight.Bold
            )
            // The close button takes the same path as dialog dismissal, sending false through
            // closeRecallDrawer.
            IconButton(
                onClick = { closeRecallDrawer(onToggleRecallDrawer) },
                content = { Icon(Icons.Default.Close, contentDescription = "Close Recall", tint = colorIvory) }
            )
        }

        // With nothing to recall, a notice takes the place of the rows.
        if (uiState.recallableTickets.isEmpty()) {
            Text(text = "No recently bumped tickets to restore.", color = colorMutedMid, style = posBodyMd)
        } else {
            // A plain loop inside the Column, not a lazy list, so one row is composed for each
            // ticket, in list order.
            for (ticket in uiState.recallableTickets) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(colorOnyx)
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        // For example, ticket 42 at a table labelled "T4" reads "Ticket #42 · T4".
                        Text(text = "Ticket #${ticket.ticketNumber} · ${ticket.tableLabel}", color = colorIvory, style = posBodyLgPromoted)
                        // The count is the number of entries in items, not the sum of their
                        // quantities: two lines of quantity 3 each read "2 Items".
                        Text(text = "${ticket.items.size} Items · Bumped recently", color = colorMutedMid, style = posLabelSm)
                    }
                    // The tap target is the Surface itself, which has no padding, so only the area
                    // of the Recall label responds; the recalled ticket leaves this list only
                    // when the caller updates uiState.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = colorAmber,
                        modifier = Modifier.clickable { recallTicket(onRecallTicket, ticket) },
                        content = KitchenDisplayLambdas.recallActionLabel
                    )
                }
            }
        }
    }
}

/**
 * Prep station item layout + giant bump control button
 */
@Composable
private fun KitchenTicketCard(
    ticket: KitchenTicket,
    isFlashing: Boolean,
    onBump: () -> Unit
) {
    // Tactile flash when an order is recently placed
    val infiniteTransition = rememberInfiniteTransition()
    // The alpha moves from 1 to 0.75 over 500ms with linear easing, then back, because of
    // RepeatMode.Reverse, so one full pulse takes 1000ms. Each card remembers its own transition.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0.75f,
        animationSpec = infiniteRepeatable(
            animation = tween(500, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    // Color transition based on cooking time elapsed (e.g. alert states)
    val cardBorderColor = when {
        // The checks run top down and the first match wins: 7 minutes gives rose, 3 gives amber
        // and 1 gives moss. Seconds are not considered, so 4:59 is still amber.
        ticket.elapsedMinutes >= 5 -> colorRose.copy(alpha = alpha) // 5+ minutes elapsed. Urgent.
        ticket.elapsedMinutes >= 2 -> colorAmber.copy(alpha = alpha) // 2-5 mins elapsed. Cautionary.
        else -> colorMoss.copy(alpha = alpha) // < 2 mins elapsed. Standard.
    }
    // copy(alpha = 0.15f) replaces the pulsing alpha, so the timer background is a steady 15% tint
    // whose hue still follows the minute thresholds.
    val timerBg = cardBorderColor.copy(alpha = 0.15f)

    // The 2dp border takes the pulsing, threshold-based colour; the card body stays charcoal.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colorCharcoal),
        border = BorderStroke(2.dp, cardBorderColor)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Card Header: Ticket Number & Table details
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Header shows the ticket number in amber, then the table label on an onyx
                    // chip, then the server name prefixed with "· ".
                    Text(
                        text = "#${ticket.ticketNumber}",
                        color = colorAmber,
                        fontWeight = FontWeight.Bold,
                        style = posTitleLg
                    )
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(colorOnyx)
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        Text(
                            ticket.tableLabel,
                            color = colorIvory,
                            style = posBodyLgPromoted
                        )
                    }
                    Text(
                        "· ${ticket.serverName}",
                        color = colorMutedMid,
                        style = posLabelSm
                    )
                }

                // Cooking timer display
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(timerBg)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = colorIvory
                    )
                    // Both values are zero-padded to at least two digits: 3 minutes 7 seconds
                    // gives "03:07". Larger values print all their digits, so 125 minutes gives
                    // "125:00".
                    Text(
                        text = String.format("%02d:%02d", ticket.elapsedMinutes, ticket.elapsedSeconds),
                        color = colorIvory,
                        fontWeight = FontWeight.Bold,
                        style = posBodyLgPromoted
                    )
                }
            }

            HorizontalDivider(color = colorOnyx, thickness = 1.dp)

            // Ordered menu items
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // One row per ordered item, in list order: the quantity, then the name with an
                // optional italic modifier line, then the station chip at the right.
                ticket.items.forEach { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Row(
                            modifier = Modifier.weight(1f),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Qty column
                            Text(
                                text = "${item.quantity}x",
                                color = colorAmber,
                                fontWeight = FontWeight.Bold,
                                style = posTitleMd
                            )
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Item Name
                                Text(
                                    text = item.name,
                                    color = colorIvory,
                                    fontWeight = FontWeight.SemiBold,
                                    style = posBodyLgPromoted
                                )
                                // Modifiers / custom special comments
                                if (item.modifier != null) {
                                    // Shown only when the item has a modifier, so items without
                                    // one take a single line.
                                    Text(
                                        text = item.modifier,
                                        color = colorAmber,
                                        style = posBodyMd,
                                        fontStyle = FontStyle.Italic
                                    )
                                }
                            }
                        }
                        // Station identifier label
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(colorOnyx)
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            // The station label is upper-cased. The explicit 10.sp takes
                            // precedence over the font size in posLabelSm.
                            Text(
                                item.prepStation.label.uppercase(),
                                color = colorMutedMid,
                                fontSize = 10.sp,
                                style = posLabelSm
                            )
                        }
                    }
                }
            }

            HorizontalDivider(color = colorOnyx, thickness = 1.dp)

            // "BUMP" button
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(colorAmber)
                    .clickable(onClick = onBump)
                    .testTag("kdb_bump_ticket_${ticket.ticketNumber}"),
                contentAlignment = Alignment.Center
            ) {
                // The enclosing 64dp-tall Box is the tap target. It is clipped before clickable,
                // so the ripple keeps its 10dp corners. The onBump it calls was built in
                // addTicketItems to pass this ticket's number. The test tag carries that number,
                // for example "kdb_bump_ticket_42".
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = "Bump",
                        modifier = Modifier.size(24.dp),
                        tint = colorInk
                    )
                    // The label repeats the ticket number, so each card's bump button names the
                    // ticket it will bump.
                    Text(
                        text = "BUMP TICKET (#${ticket.ticketNumber})",
                        color = colorInk,
                        fontWeight = FontWeight.Bold,
                        style = posBodyLgPromoted
                    )
                }
            }
        }
    }
}

// Shared composable lambdas used by the kitchen display screen.
private object KitchenDisplayLambdas {

    /**
     * Typed as a LazyItemScope lambda so addTicketItems can pass it straight to item(content =
     * ...). As a property of the object, it is created once and reused on every composition.
     */
    internal val ticketListEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * The 14dp by 8dp padding sets the size of the amber Recall button, since the Surface wrapping
     * it adds no padding of its own.
     */
    internal val recallActionLabel: @Composable () -> Unit = {
        Text(
            text = "Recall",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = colorInk,
            fontWeight = FontWeight.Bold,
            style = posLabelSm
        )
    }

    /**
     * Used by the 86 card's header with the description "Close". The recall drawer builds its own
     * close icon inline with "Close Recall".
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = colorIvory
        )
    }
}

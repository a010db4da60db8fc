package com.example.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.CartItem
import com.example.model.KitchenTicket
import com.example.model.MenuItem
import com.example.model.PrepStation
import com.example.ui.PosUiState
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorCharcoal
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorMoss
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorOnyx
import com.example.ui.theme.colorRose
import com.example.ui.theme.posBodyLgPromoted
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleLg
import com.example.ui.theme.posTitleLgPromoted
import com.example.ui.theme.posTitleMd

/**
 * The screen is split into two equal-weight halves. The left shows the kitchen ticket board with
 * station filters, and the right shows an embedded POS terminal that feeds new tickets into the
 * board.
 */
@Composable
fun KitchenDisplayScreen(
    state: PosUiState,
    onPlaceOrder: (List<CartItem>) -> Unit,
    onMarkTicketReady: (Int) -> Unit,
    onBumpTicket: (Int) -> Unit,
    onFilterTicketsByStation: (PrepStation?) -> Unit,
    onCategorySelected: (String) -> Unit,
    onAddToCart: (MenuItem) -> Unit,
    onClearCart: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxSize()
            .background(colorInk)
            .padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // Tickets Board (Left Side)
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .testTag("kds_tickets_board"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Board header / Station filter selection row
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        "Kitchen Display System (KDS)",
                        color = colorIvory,
                        fontWeight = FontWeight.ExtraBold,
                        style = posTitleLgPromoted
                    )
                    Text(
                        "Live kitchen tickets board showcasing cooking starts, routing stations, and real-time elapsed timers with premium grid cards",
                        color = colorMutedMid,
                        style = posBodyLgPromoted
                    )
                }

                // Station Filters Tabs
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(colorCharcoal)
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // "All" Tab button
                    val isAllActive = state.activeStationsFilter == null
                    // A null station filter means "All", and that is the only case in which this
                    // tab is highlighted.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(if (isAllActive) colorAmber else Color.Transparent)
                            .clickable { onFilterTicketsByStation(null) }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                            .testTag("station_filter_all"),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "All Tickets",
                            color = if (isAllActive) colorInk else colorIvory,
                            fontWeight = if (isAllActive) FontWeight.Bold else FontWeight.Medium,
                            style = posLabelSm
                        )
                    }

                    // There is one tab per PrepStation constant, shown in declaration order. Each
                    // tab's test tag is built from station.value, so those values must stay
                    // distinct for the tags to be unique.
                    PrepStation.values().forEach { station ->
                        val isActive = state.activeStationsFilter == station
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (isActive) colorAmber else Color.Transparent)
                                .clickable { onFilterTicketsByStation(station) }
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                                .testTag("station_filter_${station.value}"),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                station.label,
                                color = if (isActive) colorInk else colorIvory,
                                fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium,
                                style = posLabelSm
                            )
                        }
                    }
                }
            }

            // Display tickets feed
            val filteredTickets = if (state.activeStationsFilter == null) {
                state.activeTickets
            } else {
                // When a station is selected, each ticket is cut down to that station's items
                // only. A ticket with no items for that station is dropped entirely, so the board
                // can go empty even while other tickets are still pending.
                state.activeTickets.map { ticket ->
                    // Filter individual items inside tickets
                    val filteredItems = ticket.items.filter { it.prepStation == state.activeStationsFilter }
                    // copy() keeps ticketNumber and the timers, so a filtered card still uses the
                    // same grid key and shows the same elapsed time as the unfiltered one.
                    if (filteredItems.isEmpty()) null else ticket.copy(items = filteredItems)
                }.mapNotNull { it }
            }

            // This empty state covers both no active tickets at all and a selected station that
            // has no items on any ticket.
            if (filteredTickets.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Restaurant,
                            contentDescription = null,
                            tint = colorMutedMid.copy(alpha = 0.4f),
                            modifier = Modifier.size(48.dp)
                        )
                        Text(
                            "No placed orders pending in the kitchen.",
                            color = colorMutedMid,
                            style = posBodyLgPromoted
                        )
                        Text(
                            "Switch to POS Screen, place an order, then select KDS again.",
                            color = colorMutedMid.copy(alpha = 0.7f),
                            style = posBodyMd
                        )
                    }
                }
            } else {
                // The grid always uses three columns, whatever the width of the left half, so
                // cards narrow as the window shrinks.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(4.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Keys must be unique within the grid, so two active tickets with the same
                    // ticketNumber would make Compose throw. Keying by ticket number also keeps
                    // each card's state, including its running pulse animation, attached to the
                    // right ticket when tickets are bumped or reordered.
                    items(filteredTickets, key = { it.ticketNumber }) { ticket ->
                        val isFlashing = state.justPlacedOrderInfo?.ticketNumber == ticket.ticketNumber
                        // Bumping passes only the ticket number. The whole ticket is identified,
                        // not just the station-filtered items shown on this card.
                        KitchenTicketCard(
                            ticket = ticket,
                            isFlashing = isFlashing,
                            onBump = { onBumpTicket(ticket.ticketNumber) }
                        )
                    }
                }
            }
        }

        // Short menu selector on the right side
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .testTag("kds_simulated_terminal")
        ) {
            // The right half reuses the full POS terminal so orders can be placed from this
            // screen. Quantity changes, modifiers, notes and remarks receive no-op callbacks, so
            // those controls have no effect here.
            POSScreen(
                state = state,
                onCategorySelected = onCategorySelected,
                onAddToCart = onAddToCart,
                onUpdateCartQuantity = { _, _ -> },
                onClearCart = onClearCart,
                onPlaceOrder = onPlaceOrder,
                onToggleModifier = { _, _ -> },
                onClearModifiers = {},
                onSelectNoteForModifier = { _, _ -> },
                onAddNoteToItem = { _, _ -> },
                onRemoveNoteFromItem = { _, _ -> },
                onClearNotes = {},
                onAddItemRemark = { },
                onRemoveItemRemark = { },
                onClearItemRemarks = { },
                modifier = Modifier.fillMaxSize()
            )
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
    // This pulse runs on every card, whatever the value of isFlashing. Alpha moves linearly from 1
    // to 0.75 over 500 ms, then reverses, so one full cycle takes 1 s.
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
        // Thresholds are checked from the highest down, and only whole minutes count. For example,
        // 04:59 is still amber, 05:00 turns rose, and 01:59 stays moss.
        ticket.elapsedMinutes >= 5 -> colorRose.copy(alpha = alpha) // 5+ minutes elapsed. Urgent.
        // This arm is reached only when elapsedMinutes is below 5, so it covers 2 to 4 whole
        // minutes.
        ticket.elapsedMinutes >= 2 -> colorAmber.copy(alpha = alpha) // 2-5 mins elapsed. Cautionary.
        else -> colorMoss.copy(alpha = alpha) // < 2 mins elapsed. Standard.
    }
    // The timer background sets its own fixed alpha of 0.15, replacing the pulsing alpha. It
    // follows the border's hue but does not flash.
    val timerBg = cardBorderColor.copy(alpha = 0.15f)

    // The border colour carries both the urgency level and the pulse. The container colour itself
    // stays fixed.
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
                    Text(
                        text = "#${ticket.ticketNumber}",
                        color = colorAmber,
                        fontWeight = FontWeight.Bold,
                        style = posTitleLg
                    )
                    // The table label sits in its own chip so it stands apart from the ticket
                    // number and the server name.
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
                // Items are listed in the order they appear in the ticket. Under a station filter,
                // only that station's items appear.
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
                                    // The modifier line is shown only when item.modifier is
                                    // non-null. An empty string still takes a line.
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
                            // uppercase() here is locale-independent, so station labels render the
                            // same on every device language.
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
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The icon carries the "Bump" description for accessibility, even though the
                    // text beside it already reads as the action.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = "Bump",
                        modifier = Modifier.size(24.dp),
                        tint = colorInk
                    )
                    // The ticket number is repeated on the button so the bump target is clear on a
                    // crowded board.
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

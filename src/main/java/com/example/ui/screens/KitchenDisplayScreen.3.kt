package com.example.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.PrepStation
import com.example.ui.PosUiState
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorSlate
import com.example.ui.theme.posLabelSm

private fun stationSelected(onSelectStation: (PrepStation) -> Unit, station: PrepStation) {
    onSelectStation(station)
}

private fun openRecallDrawer(onToggleRecallDrawer: (Boolean) -> Unit) {
    // Passing true opens the drawer. closeRecallDrawer passes false through the same callback.
    onToggleRecallDrawer(true)
}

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
        // The count comes from recallableTickets, so it reads "Recall (0)" when nothing can be
        // recalled.
        Text(
            text = "Recall (${uiState.recallableTickets.size})",
            color = colorIvory,
            fontWeight = FontWeight.Bold,
            style = posLabelSm
        )
    }
}

private fun openShow86Modal(show86Modal: MutableState<Boolean>) {
    setShow86Modal(show86Modal, true)
}

private fun addTicketItems(
    tickets: List<KitchenTicket>,
    uiState: PosUiState,
    onBumpTicket: (KitchenTicket) -> Unit,
    lazyColumn: LazyListScope
) {
    val list = tickets
    val scope = lazyColumn
    // One card per ticket, in list order. Every card shares the same uiState and onBumpTicket.
    scope.items(list) { ticket ->
        KitchenTicketCard(ticket = ticket, uiState = uiState, onBumpTicket = onBumpTicket)
    }
    // Added once after every ticket, so the list always holds at least one item, even when tickets
    // is empty.
    scope.item { EmptySpacer() }
}

private fun closeRecallDrawer(onToggleRecallDrawer: (Boolean) -> Unit) {
    onToggleRecallDrawer(false)
}

@Composable
private fun RecallDrawerCard(
    uiState: PosUiState,
    onToggleRecallDrawer: (Boolean) -> Unit,
    onRecallTicket: (KitchenTicket) -> Unit
) {
    val shape = RoundedCornerShape(16.dp)
    val colors = CardDefaults.cardColors(containerColor = colorSlate)
    // The border repeats the card's 16.dp corner radius so the amber outline follows the rounded
    // edges. Change both radii together.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, colorAmber, RoundedCornerShape(16.dp)),
        shape = shape,
        colors = colors
    ) {
        recallDrawerContent(uiState, onToggleRecallDrawer, onRecallTicket)
    }
}

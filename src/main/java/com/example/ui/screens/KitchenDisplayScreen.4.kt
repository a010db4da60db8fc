package com.example.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.KitchenTicket
import com.example.ui.PosUiState
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSlate
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posTitleMd

// The recall drawer and 86-control callbacks, and the 86 control card with its header,
// note and item list.
// Members used here but declared elsewhere in this file:
//   private fun setShow86Modal(show86Modal: MutableState<Boolean>, value: Boolean)
//   private fun openShow86Modal(show86Modal: MutableState<Boolean>): Unit
//   private fun populate86ItemList(uiState: PosUiState, onToggle86Item: (String) -> Unit, lazyListScope: LazyListScope): Unit
//   kitchenDisplayScreenIconButtonContent(), the content of the header's icon button

// Closes the recall drawer.
internal fun closeRecallDrawer(onToggleRecallDrawer: (Boolean) -> Unit) {
    // Always passes false, so this only closes the drawer and never opens it.
    onToggleRecallDrawer(false)
}

// Recalls the given ticket by its number.
internal fun recallTicket(onRecallTicket: (String) -> Unit, ticket: KitchenTicket) {
    // Only the ticket number is passed on, not the ticket.
    onRecallTicket(ticket.ticketNumber)
}

// Hides the 86 control modal.
internal fun closeShow86Modal(show86Modal: MutableState<Boolean>) {
    setShow86Modal(show86Modal, false)
}

@Composable
fun show86ControlCard(
    uiState: PosUiState,
    onToggle86Item: (String) -> Unit,
    show86Modal: MutableState<Boolean>
) {
    // Border and card use the same 16dp rounded shape so the outline follows the card's corners.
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
            // SpaceBetween pins the title group to the start and the icon button to the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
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
                // The header button only sets the modal flag to open; availability itself changes
                // only through onToggle86Item.
                IconButton(onClick = { openShow86Modal(show86Modal) }) {
                    kitchenDisplayScreenIconButtonContent()
                }
            }

            Text(
                text = "Tap any item to immediately toggle availability across POS, Handheld & Storefront within 1000ms.",
                color = colorMutedMid,
                style = posBodyMd
            )

            // The fixed 300dp height keeps the list scrolling inside the card instead of growing
            // with the item count, and gives the lazy list a bounded height inside the Column.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The list scope is handed on so the helper can add the item rows; each row
                // reports taps through onToggle86Item.
                populate86ItemList(uiState, onToggle86Item, this)
            }
        }
    }
}

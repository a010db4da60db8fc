package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.KitchenTicket
import com.example.ui.PosUiState
import com.example.ui.theme.ColorPureBlack
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorOnyx
import com.example.ui.theme.posBodyLgPromoted
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleMd

// The recall drawer's card content: a title row with a close button, then either a notice
// or the list of recently bumped tickets, each of which can be restored.
@Composable
fun ColumnScope.recallDrawerContent(
    uiState: PosUiState,
    onToggleRecallDrawer: (Boolean) -> Unit,
    onRecallTicket: (KitchenTicket) -> Unit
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
            // This code does no time filtering; it lists whatever recallableTickets holds.
            Text(
                text = "Recall Bumped Tickets (Last 60 Min)",
                color = colorIvory,
                style = posTitleMd,
                fontWeight = FontWeight.Bold
            )
            // Visibility belongs to the caller; this only asks it to close.
            IconButton(
                onClick = { onToggleRecallDrawer(false) },
                content = { Icon(Icons.Default.Close, contentDescription = "Close Recall", tint = colorIvory) }
            )
        }

        if (uiState.recallableTickets.isEmpty()) {
            Text(text = "No recently bumped tickets to restore.", color = colorMutedMid, style = posBodyMd)
        } else {
            // A plain loop composes every ticket at once, with rows matched by position rather
            // than by ticket.
            for (ticket in uiState.recallableTickets) {
                // clip comes before background so the onyx fill follows the rounded corners, and
                // padding comes after so the spacing sits inside the fill.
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
                        Text(text = "Ticket #${ticket.ticketNumber} · ${ticket.tableLabel}", color = colorIvory, style = posBodyLgPromoted)
                        // The count is raw items.size, so one item reads "1 Items"; "Bumped
                        // recently" is fixed text, not a computed time.
                        Text(text = "${ticket.items.size} Items · Bumped recently", color = colorMutedMid, style = posLabelSm)
                    }
                    // The tap target is the Surface itself, which has no padding, so only the area
                    // of the RESTORE label responds; the restored ticket leaves this list only
                    // when the caller updates uiState.
                    Surface(
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                        color = colorAmber,
                        modifier = Modifier.clickable { onRecallTicket(ticket) },
                        content = { Text("RESTORE", color = ColorPureBlack, style = posLabelSm, fontWeight = FontWeight.ExtraBold) }
                    )
                }
            }
        }
    }
}

/*
 * Shows terminal and edge status for diagnosis and offers the maintenance actions. The status card
 * reads the tunnel state, WAN link, ping result, venue and terminal ids, LAN pairing code, queue
 * depth and offline-payment risk from PosUiState. The buttons come from a label-to-callback list
 * laid out two per row. Below them come the shared telemetry card, then the peer list, the
 * outbound queue and the audit log, each headed by its count. Nothing is computed or stored here;
 * every action is a callback, and any result appears only through later state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.Screen
import com.example.ui.PosUiState
import com.example.ui.components.DineviqueTopBar
import com.example.ui.components.PosBottomNav
import com.example.ui.components.ToastNotificationBanner
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSlate
import com.example.ui.theme.colorSuccess
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleMd
import com.example.ui.theme.surface

/**
 * Edge diagnostics: link, queue, LAN and offline-payment status, the maintenance actions and the
 * audit chain. Status and actions share the first list item, so they are always composed together.
 */
@Composable
fun HardwareDiagnosticScreen(
    state: PosUiState,
    onSimulateToggleLink: () -> Unit,
    onRetryDrain: () -> Unit,
    onTestWanPing: () -> Unit,
    onExportDiagnosticLog: () -> Unit,
    onRefreshCloudBootstrap: () -> Unit,
    onRotateLanPairingCode: () -> Unit,
    onUnpairTerminal: () -> Unit,
    onBack: () -> Unit,
    onNavigateTo: (Screen) -> Unit,
    onDismissNotification: () -> Unit
) {
    // The list order sets the layout. chunked(2) below pairs Toggle/Ping, Retry/Export,
    // Refresh/Rotate and Unpair/Back. Inserting one entry shifts every later pair, and an odd
    // count leaves the last button alone in its row.
    val actions = listOf(
        "Toggle WAN Link" to onSimulateToggleLink,
        "WAN Ping" to onTestWanPing,
        "Retry Drain" to onRetryDrain,
        "Export Log" to onExportDiagnosticLog,
        "Refresh Cloud Bootstrap" to onRefreshCloudBootstrap,
        "Rotate LAN Code" to onRotateLanPairingCode,
        "Unpair Terminal" to onUnpairTerminal,
        "Back" to onBack
    )
    // The bottom navigation marks HARDWARE_DIAGNOSTIC as the active screen. The subtitle drops any
    // blank venue, location or terminal name before joining them.
    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Hardware & Edge Diagnostics",
                subtitle = listOf(state.venueName, state.locationName, state.terminalName).filter { it.isNotBlank() }.joinToString(" · "),
                onLockClick = { onNavigateTo(Screen.PIN_LOCK) }
            )
        },
        bottomBar = { PosBottomNav(activeScreen = Screen.HARDWARE_DIAGNOSTIC, onNavigate = onNavigateTo) },
        containerColor = surface
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The banner is the first item, above the status card.
            item { ToastNotificationBanner(message = state.notificationMessage, onDismiss = onDismissNotification) }
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite)
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // This shows the tunnel state's enum name as it is, in upper case.
                        Text("Tunnel: ${state.tunnelConnectionState.name}", style = posTitleMd, color = colorInk)
                        Text(
                            if (state.isWanOnline) "WAN ONLINE" else "WAN OFFLINE",
                            style = posBodyMd,
                            fontWeight = FontWeight.Bold,
                            color = if (state.isWanOnline) colorSuccess else colorAlert
                        )
                        // The ping line appears only when pingStatusText is non-null.
                        state.pingStatusText?.let { Text(it, style = posBodyMd, color = colorInk) }
                        // A blank venue or location shows as "—" instead of leaving an empty gap.
                        Text("Venue: ${state.venueName.ifBlank { "—" }} · Location: ${state.locationName.ifBlank { "—" }}", style = posBodyMd, color = colorInk)
                        // A blank terminal id shows as "unpaired"; the terminal name is printed as
                        // it is.
                        Text("Terminal: ${state.terminalName} (${state.terminalId.ifBlank { "unpaired" }})", style = posBodyMd, color = colorInk)
                        Text("LAN Pairing Code: ${state.lanPairingCode}", style = posBodyMd, color = colorInk)
                        // The draining suffix is added only while isDraining is true. Otherwise an
                        // empty string is appended.
                        Text(
                            "Queued events: ${state.queueEvents.size}" + if (state.isDraining) " · Draining…" else "",
                            style = posBodyMd,
                            color = colorInk
                        )
                        // The offline risk amounts are in cents and use the configured currency,
                        // as on the checkout screen.
                        Text(
                            "Offline payments: ${state.offlinePaymentQueueCount} · Risk: ${formatPosCents(state.offlineAccumulatedRiskCents, state.configuredCurrencyCode)} of ${formatPosCents(state.offlineRiskLimitCents, state.configuredCurrencyCode)}",
                            style = posBodyMd,
                            color = colorInk
                        )
                    }
                }
                // Two action buttons per row; each button's text is its label.
                Column(modifier = Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each row's buttons have weight(1f), so two buttons split the width evenly,
                    // and a button alone in a row takes the full width.
                    actions.chunked(2).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            row.forEach { (label, action) ->
                                OutlinedButton(onClick = action, modifier = Modifier.weight(1f)) { Text(label, color = colorSlate) }
                            }
                        }
                    }
                }
            }
            // The shared card lambda is passed as the item content, so this card uses nothing from
            // this screen's state.
            item(content = telemetryCardItem)
            item { Text("Connected Peers (${state.connectedPeers.size})", style = posTitleMd, color = colorInk) }
            // The peer rows have no key, so they are tracked by position. Offline peers are drawn
            // in the muted colour.
            items(state.connectedPeers) { peer ->
                Text(
                    "${peer.name} · ${peer.deviceType} · ${peer.ipAddress} · ${if (peer.isOnline) "Online" else "Offline"}",
                    style = posBodyMd,
                    color = if (peer.isOnline) colorInk else colorMutedMid
                )
            }
            // The queue count appears both here and in the status card; both read
            // queueEvents.size.
            item { Text("Outbound Queue (${state.queueEvents.size})", style = posTitleMd, color = colorInk) }
            items(state.queueEvents) { event ->
                Column {
                    // This reads like "#7 EVENT_NAME · Table T3 · " followed by the status badge,
                    // with the type shown as its enum name.
                    Text("#${event.seq} ${event.eventType.name} · Table ${event.tableId} · ${event.statusBadge}", style = posBodyMd, color = colorInk)
                    Text("${event.details} · ${event.timeFormatted} · attempts ${event.attempts}", style = posLabelSm, color = colorMutedMid)
                }
            }
            // Each audit entry is drawn by AuditLogEntryContent inside its own white card, in list
            // order.
            item { Text("Audit Log (${state.auditLogs.size})", style = posTitleMd, color = colorInk) }
            items(state.auditLogs) { log ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite)
                ) { AuditLogEntryContent(log) }
            }
        }
    }
}

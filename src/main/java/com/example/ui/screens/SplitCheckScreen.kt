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
import com.example.model.SplitMode
import com.example.ui.PosUiState
import com.example.ui.components.DineviqueTopBar
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSuccess
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.posAmountSm
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posBodySm
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleMd
import com.example.ui.theme.surface

/** Splits the active check into parties and tenders them one by one (party id = partyIndex). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SplitCheckScreen(
    state: PosUiState,
    onSelectSplitMode: (SplitMode) -> Unit,
    onSetSplitWays: (Int) -> Unit,
    onTenderSplit: () -> Unit,
    onTenderSplitParty: (Int) -> Unit,
    onToggleLink: () -> Unit,
    onBack: () -> Unit,
    onNavigateTo: (Screen) -> Unit
) {
    val currency = state.configuredCurrencyCode
    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Split Check",
                subtitle = "Table ${state.activeTable?.id ?: state.activeTableId} · Total ${formatPosMoney(state.totalDue, currency)}",
                onLockClick = { onNavigateTo(Screen.PIN_LOCK) }
            )
        },
        containerColor = surface
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("SPLIT MODE", style = posLabelSm, color = colorMutedMid)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        SplitMode.entries.forEach { mode ->
                            FilterChip(selected = mode == state.selectedSplitMode, onClick = { onSelectSplitMode(mode) }, label = { Text(mode.label) })
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = { onSetSplitWays((state.splitWaysCount - 1).coerceAtLeast(2)) }) { Text("-") }
                        Text("${state.splitWaysCount} ways", style = posBodyMd, color = colorInk)
                        OutlinedButton(onClick = { onSetSplitWays(state.splitWaysCount + 1) }) { Text("+") }
                    }
                    TextButton(onClick = onToggleLink) {
                        Text(if (state.isWanOnline) "WAN Online" else "WAN Offline", color = if (state.isWanOnline) colorSuccess else colorAlert)
                    }
                }
            }
            if (state.splitParties.isEmpty()) {
                item { Text("No split parties yet.", style = posBodySm, color = colorMutedMid) }
            }
            items(state.splitParties, key = { it.partyIndex }) { party ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = colorSurfaceWhite),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(party.name, style = posTitleMd, color = colorInk)
                            Text(
                                "Subtotal ${formatPosMoney(party.subtotal, currency)} · Tax ${formatPosMoney(party.tax, currency)}",
                                style = posBodySm,
                                color = colorMutedMid
                            )
                            Text(formatPosMoney(party.total, currency), style = posAmountSm, color = colorInk)
                            Text(
                                if (party.isTendered) "Tendered" + (party.tenderMethod?.let { " · ${it.title}" } ?: "") else "Open",
                                style = posBodySm,
                                color = if (party.isTendered) colorSuccess else colorAlert
                            )
                        }
                        if (!party.isTendered) {
                            Button(onClick = { onTenderSplitParty(party.partyIndex) }) { Text("Tender") }
                        }
                    }
                }
            }
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = onTenderSplit) { Text("Tender at Checkout") }
                    TextButton(onClick = onBack) { Text("Back") }
                }
            }
        }
    }
}

package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.example.model.Screen
import com.example.ui.PosUiState
import com.example.ui.components.DineviqueTopBar
import com.example.ui.components.PosBottomNav
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSlate
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.surface

/**
 * Shows the last receipt sent to the printer. The finish button stays in the bottom bar, so it is
 * reachable however long the receipt is.
 */
@Composable
fun ReceiptSpoolerScreen(
    state: PosUiState,
    onFinishAndClear: () -> Unit,
    onNavigateTo: (Screen) -> Unit
) {
    val printOutput = state.recentHardwarePrintOutput
    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Receipt Spooler",
                subtitle = "Table ${state.activeTableId} · ${state.terminalName}",
                onLockClick = { onNavigateTo(Screen.PIN_LOCK) }
            )
        },
        bottomBar = {
            Column {
                Button(
                    onClick = onFinishAndClear,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = colorSlate, contentColor = colorIvory)
                ) { Text("Finish & Clear Table") }
                PosBottomNav(activeScreen = Screen.RECEIPT_SPOOLER, onNavigate = onNavigateTo)
            }
        },
        containerColor = surface
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The confirmation card is fixed text, so it shows only once something was printed.
            if (printOutput != null) item(content = confirmationCardItem)
            item {
                Text(
                    text = printOutput ?: "No receipt has been printed yet.",
                    style = posBodyMd,
                    fontFamily = FontFamily.Monospace,
                    color = if (printOutput != null) colorInk else colorMutedMid,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(colorSurfaceWhite)
                        .padding(16.dp)
                        .testTag("receipt_print_output")
                )
            }
        }
    }
}

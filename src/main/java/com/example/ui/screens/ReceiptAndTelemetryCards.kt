/*
 * Builds two fixed cards for a lazy list: a receipt-print confirmation card and a printer
 * telemetry card. Each `...CardItem` lambda has a `LazyItemScope` receiver, so it can be passed
 * directly as a lazy item body. Each one wraps a `Card` around a matching content lambda, which
 * the `Card` runs in its `ColumnScope`. Every text and figure is a literal and nothing reads
 * state, so each recomposition draws the same output. `TelemetryTile` draws one label and value
 * pair, and the telemetry content places these tiles two per row.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSuccess
import com.example.ui.theme.colorSurfaceWhite
import com.example.ui.theme.posBodyLgPromoted
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleMd
import com.example.ui.theme.surfaceContainerLow

/**
 * The `ColumnScope` receiver lets this lambda be handed straight to `Card`'s content parameter.
 * Inside it, a further `Column` adds 16dp padding and 12dp spacing between the header row and the
 * tile grid.
 */
internal val telemetryCardContent: @Composable (ColumnScope.() -> Unit) =
    { 
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // `SpaceBetween` places the icon and title group at the start edge and pushes the
            // status badge to the end edge.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(imageVector = Icons.Default.Print, contentDescription = "Printer", tint = colorAmber, modifier = Modifier.size(20.dp))
                    Text(modifier = Modifier, color = colorInk, text = "Hardware Telemetry & Fiscal Audit", style = posBodyLgPromoted)
                }
                // Clipping before `background` makes the fill follow the 6dp rounded corners.
                // Placing `padding` after `background` keeps the 8dp by 2dp padding inside the
                // coloured pill.
                Box(modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(colorSurfaceWhite).padding(horizontal = 8.dp, vertical = 2.dp), contentAlignment = Alignment.TopStart) {
                    // The badge text is a literal. It does not depend on the latency figure shown
                    // in the tiles below.
                    Text(fontWeight = FontWeight.SemiBold, modifier = Modifier, color = colorSuccess, text = "Within Budget", style = posLabelSm)
                }
            }
            // Three rows of two tiles each. The 8dp vertical spacing between rows matches the 8dp
            // horizontal gap inside each row.
            Column(modifier = Modifier, horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // `weight` can only be called in `RowScope`, which is why each caller passes
                    // it in. Both tiles have weight 1, so they share the width left after the 8dp
                    // gap equally: a 300dp row gives each tile 146dp.
                    TelemetryTile(modifier = Modifier.weight(1f), label = "Target Hardware", value = "Counter Thermal 01 (USB)")
                    TelemetryTile(modifier = Modifier.weight(1f), label = "Active Spooler", value = "Counter Thermal 01")
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    TelemetryTile(modifier = Modifier.weight(1f), label = "Execution Latency", value = "112 ms / 150 ms cap")
                    TelemetryTile(modifier = Modifier.weight(1f), label = "Payload Density", value = "1,420 bytes")
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    TelemetryTile(modifier = Modifier.weight(1f), label = "Drawer Relay Kick", value = "Kicked successfully (84 ms)")
                    TelemetryTile(modifier = Modifier.weight(1f), label = "Audit Sequence", value = "AUTH-8921-X99 · Local Edge")
                }
            }
        }
    }

/**
 * No size modifier is set, so the icon takes `Icon`'s default size, tinted `colorInk`.
 */
internal val closeIconContent: @Composable (() -> Unit) =
    { 
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = colorInk)
    }

internal val confirmationCardContent: @Composable (ColumnScope.() -> Unit) =
    { 
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            // The 28dp icon is centred in a 48dp box, leaving 10dp on each side. `copy(0.15f)`
            // sets the alpha of `colorSuccess`, giving a faint tint behind the icon.
            Box(modifier = Modifier.size(48.dp).clip(RoundedCornerShape(10.dp)).background(colorSuccess.copy(0.15f)), contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Default.CheckCircle, contentDescription = "Success", tint = colorSuccess, modifier = Modifier.size(28.dp))
            }
            // Unweighted children are measured first, so the icon box and the badge keep their
            // natural size. This column then fills whatever width is left after the two 14dp gaps.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                Text(fontWeight = FontWeight.Bold, letterSpacing = 1.sp, modifier = Modifier, color = colorMutedMid, text = "SPOOLER CONFIRMATION", style = posLabelSm)
                Text(fontWeight = FontWeight.Bold, modifier = Modifier, color = colorInk, text = "Receipt printed on Counter Printer 01", style = posTitleMd)
                Text(modifier = Modifier.padding(top = 2.dp), color = colorMutedMid, text = "Physical slip cut complete. Cash drawer pulsed successfully.", style = posBodyMd)
            }
            // The pill uses `colorSuccess` at 12% alpha behind full-strength `colorSuccess` text,
            // the same scheme as the icon box at 15%.
            Box(modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(colorSuccess.copy(0.12f)).padding(horizontal = 8.dp, vertical = 4.dp), contentAlignment = Alignment.TopStart) {
                Text(fontWeight = FontWeight.Bold, modifier = Modifier, color = colorSuccess, text = "200 OK", style = posLabelSm)
            }
        }
    }

/**
 * White container with 1dp elevation. The `Card` invokes `confirmationCardContent` in its
 * `ColumnScope`.
 */
internal val confirmationCardItem: @Composable (LazyItemScope.() -> Unit) =
    { 
        Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(colorSurfaceWhite), elevation = CardDefaults.cardElevation(1.dp), modifier = Modifier.fillMaxWidth(), content = confirmationCardContent)
    }

/**
 * No elevation argument is given, so `Card`'s default applies. The `surfaceContainerLow`
 * background sets off the white tiles drawn inside it.
 */
internal val telemetryCardItem: @Composable (LazyItemScope.() -> Unit) =
    { 
        Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(surfaceContainerLow), modifier = Modifier.fillMaxWidth(), content = telemetryCardContent)
    }

// One labelled figure of the telemetry card; the caller passes the weight through modifier.
@Composable
private fun TelemetryTile(modifier: Modifier, label: String, value: String) {
    // The caller's modifier, carrying the row weight, comes first in the chain. The chain then
    // clips to 8dp corners, fills white, and pads the content by 8dp.
    Column(modifier = modifier.clip(RoundedCornerShape(8.dp)).background(colorSurfaceWhite).padding(8.dp)) {
        Text(text = label, style = posLabelSm, color = colorMutedMid)
        Text(text = value, style = posBodyMd, fontWeight = FontWeight.SemiBold, color = colorInk)
    }
}

/*
 * Renders one menu item as a full-width row, with the name, an optional 86ED badge and a muted
 * station and description line on the left, and the bold price on the right. The class is itself a
 * composable function value, so an instance can be passed wherever a composable lambda is
 * expected, and Compose runs invoke. When item.is86ed is true, the name and price switch to the
 * muted color and the badge appears.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.model.MenuItem
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.posAmountSm
import com.example.ui.theme.posBodyLgPromoted
import com.example.ui.theme.posLabelSm

internal class MenuItemRow(
    private val item: MenuItem
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // SpaceBetween pushes the text column to the start and the price to the end, and vertical
        // centering lines the price up against the middle of the two-line column.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = item.name,
                        color = if (item.is86ed) colorMutedMid else colorInk,
                        style = posBodyLgPromoted,
                    )

                    // The badge is added only for 86'd items, so otherwise the inner Row holds
                    // just the name and spacedBy adds no gap.
                    if (item.is86ed) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(colorAlert)
                                .padding(horizontal = 4.dp, vertical = 2.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The explicit fontSize replaces the size from posLabelSm while its
                            // other style attributes still apply.
                            Text(
                                text = "86ED",
                                color = colorIvory,
                                style = posLabelSm,
                                fontSize = 9.sp,
                            )
                        }
                    }
                }

                // The station label and description are joined by a middle dot, so a label "Grill"
                // and description "8 oz" show as "Grill · 8 oz".
                Text(
                    text = "${item.prepStation.label} · ${item.description}",
                    color = colorMutedMid,
                    style = posLabelSm,
                )
            }

            // The first dollar sign is literal, and %.2f rounds to two decimals, so a price of
            // 12.5 renders as $12.50. The decimal separator follows the default locale.
            Text(
                text = "$${String.format("%.2f", item.price)}",
                color = if (item.is86ed) colorMutedMid else colorInk,
                style = posAmountSm,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

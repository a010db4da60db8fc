/*
 * Renders one LocalAuditLog record as a card body in three stacked parts. A header row shows the
 * audit id in a dark pill and the action name at the start, with the formatted time at the end.
 * Below it, one line names the actor and the entity, and a tinted inset block shows the previous
 * and entry hash strings in monospace. The composable only reads fields of the given log and holds
 * no state of its own.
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.LocalAuditLog
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSlate
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.surfaceContainerLow

@Composable
internal fun AuditLogEntryContent(log: LocalAuditLog) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // SpaceBetween places the id-and-action group at the start edge and the timestamp at the
        // end edge, leaving any spare width between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Clip comes before background so the slate fill takes the 4.dp rounded corners,
                // and padding after background puts the 6 by 2 dp gap inside the coloured pill.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(colorSlate)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = log.auditId,
                        style = posLabelSm,
                        color = colorIvory,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
                Text(
                    text = log.action,
                    style = posBodyMd,
                    fontWeight = FontWeight.Bold,
                    color = colorInk
                )
            }
            Text(
                text = log.timeFormatted,
                style = posLabelSm,
                color = colorMutedMid
            )
        }

        Text(
            text = "Actor: ${log.actorStaffName} · Entity: ${log.entityUuid}",
            style = posBodyMd,
            color = colorInk
        )

        // The same clip-then-background order gives the hash block a rounded tinted inset, and the
        // 2.dp spacing keeps the two hash lines close together.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(surfaceContainerLow)
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // The 10.sp fontSize overrides only the size from posLabelSm, so its other style
            // values still apply. The entry hash below is bold and slate so it stands apart from
            // this muted previous hash.
            Text(
                text = "Prev: ${log.previousHash}",
                style = posLabelSm,
                color = colorMutedMid,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
            Text(
                text = "Hash: ${log.entryHash}",
                style = posLabelSm,
                color = colorSlate,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

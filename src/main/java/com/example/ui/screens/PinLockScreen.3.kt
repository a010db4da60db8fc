package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.StaffUser
import com.example.ui.PosUiState
import com.example.ui.theme.colorAmber
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorIvory
import com.example.ui.theme.colorLinen
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorSlate
import com.example.ui.theme.posBodyLgPromoted
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.posTitleMd

// Body of the card that holds the staff selection header and the selectable list of staff members.
@Composable
private fun ColumnScope.PinLockCardContent(
    onOpenProfileDrawer: (Unit) -> Unit,
    uiState: PosUiState,
    onSelectStaff: (StaffUser) -> Unit,
) {
    Column(modifier = Modifier.padding(18.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Select Staff Member (RBAC)", style = posTitleMd, color = colorInk)
            // The callback takes Unit, so the click passes Unit explicitly.
            IconButton(onClick = {
                onOpenProfileDrawer(Unit)
            }, modifier = Modifier.size(32.dp)) {
                Icon(imageVector = Icons.Default.AccountCircle, contentDescription = "Open side profile drawer", tint = colorSlate, modifier = Modifier.size(24.dp))
            }
        }
        // Height is capped at 380 dp and scrolls inside the card, so a long staff list cannot push
        // the card past that height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 380.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Every member is composed at once, with no lazy list.
            uiState.staffMembers.forEach { staff ->
                val isSelected = staff.id == uiState.currentStaff.id
                // Clip comes before background so the tint follows the rounded corners, and
                // clickable comes before padding so the whole row, padding included, takes the
                // tap.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (isSelected) colorAmber.copy(alpha = 0.2f) else colorLinen.copy(alpha = 0.4f))
                        .clickable {
                            onSelectStaff(staff)
                        }
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(staff.name + " (" + staff.badgeNumber + ")", style = posBodyLgPromoted, color = colorInk)
                            Box(modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(colorSlate).padding(horizontal = 6.dp, vertical = 2.dp), contentAlignment = Alignment.TopStart) {
                                Text(staff.role.title, style = posLabelSm, fontSize = 10.sp, color = colorIvory)
                            }
                        }
                        // A PIN counts as enrolled only when the hash is non-blank and either a
                        // salt is stored or the hash starts with the "pbkdf2_sha256$" prefix, so a
                        // prefixed hash with a blank salt still shows as enrolled.
                        Text(
                            "Shift: " + staff.shift + " · " + (if (staff.pinHash.isNotBlank() && (staff.pinSalt.isNotBlank() || staff.pinHash.startsWith("pbkdf2_sha256\$"))) "PIN Enrolled" else "PIN Not Enrolled"),
                            style = posLabelSm,
                            color = colorMutedMid,
                        )
                    }
                    // The check mark shows on each row whose id equals the current staff id.
                    if (isSelected) {
                        Icon(imageVector = Icons.Default.Check, contentDescription = "Selected", tint = colorAmber, modifier = Modifier.size(20.dp))
                    }
                }
            }
        }
    }
}

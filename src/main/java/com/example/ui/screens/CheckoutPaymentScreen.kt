/*
 * Renders the checkout step for the active table: each order line with its price, the subtotal,
 * tax and total, any change due, split-mode and payment-method chips, link status with offline
 * limits, and the sale buttons. The screen holds no state of its own. Every figure is read from
 * PosUiState, and every tap only calls a callback, so a selection shows only once the caller
 * passes back updated state. Money is formatted through the two helpers at the top. One takes a
 * Double amount and rounds it to cents, the other takes cents directly; both then hand off to
 * MoneyMath.formatCurrency.
 */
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
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.PaymentMethod
import com.example.model.Screen
import com.example.model.SplitMode
import com.example.ui.PosUiState
import com.example.ui.components.DineviqueTopBar
import com.example.ui.components.ToastNotificationBanner
import com.peltero.contract.MoneyMath
import com.example.ui.theme.colorAlert
import com.example.ui.theme.colorInk
import com.example.ui.theme.colorMutedMid
import com.example.ui.theme.colorPendingOchre
import com.example.ui.theme.colorSuccess
import com.example.ui.theme.posAmount
import com.example.ui.theme.posAmountSm
import com.example.ui.theme.posBodyMd
import com.example.ui.theme.posLabelSm
import com.example.ui.theme.surface

/** The currency code plus two decimals, e.g. "USD 21.65"; always a dot as decimal separator. */
internal fun formatPosMoney(amount: Double, currencyCode: String): String =
    MoneyMath.formatCurrency(Math.round(amount * 100.0), currencyCode)

/**
 * Passes cents through with no rounding, for state fields already kept as whole cents, such as
 * change due and the offline limits. formatPosMoney differs only in first scaling a Double by 100
 * and rounding with Math.round. For example, 0.125 becomes 12.5 and rounds to 13 cents.
 */
internal fun formatPosCents(cents: Long, currencyCode: String): String = MoneyMath.formatCurrency(cents, currencyCode)

/** Settles the active table: lines, totals, split mode, payment method and offline limits. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CheckoutPaymentScreen(
    state: PosUiState,
    onSelectSplitMode: (SplitMode) -> Unit,
    onSelectPaymentMethod: (PaymentMethod) -> Unit,
    onCompleteSale: () -> Unit,
    onToggleLink: () -> Unit,
    onBack: () -> Unit,
    onNavigateTo: (Screen) -> Unit,
    onDismissNotification: () -> Unit
) {
    // The same configured currency code formats every amount on this screen, including the limits
    // held in cents.
    val currency = state.configuredCurrencyCode
    // The table's own id is preferred; the stored activeTableId is the fallback only when
    // activeTable is null.
    val tableLabel = state.activeTable?.id ?: state.activeTableId
    Scaffold(
        topBar = {
            DineviqueTopBar(
                title = "Checkout",
                subtitle = "Table $tableLabel · ${state.currentStaff.name}",
                onLockClick = { onNavigateTo(Screen.PIN_LOCK) }
            )
        },
        containerColor = surface
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The banner is always the first list item, so it stays above the order lines.
            item { ToastNotificationBanner(message = state.notificationMessage, onDismiss = onDismissNotification) }
            // The placeholder shows only for an empty check. The totals, chips and buttons below
            // still render.
            if (state.activeOrderLines.isEmpty()) {
                item { Text("No items on this check.", style = posBodyMd, color = colorMutedMid) }
            }
            // Keys are the line ids, so they must be unique within activeOrderLines, because
            // LazyColumn rejects duplicate keys. The label reads like "2x Soup (no salt)". The
            // amount is price times quantity, rounded once after multiplying: 4.5 × 3 = 13.5,
            // which becomes 1350 cents.
            items(state.activeOrderLines, key = { it.id }) { line ->
                CheckoutAmountRow(
                    label = "${line.quantity}x ${line.item.name}" + (line.modifier?.let { " ($it)" } ?: ""),
                    amount = formatPosMoney(line.item.price * line.quantity, currency)
                )
            }
            // Subtotal, tax and total are shown as state supplies them. Nothing here adds up the
            // line amounts above.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    CheckoutAmountRow("Subtotal", formatPosMoney(state.subtotal, currency))
                    CheckoutAmountRow("Tax (${state.configuredTaxRatePercent}%)", formatPosMoney(state.taxAmount, currency))
                    Text("Total ${formatPosMoney(state.totalDue, currency)}", style = posAmount, color = colorInk)
                    // Change due appears only when it is above zero; zero or a negative value
                    // hides the line.
                    if (state.changeDueCents > 0) {
                        Text("Change Due: ${formatPosCents(state.changeDueCents, currency)}", style = posAmountSm, color = colorSuccess)
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("SPLIT MODE", style = posLabelSm, color = colorMutedMid)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per SplitMode entry. The selected chip is the one equal to
                        // state.selectedSplitMode.
                        SplitMode.entries.forEach { mode ->
                            FilterChip(selected = mode == state.selectedSplitMode, onClick = { onSelectSplitMode(mode) }, label = { Text(mode.label) })
                        }
                    }
                    Text("PAYMENT METHOD", style = posLabelSm, color = colorMutedMid)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per PaymentMethod entry. Tapping only reports the method; the
                        // highlight moves once state changes.
                        PaymentMethod.entries.forEach { method ->
                            FilterChip(selected = method == state.selectedPaymentMethod, onClick = { onSelectPaymentMethod(method) }, label = { Text(method.title) })
                        }
                    }
                    Text(state.selectedPaymentMethod.subtitle, style = posBodyMd, color = colorMutedMid)
                    // Only the COMP method shows this line. Its text and colour both follow
                    // compAuthorizedByManager.
                    if (state.selectedPaymentMethod == PaymentMethod.COMP) {
                        Text(
                            if (state.compAuthorizedByManager) "Comp authorized by manager" else "Comp needs manager authorization",
                            style = posBodyMd,
                            color = if (state.compAuthorizedByManager) colorSuccess else colorAlert
                        )
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The button label shows the current link state, and tapping it calls
                    // onToggleLink.
                    TextButton(onClick = onToggleLink) {
                        Text(if (state.isWanOnline) "WAN Online" else "WAN Offline", color = if (state.isWanOnline) colorSuccess else colorAlert)
                    }
                    // The offline risk totals and the single-transaction limit are shown only
                    // while the WAN is offline.
                    if (!state.isWanOnline) {
                        Text(
                            "Offline risk: ${formatPosCents(state.offlineAccumulatedRiskCents, currency)} of ${formatPosCents(state.offlineRiskLimitCents, currency)}",
                            style = posBodyMd,
                            color = colorPendingOchre
                        )
                        Text("Single transaction limit: ${formatPosCents(state.singleTransactionLimitCents, currency)}", style = posBodyMd, color = colorPendingOchre)
                    }
                }
            }
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The screen calls onCompleteSale on every tap. It checks no comp
                    // authorization or offline limit itself.
                    Button(onClick = onCompleteSale) { Text("Complete Sale") }
                    // This opens the split-check screen, which is separate from choosing a split
                    // mode with the chips above.
                    OutlinedButton(onClick = { onNavigateTo(Screen.SPLIT_CHECK) }) { Text("Split Check") }
                    TextButton(onClick = onBack) { Text("Back") }
                }
            }
        }
    }
}

@Composable
private fun CheckoutAmountRow(label: String, amount: String) {
    // The label has weight(1f), so it takes whatever width is left and wraps when long. The amount
    // keeps its natural width at the right edge.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = posBodyMd, color = colorInk, modifier = Modifier.weight(1f))
        Text(amount, style = posAmountSm, color = colorInk)
    }
}

/*
 * Hosts the point-of-sale terminal's single activity and picks which Compose screen to show from
 * one view-model state. The activity only installs the theme and the root composable. The root
 * collects PosViewModel's uiState and clamps the requested screen through provisioning,
 * session-lock and authentication checks before rendering the matching composable. Every screen
 * gets the state plus lambdas that forward user actions to view-model methods. Navigation happens
 * when the view model changes currentScreen, which recomposes this host rather than pushing
 * anything onto a navigation stack.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.model.Screen
import com.example.ui.PosViewModel
import com.example.ui.screens.ActiveOrdersScreen
import com.example.ui.screens.CheckoutPaymentScreen
import com.example.ui.screens.CloudPairingScreen
import com.example.ui.screens.FloorPlanScreen
import com.example.ui.screens.HardwareDiagnosticScreen
import com.example.ui.screens.HandheldOrderScreen
import com.example.ui.screens.KitchenDisplayScreen
import com.example.ui.screens.ManagerOverrideScreen
import com.example.ui.screens.PinLockScreen
import com.example.ui.screens.ReceiptSpoolerScreen
import com.example.ui.screens.SplitCheckScreen
import com.example.ui.screens.TableWorkspaceScreen
import com.example.ui.theme.PelteroPosTheme

/**
 * Holds no state of its own: everything the UI shows comes from the PosViewModel obtained inside
 * the root composable.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme wraps the whole app so every screen below it shares the same colours and
        // typography.
        setContent { PelteroPosTheme { PelteroPosApp() } }
    }
}

/**
 * Root composable of the POS app: observes the UI state and shows the screen that matches it.
 */
@Composable
fun PelteroPosApp(posViewModel: PosViewModel = viewModel()) {
    // viewModel() scopes the view model to this activity, so it survives configuration changes.
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and each
    // new emission recomposes this function.
    val uiState by posViewModel.uiState.collectAsStateWithLifecycle()

    // Enforce state clamping logic at runtime in the UI Host
    val renderedScreen = when {
        // Pairing is shown only when the state both lacks provisioning and asks for CLOUD_PAIRING.
        // An unprovisioned state asking for any other screen falls through to the checks below.
        !uiState.isProvisioned && uiState.currentScreen == Screen.CLOUD_PAIRING -> {
            Screen.CLOUD_PAIRING
        }
        // A locked session overrides every requested screen except the unprovisioned pairing case.
        // For example, isProvisioned=true, isSessionLocked=true and currentScreen=CLOUD_PAIRING
        // renders MANAGER_OVERRIDE.
        uiState.isSessionLocked -> {
            Screen.MANAGER_OVERRIDE
        }
        // Unauthenticated users are forced to the PIN pad from any screen except the manager
        // override and pairing screens, which must stay reachable before login. For example,
        // isAuthenticated=false and currentScreen=WORKSPACE renders PIN_LOCK, while
        // currentScreen=CLOUD_PAIRING with isProvisioned=true reaches the else branch and stays on
        // pairing.
        !uiState.isAuthenticated && uiState.currentScreen != Screen.MANAGER_OVERRIDE && uiState.currentScreen != Screen.CLOUD_PAIRING -> {
            Screen.PIN_LOCK
        }
        else -> uiState.currentScreen
    }

    // Intercept back operations on non-login screens to act as safe navigation up the stack
    if (renderedScreen != Screen.CLOUD_PAIRING && renderedScreen != Screen.PIN_LOCK && renderedScreen != Screen.WORKSPACE) {
        // BackHandler sits inside the if, so it leaves composition on the three excluded screens.
        // There the system's default back behaviour applies instead of navigateBack.
        BackHandler {
            posViewModel.navigateBack()
        }
    }

    // Branches on the clamped screen, not uiState.currentScreen, so a screen asked for while
    // locked or logged out is never composed.
    when (renderedScreen) {
        // ---- OPENING & ONBOARDING SEQUENCES ----
        Screen.CLOUD_PAIRING -> {
            // Pairing can use a claim code or account credentials. clearPendingLocations lets the
            // screen discard the location choices that were offered before trying again.
            CloudPairingScreen(
                uiState = uiState,
                onPairWithClaimCode = { serverUrl, code, terminalName ->
                    posViewModel.claimWithCode(serverUrl, code, terminalName)
                },
                onPairWithCredentials = { serverUrl, email, password, slug, locationId, terminalName ->
                    posViewModel.claimWithCredentials(serverUrl, email, password, slug, locationId, terminalName)
                },
                onClearPendingLocations = {
                    posViewModel.clearPendingLocations()
                }
            )
        }

        // ---- SHIFT OPENING & LOCKOUT SEQUENCES ----
        Screen.PIN_LOCK -> {
            // onUnpairOrConfigure calls the same unpairTerminal as the diagnostics screen, so a
            // terminal can be unpaired from the PIN pad without logging in.
            PinLockScreen(
                uiState = uiState,
                onAddDigit = { posViewModel.addPinDigit(it) },
                onRemoveDigit = { posViewModel.removePinDigit() },
                onClear = { posViewModel.clearPin() },
                onSubmitPin = { posViewModel.submitPin() },
                onOpenProfileDrawer = { posViewModel.toggleProfileDrawer(it) },
                onSelectStaff = { posViewModel.selectStaff(it) },
                onNavigate = { posViewModel.navigateTo(it) },
                onUnpairOrConfigure = { posViewModel.unpairTerminal() }
            )
        }

        // ---- CORE OPERATION PANELS ----
        Screen.WORKSPACE -> {
            // Line edits take a line id and a signed quantity delta, not an absolute quantity.
            // onFireCheck sends the whole check, while onFireLine and onHoldLine act on a single
            // line.
            TableWorkspaceScreen(
                state = uiState,
                onSelectCategory = { posViewModel.selectCategory(it) },
                onAddItemToCheck = { item, mod -> posViewModel.addMenuItemToActiveCheck(item, mod) },
                onUpdateLineQty = { lineId, qtyDelta -> posViewModel.updateLineQuantity(lineId, qtyDelta) },
                onAssignLineSeat = { lineId, seat -> posViewModel.setItemSeatNumber(lineId, seat) },
                onFireLine = { posViewModel.fireOrderLine(it) },
                onHoldLine = { posViewModel.holdOrderLine(it) },
                onVoidLine = { posViewModel.voidOrderLine(it) },
                onHoldAll = { posViewModel.holdAllOrderLines() },
                onFireCheck = { posViewModel.sendAndFireCheck() },
                onToggle86 = { posViewModel.toggle86Item(it) },
                onToggleLink = { posViewModel.toggleWanLink() },
                onNavigateTo = { posViewModel.navigateTo(it) },
                onDismissNotification = { posViewModel.dismissNotification() }
            )
        }

        // The floor plan runs the walk-in flow as three calls in order: openWalkInModal, then
        // setWalkInPartySize, then seatWalkInParty, which seats the party.
        Screen.FLOOR_PLAN -> {
            FloorPlanScreen(
                state = uiState,
                onSwitchZone = { posViewModel.selectZone(it) },
                onSetViewMode = { posViewModel.selectViewMode(it) },
                onSelectTable = { posViewModel.selectTable(it) },
                onOpenWalkIn = { posViewModel.openWalkInModal(it) },
                onSetWalkInSize = { posViewModel.setWalkInPartySize(it) },
                onSeatParty = { posViewModel.seatWalkInParty() },
                onMarkCleaned = { posViewModel.markTableCleaned(it) },
                onToggleLink = { posViewModel.toggleWanLink() },
                onNavigateTo = { posViewModel.navigateTo(it) },
                onDismissNotification = { posViewModel.dismissNotification() }
            )
        }

        // ---- KITCHEN OPERATIONS & DISPLAY ----
        Screen.KITCHEN_EXPO, Screen.KITCHEN_DISPLAY -> {
            // KITCHEN_EXPO and KITCHEN_DISPLAY render the same composable. Any difference between
            // them has to come from the state, such as the station chosen through
            // filterKitchenStation.
            KitchenDisplayScreen(
                uiState = uiState,
                onSelectStation = { posViewModel.filterKitchenStation(it) },
                onBumpTicket = { posViewModel.bumpKitchenTicket(it) },
                onRecallTicket = { posViewModel.recallKitchenTicket(it) },
                onToggleRecallDrawer = { posViewModel.setRecallDrawerOpen(it) },
                onToggle86Item = { posViewModel.toggle86Item(it) },
                onNavigate = { posViewModel.navigateTo(it) },
                onDismissNotification = { posViewModel.dismissNotification() }
            )
        }

        // ---- MOBILE HANDHELD MODE & ACTIVE ORDERS ----
        Screen.HANDHELD_ORDER -> {
            // Handheld ordering keeps its own selected item and modifier in the view model, apart
            // from the workspace's active check, and sends them with fireHandheldOrder.
            HandheldOrderScreen(
                uiState = uiState,
                onSelectItem = { posViewModel.selectHandheldItem(it) },
                onSelectModifier = { posViewModel.selectHandheldModifier(it) },
                onFireOrder = { posViewModel.fireHandheldOrder() },
                onNavigate = { posViewModel.navigateTo(it) },
                onDismissNotification = { posViewModel.dismissNotification() }
            )
        }

        // A long press only selects the table and stays on this screen, unlike checkout, which
        // also navigates.
        Screen.ACTIVE_ORDERS -> {
            // On checkout the table must be selected before navigating, so the payment screen
            // opens on that order.
            ActiveOrdersScreen(
                state = uiState,
                onLongPressOrder = { posViewModel.selectTable(it) },
                onCheckoutOrder = { id ->
                    posViewModel.selectTable(id)
                    posViewModel.navigateTo(Screen.CHECKOUT_PAYMENT)
                },
                onNavigateTo = { posViewModel.navigateTo(it) },
                onDismissNotification = { posViewModel.dismissNotification() }
            )
        }

        // ---- PAYMENT TENDER CHECKOUT ----
        Screen.CHECKOUT_PAYMENT -> {
            // Payment reads the selected table's order from the state, so it depends on a table
            // having been selected first, as ActiveOrdersScreen does.
            CheckoutPaymentScreen(
                state = uiState,
                onSelectSplitMode = { posViewModel.selectSplitMode(it) },
                onSelectPaymentMethod = { posViewModel.selectPaymentMethod(it) },
                onCompleteSale = { posViewModel.completePayment() },
                onToggleLink = { posViewModel.toggleWanLink() },
                onBack = { posViewModel.navigateBack() },
                onNavigateTo = { posViewModel.navigateTo(it) },
                onDismissNotification = { posViewModel.dismissNotification() }
            )
        }

        // ---- RECEIPT SPOOLING ----
        Screen.RECEIPT_SPOOLER -> {
            // activeTableId is read from the state captured when this composition ran. The table
            // is marked cleaned before the jump to the floor plan, so the floor plan opens with
            // that table already updated.
            ReceiptSpoolerScreen(
                state = uiState,
                onFinishAndClear = {
                    posViewModel.markTableCleaned(uiState.activeTableId)
                    posViewModel.navigateTo(Screen.FLOOR_PLAN)
                },
                onNavigateTo = { posViewModel.navigateTo(it) }
            )
        }

        Screen.SPLIT_CHECK -> {
            // onTenderSplit only navigates: the split mode and number of ways must already be in
            // the view model, set through the other callbacks, for the payment screen to use them.
            SplitCheckScreen(
                state = uiState,
                onSelectSplitMode = { posViewModel.selectSplitMode(it) },
                onSetSplitWays = { posViewModel.setSplitWays(it) },
                onTenderSplit = {
                    posViewModel.navigateTo(Screen.CHECKOUT_PAYMENT)
                },
                onTenderSplitParty = { posViewModel.tenderSplitParty(it) },
                onToggleLink = { posViewModel.toggleWanLink() },
                onBack = { posViewModel.navigateBack() },
                onNavigateTo = { posViewModel.navigateTo(it) }
            )
        }

        Screen.MANAGER_OVERRIDE -> {
            // Submitting passes managerPinInput as it stood at the last recomposition.
            // onNavigateTo always targets PIN_LOCK, but while isSessionLocked is still true the
            // clamping above keeps rendering MANAGER_OVERRIDE.
            ManagerOverrideScreen(
                state = uiState,
                onDigitPress = { posViewModel.addManagerPinDigit(it) },
                onDeletePress = { posViewModel.deleteManagerPinDigit() },
                onClearPress = { posViewModel.clearManagerPin() },
                onSubmitPress = { posViewModel.verifyManagerPin(uiState.managerPinInput) },
                onTapBadgeScan = { posViewModel.tapManagerBadgeScan() },
                onNavigateTo = { posViewModel.navigateTo(Screen.PIN_LOCK) },
                onNavigateToSubScreen = { posViewModel.navigateTo(it) }
            )
        }

        Screen.HARDWARE_DIAGNOSTIC -> {
            // Groups terminal maintenance: WAN link toggling and ping tests, draining retries, log
            // export, cloud bootstrap refresh, LAN pairing code rotation and unpairing. After
            // unpairTerminal, the screen shown depends on how the view model updates isProvisioned
            // and currentScreen.
            HardwareDiagnosticScreen(
                state = uiState,
                onSimulateToggleLink = { posViewModel.toggleWanLink() },
                onRetryDrain = { posViewModel.retryDrain() },
                onTestWanPing = { posViewModel.testWanPing() },
                onExportDiagnosticLog = { posViewModel.exportLog() },
                onRefreshCloudBootstrap = { posViewModel.refreshCloudBootstrap() },
                onRotateLanPairingCode = { posViewModel.rotateLanPairingCode() },
                onUnpairTerminal = { posViewModel.unpairTerminal() },
                onBack = { posViewModel.navigateBack() },
                onNavigateTo = { posViewModel.navigateTo(it) },
                onDismissNotification = { posViewModel.dismissNotification() }
            )
        }
    }
}

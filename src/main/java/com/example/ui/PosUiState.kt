/*
 * Holds one immutable snapshot of everything the point-of-sale screens show: navigation, staff PIN
 * authentication, the floor plan and per-table orders, kitchen tickets, split settlement, offline
 * continuity limits, and cloud or LAN provisioning. Many defaults come from PosRepository seed
 * data, so a fresh instance starts populated with tables, menu items, tickets, queue events, peers
 * and audit logs. The getters in the class body recompute on each access from the stored fields.
 * Changing activeTableId, tableOrders or configuredTaxRatePercent therefore changes the order
 * lines and totals that are read afterwards.
 */
package com.example.ui

import com.example.data.PosRepository
import com.example.model.ConnectedPeer
import com.example.model.KitchenTicket
import com.example.model.LocalAuditLog
import com.example.model.MenuItem
import com.example.model.OrderLine
import com.example.model.PaymentMethod
import com.example.model.PrepStation
import com.example.model.QueueEvent
import com.example.model.Screen
import com.example.model.SplitMode
import com.example.model.SplitParty
import com.example.model.StaffUser
import com.example.model.TableItem
import com.example.model.TableStatus
import com.example.model.TableZone
import com.example.model.TicketStatus
import com.example.network.CloudClaimLocationOption
import com.example.network.TunnelConnectionState

/**
 * Because this is a data class, equals, hashCode, copy and toString cover only the constructor
 * properties, so the computed getters below never affect equality. If activeTableId names no table
 * in tables, activeTable is null while the order getters still read tableOrders under that key.
 */
data class PosUiState(
    // --- Navigation & Shell State ---
    val currentScreen: Screen = Screen.PIN_LOCK,
    val screenBackstack: List<Screen> = listOf(Screen.PIN_LOCK),

    // --- Staff & Security State ---
    val isAuthenticated: Boolean = false,
    val currentStaff: StaffUser = PosRepository.STAFF_MEMBERS.first(),
    val staffMembers: List<StaffUser> = PosRepository.STAFF_MEMBERS,
    val pinInput: String = "",
    val failedPinAttempts: Int = 0,
    val isSessionLocked: Boolean = false,
    val pinErrorMessage: String? = null,
    val pinSuccessMessage: String? = null,
    val isPinError: Boolean = false,

    // --- Profile & Overrides State ---
    val isProfileDrawerOpen: Boolean = false,
    val managerPinInput: String = "",
    val managerFeedback: String? = null,
    val showIrrevocableVoidModal: Boolean = false,
    val irrevocableVoidModalSessionId: String = "",
    val lockoutUntilEpochMs: Long? = null,

    // --- Floor & Tables State ---
    val tables: List<TableItem> = PosRepository.initialTables,
    val selectedZone: TableZone = TableZone.ALL,
    val activeTableId: String = "T-12",
    val tableOrders: Map<String, List<OrderLine>> = PosRepository.initialTableOrders,

    // --- Service Handheld State ---
    val menuItems: List<MenuItem> = PosRepository.MENU_ITEMS,
    val selectedCategoryIndex: Int = 1,

    // --- Kitchen Display (KDS) State ---
    val kitchenTickets: List<KitchenTicket> = PosRepository.initialKitchenTickets,
    val selectedKitchenStationFilter: PrepStation? = null,

    // --- Split Settlement & Settlement Checkout State ---
    val selectedSplitMode: SplitMode = SplitMode.FULL,
    val splitWaysCount: Int = 2,
    val splitParties: List<SplitParty> = emptyList(),
    val selectedPaymentMethod: PaymentMethod = PaymentMethod.CARD_NFC,

    // --- Edge Continuity, Lease & Local Replication State ---
    val isWanOnline: Boolean = false,
    val tunnelConnectionState: TunnelConnectionState = TunnelConnectionState.DISCONNECTED,
    val queueEvents: List<QueueEvent> = PosRepository.initialQueueEvents,
    val isDraining: Boolean = false,
    val pingStatusText: String? = null,
    val leaseCountdownSeconds: Int = 15,
    val offlineAccumulatedRiskCents: Long = 0L,
    val offlineRiskLimitCents: Long = 250000L, // $2500.00 offline exposure ceiling
    val singleTransactionLimitCents: Long = 15000L, // $150.00 offline limit
    val connectedPeers: List<ConnectedPeer> = PosRepository.initialConnectedPeers,
    val auditLogs: List<LocalAuditLog> = PosRepository.initialAuditLogs,

    // --- Host Stand & UI Configuration State ---
    val isWalkInModalOpen: Boolean = false,
    val walkInPartySize: Int = 2,
    val selectedFloorPlanViewMode: String = "Grid",
    val notificationMessage: String? = null,
    val liveTimeFormatted: String = "12:48:30",
    val inactivitySecondsRemaining: Int = 60,
    val recentHardwarePrintOutput: String? = null,

    // --- Handheld & Station Filters Panel State ---
    val handheldSelectedItem: MenuItem? = null,
    val handheldSelectedModifier: String? = null,
    val selectedKitchenStation: PrepStation = PrepStation.ALL,
    val recentlyBumpedTicket: Int? = null,
    val isRecallDrawerOpen: Boolean = false,

    // --- Cloud Tenant & Terminal Sync ---
    val isCloudTenantSynced: Boolean = false,
    val syncedTenantName: String? = null,
    val syncedTenantSlug: String? = null,
    val syncedLocationId: String? = null,

    // --- Comps, Change Tender & Currency/Tax Settings ---
    val compAuthorizedByManager: Boolean = false,
    val compReasonCode: String = "",
    val changeDueCents: Long = 0L,
    val pendingChangeConfirmation: Boolean = false,
    val configuredCurrencyCode: String = "USD",
    val configuredTaxRatePercent: Double = 8.25,
    val offlinePaymentQueueCount: Int = 0,

    // --- Cloud Tenant Claim, provisioning, & LAN Edge Ops
    val registeredClaimCode: String? = null,
    val isProvisioned: Boolean = false,
    val cloudBaseUrl: String = "https://pos-cloud.example",
    val venueName: String = "",
    val locationName: String = "",
    val terminalId: String = "",
    val terminalName: String = "Master Terminal",
    val currencyCode: String = "BDT",
    val lanPairingCode: String = "",
    val lanHostAddress: String = "",
    val pairingInProgress: Boolean = false,
    val pairingError: String? = null,
    val pendingVenueName: String = "",
    val pendingLocations: List<CloudClaimLocationOption> = emptyList()
) {
    // Computed derived properties for easy reference & screen filtering
    val visibleKitchenTickets: List<KitchenTicket>
        get() {
            // Drops bumped tickets, then keeps every station when selectedKitchenStation is ALL,
            // otherwise only matching ones. With tickets at GRILL, FRY and a bumped GRILL ticket
            // and the station set to GRILL, one ticket remains. The nullable
            // selectedKitchenStationFilter plays no part here.
            return kitchenTickets.filter { ticket ->
                ticket.status != TicketStatus.BUMPED &&
                        (selectedKitchenStation == PrepStation.ALL || ticket.prepStation == selectedKitchenStation)
            }
        }

    val recallableTickets: List<KitchenTicket>
        get() {
            // Ignores the station selection, so the recall list holds bumped tickets from every
            // station, exactly those that visibleKitchenTickets leaves out.
            return kitchenTickets.filter { it.status == TicketStatus.BUMPED }
        }

    // Returns the first table with a matching id, or null when none matches.
    val activeTable: TableItem?
        get() = tables.find { it.id == activeTableId }

    // A table with no entry in tableOrders reads as an empty order, so subtotal, tax and total all
    // come out 0.0.
    val activeOrderLines: List<OrderLine>
        get() = tableOrders[activeTableId] ?: emptyList()

    // Sums price times quantity in Double. For example, two lines of 12.50 x 2 and 4.00 x 1 give
    // 29.0.
    val subtotal: Double
        get() = activeOrderLines.sumOf { it.item.price * it.quantity }

    // Converts the percentage to a fraction before multiplying: 29.0 x (8.25 / 100) = 2.3925, with
    // no rounding applied here.
    val taxAmount: Double
        get() = subtotal * (configuredTaxRatePercent / 100.0)

    // Continuing the example, 29.0 + 2.3925 = 31.3925. Any rounding to currency units must happen
    // wherever this value is shown or charged.
    val totalDue: Double
        get() = subtotal + taxAmount

    // Counts seated, ordered and bill-requested tables as occupied, so a table with a requested
    // bill appears in both this count and billRequestedCount.
    val occupiedCount: Int
        get() = tables.count { it.status == TableStatus.SEATED || it.status == TableStatus.ORDERED || it.status == TableStatus.BILL_REQUESTED }

    // Counts only AVAILABLE tables. A table whose status is none of the four statuses named in
    // these counts is included in neither occupiedCount nor availableCount.
    val availableCount: Int
        get() = tables.count { it.status == TableStatus.AVAILABLE }

    // Always at most occupiedCount, because BILL_REQUESTED is one of the statuses occupiedCount
    // includes.
    val billRequestedCount: Int
        get() = tables.count { it.status == TableStatus.BILL_REQUESTED }
}

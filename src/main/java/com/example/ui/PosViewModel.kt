/*
 * Holds the whole point-of-sale state in one MutableStateFlow of PosUiState and changes it only by
 * copying snapshots, so every screen reads one consistent value. Pairing claims a terminal from
 * the cloud; applyBootstrap or restoreProvisioned then fill the roster, menu, tables and tickets,
 * and connectServices points the gateway client, the WAN tunnel and the LAN hub at the terminal.
 * Order entry flows through changeLines to tables, through fireLines to kitchen tickets, and
 * through tender and finishSale to stored orders, receipts and outbound events. Room writes follow
 * the state changes, and pushLanLiveData mirrors tables, menu, staff and open tickets to the LAN
 * hub.
 */
package com.example.ui

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.OfflinePaymentQueueEntity
import com.example.data.local.OutboundEventQueueEntity
import com.example.data.local.LocalCheckEntity
import com.example.data.local.LocalOrderEntity
import com.example.data.local.LocalOrderItemEntity
import com.example.data.local.PosDao
import com.example.data.local.PosDatabase
import com.example.data.local.PosEntityMapper.toDomain
import com.example.data.local.PosEntityMapper.toEntity
import com.example.data.local.PosPinCrypto
import com.example.data.local.PosSecurityStateEntity
import com.example.data.local.PosTerminalConfig
import com.example.data.local.PosTerminalConfigStore
import com.example.data.local.SpoolerReceiptEntity
import com.example.hardware.EscPosHardwareDriver
import com.example.hardware.EscPosReceiptLine
import com.example.model.ConnectedPeer
import com.example.model.EventCode
import com.example.model.KitchenTicket
import com.example.model.KitchenTicketItem
import com.example.model.LocalAuditLog
import com.example.model.MenuCategory
import com.example.model.MenuItem
import com.example.model.OrderLine
import com.example.model.PaymentMethod
import com.example.model.PrepStation
import com.example.model.QueueEvent
import com.example.model.Screen
import com.example.model.SplitMode
import com.example.model.SplitParty
import com.example.model.StaffRole
import com.example.model.StaffUser
import com.example.model.TableItem
import com.example.model.TableStatus
import com.example.model.TableZone
import com.example.model.TicketStatus
import com.example.network.CloudBootstrapPayload
import com.example.network.CloudClaimResult
import com.example.network.GatewayApiClient
import com.example.network.GatewayTunnelClient
import com.example.network.LanMenuItemSnapshot
import com.example.network.LanStaffSnapshot
import com.example.network.LanTableSnapshot
import com.example.network.LanTicketItemSnapshot
import com.example.network.LanTicketSnapshot
import com.example.network.MasterLanForegroundService
import com.example.network.TunnelConnectionState
import com.example.network.model.DownlinkOnlineOrderDto
import com.example.network.model.GatewayEventEnvelopeDto
import com.example.security.EncryptedPaymentPayload
import com.example.security.PosOfflinePaymentCrypto
import com.peltero.contract.TenderType
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State holder of the POS: every screen reads [uiState] and calls back into the methods below.
 * Room and the terminal config store keep what must survive a restart.
 */
class PosViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Internal, so code in the same module that is handed this view model can read and update it.
     * Every change goes through update with copy, which retries on a concurrent write rather than
     * overwriting it.
     */
    internal val _uiState = MutableStateFlow(PosUiState())
    val uiState: StateFlow<PosUiState> = _uiState.asStateFlow()

    /**
     * verifyPinWithPbkdf2 switches to this dispatcher, so salted hash checks run off the main
     * thread that viewModelScope uses.
     */
    internal val cryptoDispatcher: CoroutineDispatcher = Dispatchers.Default
    /**
     * Nullable: each DAO use here is guarded by ?. or an early return, so without a DAO the view
     * model keeps working in memory only.
     */
    internal val posDao: PosDao? = PosDatabase.getInstance(application).posDao()
    private val configStore = PosTerminalConfigStore(application)
    internal val gatewayApiClient = GatewayApiClient()
    /**
     * Tunnel callbacks feed the same paths as local actions. An inbound 86 update passes
     * sendToTunnel = false, so the change is not sent back up the tunnel it came from. A menu sync
     * triggers a full bootstrap refresh.
     */
    internal val tunnelClient = GatewayTunnelClient(
        onDownlinkOrderReceived = { acceptOnlineOrder(it) },
        onInbound86Updated = { itemId, is86ed -> apply86State(itemId, is86ed, sendToTunnel = false) },
        onPeerTicketBumped = { bumpTicketNumber(it) },
        onMenuSyncReceived = { refreshCloudBootstrap() }
    )
    /**
     * Moshi adapter for free-form JSON maps: queueEvent and the offline card body are serialized
     * with it, and retryDrain parses stored payloads back.
     */
    private val payloadAdapter = Moshi.Builder().build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    /**
     * In-memory copy of the stored terminal config; applyBootstrap and rotateLanPairingCode reload
     * it from the store after writing.
     */
    private var config: PosTerminalConfig = configStore.load()
    /**
     * Distinguishes audit ids made within the same millisecond; the format keeps only its value
     * modulo 10,000 as four digits.
     */
    private var auditCounter = 0

    /**
     * Wiring order: first the LAN hub hooks, then the lock state, then the provisioned data or the
     * pairing screen, then the background collectors.
     */
    init {
        // MasterLanForegroundService exposes its callbacks as static hooks, and assigning them
        // here routes hub events into this state. Once the hub server is up, the host address is
        // shown and the hub gets the current data.
        MasterLanForegroundService.onServerReady = {
            _uiState.update { it.copy(lanHostAddress = lanIpv4Address()) }
            pushLanLiveData()
        }
        // A peer that registers again replaces its earlier entry by id rather than being listed
        // twice.
        MasterLanForegroundService.onPeerRegistered = { id, type, station, ip ->
            val peer = ConnectedPeer(id, "$type · $station", type, ip, true, System.currentTimeMillis())
            _uiState.update { s -> s.copy(connectedPeers = s.connectedPeers.filterNot { it.id == id } + peer) }
            pushLanLiveData()
        }
        // Disconnected peers stay in the list, marked offline.
        MasterLanForegroundService.onPeerDisconnected = { id ->
            _uiState.update { s -> s.copy(connectedPeers = s.connectedPeers.map { if (it.id == id) it.copy(isOnline = false) else it }) }
        }
        MasterLanForegroundService.onHandheldOrderAccepted = { acceptHandheldTicket(it) }
        // Ticket numbers arrive as text, and a value that is not an integer is ignored. These
        // calls leave broadcast false, so the change is not echoed back to the LAN.
        MasterLanForegroundService.onTicketBumpedFromKds = { number -> number.toIntOrNull()?.let { bumpTicketNumber(it) } }
        MasterLanForegroundService.onTicketRecalledFromKds = { number -> number.toIntOrNull()?.let { recallTicketNumber(it) } }
        // The hub's 86 changes go on to the tunnel, so changes made on hub devices also reach the
        // cloud.
        MasterLanForegroundService.onItem86Updated = { itemId, is86ed, _ -> apply86State(itemId, is86ed, sendToTunnel = true) }
        // Restored before the screen is chosen, so a terminal that was locked before a restart
        // stays locked.
        restoreSecurityState()
        // The saved isProvisioned flag decides between restoring local data and opening the
        // pairing screen.
        if (config.isProvisioned) restoreProvisioned() else goTo(Screen.CLOUD_PAIRING)
        viewModelScope.launch { WanLinkObserver(tunnelClient, this@PosViewModel).observe() }
        viewModelScope.launch {
            // isWanOnline is true only in the CONNECTED state. Every other tunnel state counts as
            // offline, and card tenders check this flag.
            tunnelClient.connectionState.collect { state ->
                _uiState.update { it.copy(isWanOnline = state == TunnelConnectionState.CONNECTED) }
            }
        }
        viewModelScope.launch {
            // Runs for the lifetime of viewModelScope. The one-second delay sets the resolution of
            // the clock and of the ticket ages.
            while (true) {
                tickClock()
                delay(1_000L)
            }
        }
    }

    override fun onCleared() {
        // Closes the tunnel connection that connectServices opened. The LAN service and its hooks
        // are left as they are.
        tunnelClient.disconnect()
        super.onCleared()
    }

    // ---------------------------------------------------------------- navigation & shell

    fun navigateTo(screen: Screen) {
        // Choosing the current screen again changes nothing, so repeated taps do not stack
        // duplicates. Otherwise the screen is pushed onto the backstack and the profile drawer
        // closes.
        _uiState.update {
            if (it.currentScreen == screen) it
            else it.copy(currentScreen = screen, screenBackstack = it.screenBackstack + screen, isProfileDrawerOpen = false)
        }
        // The lock action: the PIN pad asks the next person for a PIN.
        if (screen == Screen.PIN_LOCK) _uiState.update { it.copy(isAuthenticated = false, pinInput = "", pinSuccessMessage = null) }
    }

    fun navigateBack() {
        // The last remaining entry is never popped. Example: [PIN_LOCK, FLOOR_PLAN, WORKSPACE]
        // becomes [PIN_LOCK, FLOOR_PLAN], with FLOOR_PLAN current.
        _uiState.update {
            if (it.screenBackstack.size <= 1) it
            else it.screenBackstack.dropLast(1).let { stack -> it.copy(currentScreen = stack.last(), screenBackstack = stack) }
        }
    }

    /**
     * Replaces the backstack with this one screen, so navigateBack cannot return past it. It is
     * used for the pairing, lock, override and sign-in transitions.
     */
    private fun goTo(screen: Screen) {
        _uiState.update { it.copy(currentScreen = screen, screenBackstack = listOf(screen)) }
    }

    /** The PIN screen's clock (HH:mm:ss) and each open kitchen ticket's age, from the clock. */
    private fun tickClock() {
        // One timestamp serves the whole tick, so every ticket is aged against the same moment.
        val now = System.currentTimeMillis()
        // Bumped tickets keep their last age. Example: a ticket created 125,000 ms ago gives 125
        // s, shown as 2 min 5 s. A creation time in the future counts as zero.
        _uiState.update { s ->
            s.copy(
                liveTimeFormatted = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date(now)),
                kitchenTickets = s.kitchenTickets.map { t ->
                    if (t.status == TicketStatus.BUMPED) t
                    else ((now - t.createdAtEpochMs).coerceAtLeast(0L) / 1000L).let { age -> t.copy(elapsedMinutes = (age / 60).toInt(), elapsedSeconds = (age % 60).toInt()) }
                }
            )
        }
    }

    /**
     * Clears the banner that notify sets.
     */
    fun dismissNotification() = _uiState.update { it.copy(notificationMessage = null) }

    /**
     * Each new message replaces the one shown before, so only the latest notification is visible.
     */
    private fun notify(message: String) = _uiState.update { it.copy(notificationMessage = message) }

    fun selectCategory(index: Int) = _uiState.update { it.copy(selectedCategoryIndex = index) }
    fun selectZone(zone: TableZone) = _uiState.update { it.copy(selectedZone = zone) }
    fun selectViewMode(mode: String) = _uiState.update { it.copy(selectedFloorPlanViewMode = mode) }
    fun toggleProfileDrawer(open: Boolean) = _uiState.update { it.copy(isProfileDrawerOpen = open) }
    fun openWalkInModal(open: Boolean) = _uiState.update { it.copy(isWalkInModalOpen = open) }
    /**
     * Party size is clamped to 1..20, so 0 becomes 1 and 25 becomes 20.
     */
    fun setWalkInPartySize(size: Int) = _uiState.update { it.copy(walkInPartySize = size.coerceIn(1, 20)) }
    fun selectPaymentMethod(method: PaymentMethod) = _uiState.update { it.copy(selectedPaymentMethod = method) }
    fun setRecallDrawerOpen(open: Boolean) = _uiState.update { it.copy(isRecallDrawerOpen = open) }

    /**
     * ALL sets the filter to null; any other station is both the selected station and the filter.
     */
    fun filterKitchenStation(station: PrepStation) = _uiState.update {
        it.copy(selectedKitchenStation = station, selectedKitchenStationFilter = station.takeIf { s -> s != PrepStation.ALL })
    }

    /**
     * Changing the mode rebuilds the split parties from the active check at once.
     */
    fun selectSplitMode(mode: SplitMode) = _uiState.update { rebuildSplit(it.copy(selectedSplitMode = mode)) }

    /**
     * Clamped to 2..20 ways, so 1 becomes 2. The parties are rebuilt right away.
     */
    fun setSplitWays(ways: Int) = _uiState.update { rebuildSplit(it.copy(splitWaysCount = ways.coerceIn(2, 20))) }

    // ---------------------------------------------------------------- pairing & provisioning

    fun claimWithCode(serverUrl: String, code: String, terminalName: String) = runClaim(serverUrl) {
        // Build.MODEL is sent as the device model, with a fixed label when it is null.
        gatewayApiClient.claimTerminalByCode(serverUrl, code, terminalName, Build.MODEL ?: "android", APP_VERSION)
    }

    /**
     * A blank slug or location id is sent as null rather than as an empty string.
     */
    fun claimWithCredentials(serverUrl: String, email: String, password: String, slug: String?, locationId: String?, terminalName: String) =
        runClaim(serverUrl) {
            gatewayApiClient.claimTerminalByCredentials(
                serverUrl, email, password, slug?.ifBlank { null }, locationId?.ifBlank { null }, terminalName, Build.MODEL ?: "android", APP_VERSION
            )
        }

    /**
     * Backs out of the location picker, also clearing the venue name and any pairing error.
     */
    fun clearPendingLocations() = _uiState.update { it.copy(pendingLocations = emptyList(), pendingVenueName = "", pairingError = null) }

    /**
     * Shared runner for both claim kinds: it shows progress, runs the network claim in
     * viewModelScope and branches on the result. SelectLocation only stores the choices for the UI
     * to offer; Paired provisions the terminal with the trimmed server URL.
     */
    private fun runClaim(serverUrl: String, claim: suspend () -> Result<CloudClaimResult>) {
        _uiState.update { it.copy(pairingInProgress = true, pairingError = null) }
        viewModelScope.launch {
            claim().onSuccess { result ->
                when (result) {
                    is CloudClaimResult.SelectLocation -> _uiState.update {
                        it.copy(pendingVenueName = result.venueName, pendingLocations = result.locations, syncedTenantSlug = result.tenantSlug)
                    }
                    is CloudClaimResult.Paired -> applyBootstrap(serverUrl.trim(), result.bootstrap, firstPairing = true)
                }
            }.onFailure { error ->
                _uiState.update { it.copy(pairingError = error.message ?: "Pairing failed") }
            }
            // Runs after either branch, so the progress flag clears on success and on failure
            // alike.
            _uiState.update { it.copy(pairingInProgress = false) }
        }
    }

    /**
     * Uses the saved cloud URL with firstPairing false, so local floor state, tickets and peers
     * survive the refresh.
     */
    fun refreshCloudBootstrap() {
        viewModelScope.launch {
            gatewayApiClient.fetchBootstrap(config.cloudBaseUrl)
                .onSuccess { applyBootstrap(config.cloudBaseUrl, it, firstPairing = false); notify("Cloud bootstrap refreshed") }
                .onFailure { notify("Bootstrap refresh failed: ${it.message}") }
        }
    }

    /**
     * Turns a cloud bootstrap into config, stored rows and UI state. With firstPairing true it
     * starts clean: checks and tickets are dropped, the queue and audit log are reloaded from
     * Room, and the PIN pad opens. With false it merges, keeping open checks, tickets and peers
     * for the tables that still exist.
     */
    private fun applyBootstrap(cloudUrl: String, payload: CloudBootstrapPayload, firstPairing: Boolean) {
        config = PosTerminalConfig(
            isProvisioned = true,
            cloudBaseUrl = cloudUrl,
            gatewayBaseUrl = payload.gatewayBaseUrl,
            gatewayWsUrl = payload.gatewayWsUrl.let { if (it.contains("://")) it else "ws://$it" },
            tenantId = payload.tenantId,
            tenantSlug = payload.tenantSlug,
            venueName = payload.venueName,
            currencyCode = payload.currencyCode.ifBlank { config.currencyCode },
            timezone = payload.timezone,
            locationId = payload.locationId,
            locationName = payload.locationName,
            locationAddress = payload.locationAddress,
            locationClaimCode = payload.locationClaimCode,
            terminalId = payload.terminalId,
            terminalName = payload.terminalName,
            terminalToken = payload.terminalToken.ifBlank { config.terminalToken },
            lanSharedSecret = payload.lanSharedSecret.ifBlank { config.lanSharedSecret },
            lanPairingCode = if (firstPairing) "" else config.lanPairingCode,
            taxRatePercent = payload.taxRatePercent,
            pairedAtEpochMs = if (firstPairing) System.currentTimeMillis() else config.pairedAtEpochMs
        )
        // Saved and then read back, so the in-memory config matches what the store holds.
        configStore.save(config)
        config = configStore.load()
        // Badge numbers are the staff ids. A missing validUntil becomes Long.MAX_VALUE, so that
        // member never expires, and an unknown role falls back to SERVER.
        val staff = payload.staff.map { dto ->
            StaffUser(
                id = dto.staffId, name = dto.name, badgeNumber = dto.staffId,
                role = enumOr(dto.role, StaffRole.SERVER), shift = "", pinHash = dto.pinHash,
                validUntilEpochMs = dto.validUntilEpochMs ?: Long.MAX_VALUE
            )
        }
        // Prices arrive in cents: 1250 becomes 12.5. An item is 86'd when the cloud flags it or
        // marks it unavailable. Unknown category and station fall back to MAINS and GRILL.
        val menu = payload.menuItems.map { dto ->
            MenuItem(
                id = dto.itemId, name = dto.name, description = dto.description, price = dto.priceCents / 100.0,
                category = enumOr(dto.category, MenuCategory.MAINS), prepStation = enumOr(dto.prepStation, PrepStation.GRILL),
                is86ed = dto.is86ed || !dto.isAvailable
            )
        }
        // State as it was before this bootstrap, read for the tables, orders and ids being merged.
        val live = _uiState.value
        // A refresh keeps the floor state of the tables that still exist; seats and zone come from the cloud.
        val tables = payload.tables.map { dto ->
            TableItem(dto.id, dto.seats, enumOr(dto.status, TableStatus.AVAILABLE), 0, 0, 0, 0.0, enumOr(dto.zone, TableZone.MAIN_DINING))
        }.map { t -> if (firstPairing) t else live.tables.firstOrNull { it.id == t.id }?.copy(seats = t.seats, zone = t.zone) ?: t }
        // Rows are cleared and then re-inserted, so staff, items or tables removed in the cloud
        // disappear locally. On a refresh each table is stored with its open lines; on first
        // pairing it is stored with none.
        posDao?.run {
            clearStaffList(); upsertStaffList(staff.map { it.toEntity() })
            clearMenuItems(); upsertMenuItems(menu.map { it.toEntity() })
            clearTables(); upsertTables(tables.map { it.toEntity(if (firstPairing) emptyList() else live.tableOrders[it.id].orEmpty()) })
            if (firstPairing) clearKitchenTickets()
        }
        // Queue events and audit logs are reloaded from Room only on first pairing. The active
        // table stays only if it still exists; otherwise the first table becomes active.
        _uiState.update {
            it.copy(
                staffMembers = staff,
                // A refresh keeps the signed-in staff member (as refreshed) and the active table while it exists.
                currentStaff = (if (firstPairing) staff.firstOrNull() else staff.firstOrNull { s -> s.id == it.currentStaff.id }) ?: it.currentStaff,
                menuItems = menu,
                tables = tables,
                tableOrders = if (firstPairing) emptyMap() else it.tableOrders.filterKeys { id -> tables.any { t -> t.id == id } },
                kitchenTickets = if (firstPairing) emptyList() else it.kitchenTickets,
                queueEvents = if (firstPairing) posDao?.getAllQueueEvents().orEmpty().map { e -> e.toDomain() } else it.queueEvents,
                auditLogs = if (firstPairing) posDao?.getAllAuditLogs().orEmpty().map { log -> log.toDomain() }.reversed() else it.auditLogs,
                connectedPeers = if (firstPairing) emptyList() else it.connectedPeers,
                activeTableId = it.activeTableId.takeIf { id -> !firstPairing && tables.any { t -> t.id == id } } ?: tables.firstOrNull()?.id ?: it.activeTableId,
                pendingLocations = emptyList(),
                pendingVenueName = ""
            )
        }
        // The state takes the new config fields first; then the gateway, tunnel and LAN hub are
        // pointed at the terminal.
        applyConfigToState()
        connectServices()
        // First pairing ends signed out at the PIN pad, so someone must enter a PIN before using
        // the terminal.
        if (firstPairing) {
            _uiState.update { it.copy(isAuthenticated = false, pinInput = "") }
            goTo(Screen.PIN_LOCK)
        }
    }

    /** A restart with a saved config comes up provisioned with the stored roster, menu, tables and tickets. */
    private fun restoreProvisioned() {
        // Without a DAO only the config is applied and the services connected; the other state
        // fields keep their values.
        val dao = posDao
        if (dao != null) {
            val staff = dao.getAllStaff().map { it.toDomain() }
            val menu = dao.getAllMenuItems().map { it.toDomain() }
            // Each table comes back paired with its stored lines. Tables without lines get no
            // entry in tableOrders.
            val tables = dao.getAllTables().map { it.toDomain() }
            // Sorted by ticket number so the kitchen display lists tickets in number order.
            val tickets = dao.getAllKitchenTickets().map { it.toDomain() }.sortedBy { it.ticketNumber }
            _uiState.update {
                it.copy(
                    staffMembers = staff,
                    currentStaff = staff.firstOrNull() ?: it.currentStaff,
                    menuItems = menu,
                    tables = tables.map { pair -> pair.first },
                    tableOrders = tables.filter { pair -> pair.second.isNotEmpty() }.associate { pair -> pair.first.id to pair.second },
                    activeTableId = tables.firstOrNull()?.first?.id ?: it.activeTableId,
                    kitchenTickets = tickets,
                    queueEvents = dao.getAllQueueEvents().map { e -> e.toDomain() }.sortedBy { e -> e.timestampEpochMs },
                    auditLogs = dao.getAllAuditLogs().map { log -> log.toDomain() }.reversed(),
                    offlinePaymentQueueCount = dao.getOfflinePayments().size,
                    offlineAccumulatedRiskCents = dao.getPendingOfflineRiskCents(),
                    connectedPeers = emptyList()
                )
            }
        }
        applyConfigToState()
        connectServices()
        // A pairing screen gives way to the PIN pad; any other current screen is kept.
        if (_uiState.value.currentScreen == Screen.CLOUD_PAIRING) goTo(Screen.PIN_LOCK)
    }

    /**
     * Copies the config fields the screens show into state, and marks the terminal provisioned and
     * the tenant synced.
     */
    private fun applyConfigToState() = _uiState.update {
        it.copy(
            isProvisioned = true,
            cloudBaseUrl = config.cloudBaseUrl,
            venueName = config.venueName,
            locationName = config.locationName,
            terminalId = config.terminalId,
            terminalName = config.terminalName,
            currencyCode = config.currencyCode,
            configuredCurrencyCode = config.currencyCode,
            configuredTaxRatePercent = config.taxRatePercent,
            lanPairingCode = config.lanPairingCode,
            singleTransactionLimitCents = config.singleTransactionLimitCents,
            offlineRiskLimitCents = config.offlineRiskLimitCents,
            registeredClaimCode = config.locationClaimCode,
            isCloudTenantSynced = true,
            syncedTenantName = config.venueName,
            syncedTenantSlug = config.tenantSlug,
            syncedLocationId = config.locationId
        )
    }

    /** Points the gateway client, the tunnel and the LAN hub at the provisioned terminal. */
    private fun connectServices() {
        // The gateway client and the tunnel get the same tenant, location, terminal id and token.
        gatewayApiClient.configure(config.gatewayBaseUrl, config.tenantId, config.locationId, config.terminalId, config.terminalToken)
        tunnelClient.configure(config.gatewayWsUrl, config.tenantId, config.locationId, config.terminalId, config.terminalToken)
        tunnelClient.connect()
        // A failure to start the foreground service is swallowed. syncConfig and the live-data
        // push run either way, and pushLanLiveData returns early while no hub server is active.
        runCatching { MasterLanForegroundService.startService(getApplication()) }
        MasterLanForegroundService.syncConfig(config)
        pushLanLiveData()
    }

    /**
     * Clears the Room data through TerminalUnpairTask, wipes the stored config and closes the
     * tunnel. The LAN hub gets the empty config and the UI state is rebuilt around the pairing
     * screen.
     */
    fun unpairTerminal() {
        viewModelScope.launch {
            posDao?.let { TerminalUnpairTask(it).run() }
            configStore.clear()
            config = PosTerminalConfig()
            tunnelClient.disconnect()
            MasterLanForegroundService.syncConfig(config)
            // The failed-attempt count, lock flag and audit chain carry over into the new state,
            // so unpairing neither unlocks the terminal nor restarts the chain shown.
            val security = _uiState.value
            _uiState.value = PosUiState(
                currentScreen = Screen.CLOUD_PAIRING,
                screenBackstack = listOf(Screen.CLOUD_PAIRING),
                failedPinAttempts = security.failedPinAttempts,
                isSessionLocked = security.isSessionLocked,
                auditLogs = security.auditLogs
            )
        }
    }

    fun rotateLanPairingCode() {
        // The store generates and saves the new code. The config is then reloaded and sent to the
        // LAN hub.
        val code = configStore.rotateLanPairingCode()
        config = configStore.load()
        MasterLanForegroundService.syncConfig(config)
        _uiState.update { it.copy(lanPairingCode = code, notificationMessage = "LAN pairing code rotated: $code") }
    }

    // ---------------------------------------------------------------- PIN sign-in & security

    fun addPinDigit(digit: Char) = _uiState.update {
        // Digits beyond MAX_PIN_LENGTH are ignored, and typing clears any PIN error shown.
        if (it.pinInput.length >= MAX_PIN_LENGTH) it else it.copy(pinInput = it.pinInput + digit, isPinError = false, pinErrorMessage = null)
    }

    fun removePinDigit() = _uiState.update { it.copy(pinInput = it.pinInput.dropLast(1)) }
    fun clearPin() = _uiState.update { it.copy(pinInput = "", isPinError = false, pinErrorMessage = null) }

    /**
     * Picking another staff member discards the digits typed so far.
     */
    fun selectStaff(staff: StaffUser) = _uiState.update { it.copy(currentStaff = staff, isProfileDrawerOpen = false, pinInput = "") }

    fun submitPin() {
        val pin = _uiState.value.pinInput
        // Nothing happens while locked or with no digits typed.
        if (pin.isEmpty() || _uiState.value.isSessionLocked) return
        viewModelScope.launch {
            // PinLocalUserLookup gets this view model and the typed PIN and returns the matching
            // staff member, or null.
            val staff = PinLocalUserLookup(this@PosViewModel, pin).lookup()
            if (staff != null) {
                // A match resets and persists the counter and lock before the UI changes.
                persistSecurityState(0, false)
                _uiState.update {
                    it.copy(
                        isAuthenticated = true, currentStaff = staff, pinInput = "", failedPinAttempts = 0,
                        isPinError = false, pinErrorMessage = null, pinSuccessMessage = "Welcome, ${staff.name}"
                    )
                }
                appendAuditLog("STAFF_SIGN_IN", "PIN_VERIFIED", staff.id)
                // A screen requested while signed out (e.g. the workspace after a manager override) opens now.
                val requested = _uiState.value.currentScreen
                // Only the lock, override and pairing screens lead on to the floor plan; any other
                // requested screen stays current.
                if (requested == Screen.PIN_LOCK || requested == Screen.MANAGER_OVERRIDE || requested == Screen.CLOUD_PAIRING) goTo(Screen.FLOOR_PLAN)
            } else {
                // Example: with 4 failures recorded, a fifth wrong PIN sets locked, stores (5,
                // true) and opens MANAGER_OVERRIDE through goTo.
                val attempts = _uiState.value.failedPinAttempts + 1
                val locked = attempts >= MAX_PIN_ATTEMPTS
                persistSecurityState(attempts, locked)
                _uiState.update {
                    it.copy(
                        failedPinAttempts = attempts, isSessionLocked = locked, pinInput = "", isPinError = true, pinSuccessMessage = null,
                        pinErrorMessage = if (locked) "Terminal locked after $MAX_PIN_ATTEMPTS failed attempts. Manager override required."
                        else "Invalid PIN. Attempt $attempts of $MAX_PIN_ATTEMPTS"
                    )
                }
                // Rejections are logged against the terminal key, because no staff member is
                // known.
                appendAuditLog(if (locked) "SESSION_LOCKED" else "PIN_REJECTED", "INVALID_PIN", TERMINAL_KEY)
                if (locked) goTo(Screen.MANAGER_OVERRIDE)
            }
        }
    }

    /** Checks a PIN against the persisted roster, or the in-memory staff when nothing is persisted. */
    suspend fun verifyPinWithPbkdf2(pin: String): StaffUser? = withContext(cryptoDispatcher) {
        // Both branches drop revoked members and members whose validUntil has passed, then take
        // the first whose salted hash matches the PIN.
        val now = System.currentTimeMillis()
        val dbStaff = posDao?.getAllStaff().orEmpty()
        // Stored rows take priority. A stored match is returned as the staffMembers entry with the
        // same id when there is one, and mapped from the row otherwise.
        if (dbStaff.isNotEmpty()) {
            dbStaff.filter { it.revokedAtEpochMs == null && it.validUntilEpochMs >= now }
                .firstOrNull { PosPinCrypto.verifyPin(pin, it.pinSalt, it.pinHash) }
                ?.let { entity -> _uiState.value.staffMembers.firstOrNull { it.id == entity.id } ?: entity.toDomain() }
        } else {
            // With no stored roster, the staff in state are checked the same way.
            _uiState.value.staffMembers.filter { it.revokedAtEpochMs == null && it.validUntilEpochMs >= now }
                .firstOrNull { PosPinCrypto.verifyPin(pin, it.pinSalt, it.pinHash) }
        }
    }

    /**
     * One row keyed by TERMINAL_KEY holds the failed count and lock flag with the time of writing;
     * restoreSecurityState reads it back at start.
     */
    fun persistSecurityState(failedAttempts: Int, locked: Boolean) {
        posDao?.upsertSecurityState(PosSecurityStateEntity(TERMINAL_KEY, failedAttempts, locked, System.currentTimeMillis()))
    }

    /**
     * With no saved row the defaults stay in place.
     */
    private fun restoreSecurityState() {
        val saved = posDao?.getSecurityState(TERMINAL_KEY) ?: return
        _uiState.update { it.copy(failedPinAttempts = saved.failedPinAttempts, isSessionLocked = saved.isSessionLocked) }
    }

    /**
     * The manager pad has the same length limit but no error state of its own.
     */
    fun addManagerPinDigit(digit: Char) = _uiState.update {
        if (it.managerPinInput.length >= MAX_PIN_LENGTH) it else it.copy(managerPinInput = it.managerPinInput + digit)
    }

    fun deleteManagerPinDigit() = _uiState.update { it.copy(managerPinInput = it.managerPinInput.dropLast(1)) }
    fun clearManagerPin() = _uiState.update { it.copy(managerPinInput = "") }

    fun verifyManagerPin(pin: String) {
        // Cleared before verification starts, so the pad is empty whatever the result.
        // ManagerPinVerifier handles the outcome.
        _uiState.update { it.copy(managerPinInput = "") }
        viewModelScope.launch { ManagerPinVerifier(this@PosViewModel, pin).verify() }
    }

    /**
     * The badge reader is a device that is not here: its stand-in reads the presented badge number
     * from the system property `pos.badge` (none presented when unset). An active manager's badge
     * authorizes the override like the manager PIN does.
     */
    fun tapManagerBadgeScan() {
        // A missing or blank property means no badge; surrounding whitespace is trimmed.
        val badge = System.getProperty(BADGE_PROPERTY).orEmpty().trim()
        val now = System.currentTimeMillis()
        // The badge must belong to a MANAGER who is neither revoked nor expired. An empty badge
        // never matches.
        val manager = _uiState.value.staffMembers.firstOrNull {
            badge.isNotEmpty() && it.badgeNumber == badge && it.role == StaffRole.MANAGER && it.revokedAtEpochMs == null && it.validUntilEpochMs >= now
        }
        // Both failure cases write the same denial to the audit log but show different feedback.
        if (manager == null) {
            appendAuditLog("MANAGER_OVERRIDE_DENIED", "BADGE_NOT_RECOGNIZED", TERMINAL_KEY)
            _uiState.update { it.copy(managerFeedback = if (badge.isEmpty()) "No badge detected. Hold the manager badge to the reader." else "Badge not recognized. Supervisor authorization required.") }
            return
        }
        // Success clears and persists the lock and authorizes comp tenders until finishSale resets
        // the flag. It opens the workspace signed out, with a fresh backstack.
        persistSecurityState(0, false)
        appendAuditLog("MANAGER_SECURITY_OVERRIDE", "SUPERVISOR_BADGE:${manager.badgeNumber}", TERMINAL_KEY)
        _uiState.update {
            it.copy(
                isAuthenticated = false, pinInput = "", failedPinAttempts = 0, isSessionLocked = false, compAuthorizedByManager = true,
                pinErrorMessage = null, isPinError = false,
                managerFeedback = "Manager Authorization Confirmed (${manager.badgeNumber})", currentScreen = Screen.WORKSPACE,
                screenBackstack = listOf(Screen.WORKSPACE)
            )
        }
    }

    /** Appends a hash-chained audit entry: previousHash is the last entry's hash, entryHash a SHA-256 over it and the fields. */
    fun appendAuditLog(action: String, reasonCode: String?, entityUuid: String) {
        // The lock makes reading the last hash, building the entry and appending it one step, so
        // two calls cannot chain onto the same previous hash.
        synchronized(this) {
            val state = _uiState.value
            // The first entry chains to GENESIS_HASH.
            val previousHash = state.auditLogs.lastOrNull()?.entryHash ?: GENESIS_HASH
            val time = SimpleDateFormat("hh:mm:ss a", Locale.US).format(Date())
            // Actions taken while signed out are attributed to the terminal id instead of a staff
            // member.
            val actor = if (state.isAuthenticated) "${state.currentStaff.name} (${state.currentStaff.role.title})" else "Terminal ${state.terminalId}"
            // Time-ordered ids, so the stored log reads back in chain order.
            val auditId = "AUD-%d-%04d".format(System.currentTimeMillis(), auditCounter++ % 10_000)
            // Fields are joined with "|" in a fixed order, and a null reason becomes empty.
            // Changing the order or the separator changes every hash computed from then on.
            val entryHash = sha256Hex(listOf(previousHash, auditId, actor, action, reasonCode.orEmpty(), entityUuid, time).joinToString("|"))
            val entry = LocalAuditLog(auditId, actor, action, reasonCode, entityUuid, previousHash, entryHash, time)
            // A failed insert is swallowed. The entry still joins the in-memory chain, so the
            // state can hold entries the database lacks.
            runCatching { posDao?.insertAuditLog(entry.toEntity()) }
            _uiState.update { it.copy(auditLogs = it.auditLogs + entry) }
        }
    }

    // ---------------------------------------------------------------- floor plan

    fun selectTable(tableId: String) {
        // Switching tables drops the split parties, which belong to the previous check.
        _uiState.update { it.copy(activeTableId = tableId, splitParties = emptyList()) }
        // Only a pick made from the floor plan opens the workspace; elsewhere only the active
        // table changes.
        if (_uiState.value.currentScreen == Screen.FLOOR_PLAN) navigateTo(Screen.WORKSPACE)
    }

    fun seatWalkInParty() {
        val state = _uiState.value
        val size = state.walkInPartySize
        // Picks the smallest available table in the selected zone that fits the party. Example: a
        // party of 3, with 2-, 4- and 6-seat tables free, gets the 4-seat table.
        val table = state.tables
            .filter { it.status == TableStatus.AVAILABLE && it.seats >= size && (state.selectedZone == TableZone.ALL || it.zone == state.selectedZone) }
            .minByOrNull { it.seats }
        if (table == null) {
            notify("No available table seats a party of $size")
            return
        }
        // Seating resets the table timer and records the signed-in staff member as server.
        // updateTable stores the table and pushes it to the LAN hub.
        updateTable(table.id) { it.copy(status = TableStatus.SEATED, guests = size, elapsedMinutes = 0, elapsedSeconds = 0, serverName = state.currentStaff.name) }
        _uiState.update { it.copy(isWalkInModalOpen = false, activeTableId = table.id, notificationMessage = "Party of $size seated at ${table.id}") }
    }

    fun markTableCleaned(tableId: String) {
        // The lines are removed directly rather than through changeLines; then the table is reset
        // to available and stored.
        _uiState.update { it.copy(tableOrders = it.tableOrders - tableId, splitParties = emptyList()) }
        updateTable(tableId) { it.copy(status = TableStatus.AVAILABLE, guests = 0, currentCheck = 0.0, elapsedMinutes = 0, elapsedSeconds = 0) }
    }

    // ---------------------------------------------------------------- order entry

    fun addMenuItemToActiveCheck(item: MenuItem, modifier: String?) {
        // The current menu entry is checked rather than the item passed in, so an item 86'd after
        // the menu was drawn is still refused.
        val current = _uiState.value.menuItems.firstOrNull { it.id == item.id } ?: item
        if (current.is86ed) {
            notify("${current.name} is 86'd and cannot be ordered")
            return
        }
        // Each new line gets a short random id and the item's prep station.
        val line = OrderLine("ln-" + UUID.randomUUID().toString().take(8), current, 1, 1, false, false, modifier, current.prepStation)
        // The line goes on the active table's check through changeLines, which also updates the
        // table's status, total and storage.
        changeLines(_uiState.value.activeTableId) { it + line }
    }

    /**
     * A quantity that reaches zero or less removes the line, so quantity 1 with delta -1 deletes
     * it.
     */
    fun updateLineQuantity(lineId: String, delta: Int) = changeActiveLines { lines ->
        lines.mapNotNull { if (it.id != lineId) it else it.copy(quantity = it.quantity + delta).takeIf { l -> l.quantity > 0 } }
    }

    /**
     * Seats below 1 are raised to 1.
     */
    fun setItemSeatNumber(lineId: String, seat: Int) = changeActiveLines { lines ->
        lines.map { if (it.id == lineId) it.copy(seatNumber = seat.coerceAtLeast(1)) else it }
    }

    /**
     * Hold toggles only on unfired lines; fired lines stay as they are.
     */
    fun holdOrderLine(lineId: String) = changeActiveLines { lines ->
        lines.map { if (it.id == lineId && !it.isFired) it.copy(isHeld = !it.isHeld) else it }
    }

    /**
     * Holds every unfired line; lines already held stay held.
     */
    fun holdAllOrderLines() = changeActiveLines { lines -> lines.map { if (it.isFired) it else it.copy(isHeld = true) } }

    fun voidOrderLine(lineId: String) {
        // The line is gone from the check before the void is logged under its id.
        changeActiveLines { lines -> lines.filterNot { it.id == lineId } }
        appendAuditLog("LINE_VOIDED", "SERVER_VOID", lineId)
    }

    fun fireOrderLine(lineId: String) {
        // Unknown or already-fired line ids are ignored.
        val line = _uiState.value.activeOrderLines.firstOrNull { it.id == lineId && !it.isFired } ?: return
        fireLines(_uiState.value.activeTableId, listOf(line))
    }

    /** The unfired, unheld lines of the active check go to the kitchen, one ticket per prep station. */
    fun sendAndFireCheck() {
        val lines = _uiState.value.activeOrderLines.filter { !it.isFired && !it.isHeld }
        // An empty selection only notifies; no ticket or event is made.
        if (lines.isEmpty()) notify("Nothing to fire on ${_uiState.value.activeTableId}")
        else fireLines(_uiState.value.activeTableId, lines)
    }

    private fun fireLines(tableId: String, lines: List<OrderLine>) {
        // Lines are marked fired and released from hold before tickets are built, so firing again
        // finds nothing left to send.
        val ids = lines.map { it.id }.toSet()
        changeLines(tableId) { all -> all.map { if (it.id in ids) it.copy(isFired = true, isHeld = false) else it } }
        val state = _uiState.value
        val orderUuid = "ord-" + UUID.randomUUID().toString().take(8)
        // The guest count comes from the table, or 0 when the table id is unknown.
        val guests = state.tables.firstOrNull { it.id == tableId }?.guests ?: 0
        // One ticket per prep station. addTicket runs inside the map, so each nextTicketNumber
        // call sees the ticket made before it: with no tickets yet, the first station gets 101 and
        // the next gets 102.
        val tickets = lines.groupBy { it.prepStation }.map { (station, stationLines) ->
            KitchenTicket(
                ticketNumber = nextTicketNumber(), orderUuid = orderUuid, tableLabel = tableId, serverName = state.currentStaff.name,
                items = stationLines.map { KitchenTicketItem(it.id, it.item.name, it.quantity, it.seatNumber, it.modifier, it.prepStation) },
                prepStation = station, status = TicketStatus.NEW_TICKET, guestCount = guests
            ).also { addTicket(it) }
        }
        // Each ticket is broadcast to the LAN hub when one is active and is also handed to the
        // tunnel client.
        tickets.forEach { ticket ->
            MasterLanForegroundService.activeServer?.broadcastTicket(ticket.toLanSnapshot())
            tunnelClient.sendCourseFired(ticket.ticketNumber, ticket.orderUuid, tableId, ticket.serverName, ticket.prepStation.name)
        }
        // One COURSE_FIRED event covers every ticket of this fire, carrying their numbers and the
        // shared order id.
        queueEvent(
            EventCode.COURSE_FIRED, tableId, null, "Tickets ${tickets.joinToString { "#${it.ticketNumber} ${it.prepStation.name}" }}",
            mapOf("orderUuid" to orderUuid, "tableId" to tableId, "tickets" to tickets.map { it.ticketNumber })
        )
        notify("Fired ${tickets.size} ticket(s) for $tableId")
    }

    fun toggle86Item(itemId: String) {
        // Unknown ids are ignored; otherwise the flag is inverted.
        val item = _uiState.value.menuItems.firstOrNull { it.id == itemId } ?: return
        apply86State(itemId, !item.is86ed, sendToTunnel = true)
    }

    private fun apply86State(itemId: String, is86ed: Boolean, sendToTunnel: Boolean) {
        val item = _uiState.value.menuItems.firstOrNull { it.id == itemId } ?: return
        // Returning when the flag already holds breaks echo loops: a change coming back from the
        // hub or the tunnel finds nothing to change and is not sent on again.
        if (item.is86ed == is86ed) return
        val updated = item.copy(is86ed = is86ed)
        _uiState.update { s ->
            s.copy(
                menuItems = s.menuItems.map { if (it.id == itemId) updated else it },
                notificationMessage = if (is86ed) "${item.name} is 86'd" else "${item.name} is back on the menu"
            )
        }
        // The item is stored first. The hub is updated only when its flag differs, and the tunnel
        // hears of local and hub changes.
        posDao?.upsertMenuItem(updated.toEntity())
        MasterLanForegroundService.activeServer?.let { if (it.isItem86ed(itemId) != is86ed) it.setItem86State(itemId, is86ed) }
        if (sendToTunnel) tunnelClient.sendItem86ed(itemId, item.name, is86ed)
    }

    // ---------------------------------------------------------------- handheld

    fun selectHandheldItem(item: MenuItem) = _uiState.update { it.copy(handheldSelectedItem = item, handheldSelectedModifier = null) }
    fun selectHandheldModifier(modifier: String) = _uiState.update { it.copy(handheldSelectedModifier = modifier) }

    /** Handheld 3-tap order: the chosen dish and modifier are fired for the active table at once. */
    fun fireHandheldOrder() {
        val state = _uiState.value
        // Without a selected dish the call only notifies.
        val item = state.handheldSelectedItem ?: return notify("Pick a dish first")
        // Line ids before and after the add are compared because addMenuItemToActiveCheck returns
        // nothing. A refused 86'd item adds no line, and the fire is skipped.
        val linesBefore = state.activeOrderLines.map { it.id }.toSet()
        addMenuItemToActiveCheck(item, state.handheldSelectedModifier)
        val added = _uiState.value.activeOrderLines.filter { it.id !in linesBefore }
        if (added.isEmpty()) return
        // Uses the table id read before the add, which is the table the line went to.
        fireLines(state.activeTableId, added)
        // The selection clears only after a successful fire, so a refused dish stays picked.
        _uiState.update { it.copy(handheldSelectedItem = null, handheldSelectedModifier = null) }
    }

    // ---------------------------------------------------------------- kitchen display

    fun bumpKitchenTicket(ticketNumber: Int) = bumpTicketNumber(ticketNumber, broadcast = true)
    /**
     * The public bump and recall broadcast to the LAN. The internal versions default to no
     * broadcast, as used for changes that arrive from the kitchen display or the tunnel.
     */
    fun recallKitchenTicket(ticketNumber: Int) = recallTicketNumber(ticketNumber, broadcast = true)

    internal fun bumpTicketNumber(ticketNumber: Int, broadcast: Boolean = false) {
        // Only a ticket that is not yet bumped can be bumped, so repeat bumps are ignored.
        val ticket = _uiState.value.kitchenTickets.firstOrNull { it.ticketNumber == ticketNumber && it.status != TicketStatus.BUMPED } ?: return
        // saveTicket replaces the ticket with the same number and stores it together with its bump
        // time.
        saveTicket(ticket.copy(status = TicketStatus.BUMPED, bumpedAtEpochMs = System.currentTimeMillis()))
        _uiState.update { it.copy(recentlyBumpedTicket = ticketNumber) }
        // The broadcast snapshot is built from the pre-bump ticket with its status set to BUMPED.
        if (broadcast) MasterLanForegroundService.activeServer?.broadcastTicket(ticket.copy(status = TicketStatus.BUMPED).toLanSnapshot(), com.peltero.contract.EventType.TICKET_BUMPED)
    }

    internal fun recallTicketNumber(ticketNumber: Int, broadcast: Boolean = false) {
        // Only bumped tickets can be recalled. A recall returns the ticket to NEW_TICKET and
        // clears both its bump time and the recently bumped marker.
        val ticket = _uiState.value.kitchenTickets.firstOrNull { it.ticketNumber == ticketNumber && it.status == TicketStatus.BUMPED } ?: return
        saveTicket(ticket.copy(status = TicketStatus.NEW_TICKET, bumpedAtEpochMs = null))
        _uiState.update { it.copy(recentlyBumpedTicket = null) }
        // The recall snapshot carries isRecalled = true under the TICKET_RECALLED event type.
        if (broadcast) MasterLanForegroundService.activeServer?.broadcastTicket(ticket.copy(status = TicketStatus.NEW_TICKET).toLanSnapshot().copy(isRecalled = true), com.peltero.contract.EventType.TICKET_RECALLED)
    }

    /**
     * Turns an online order from the tunnel into a local kitchen ticket with the next local number
     * and the order's display id as table label. Every item takes the order's station (EXPO when
     * unknown) and seat 1, and gets a null modifier when none are selected. The ticket is stored
     * and broadcast to the LAN, but no outbound event is queued.
     */
    private fun acceptOnlineOrder(order: DownlinkOnlineOrderDto) {
        val ticket = KitchenTicket(
            ticketNumber = nextTicketNumber(), orderUuid = order.orderUuid, tableLabel = order.displayId,
            serverName = "Online · ${order.guestName}",
            items = order.items.mapIndexed { i, item ->
                KitchenTicketItem("${order.orderUuid}-$i", item.name, item.quantity, 1, item.selectedModifiers.joinToString().ifBlank { null }, enumOr(order.prepStation, PrepStation.EXPO))
            },
            prepStation = enumOr(order.prepStation, PrepStation.EXPO), status = TicketStatus.NEW_TICKET
        )
        addTicket(ticket)
        MasterLanForegroundService.activeServer?.broadcastTicket(ticket.toLanSnapshot())
        notify("Online order ${order.displayId} from ${order.guestName}: ticket #${ticket.ticketNumber}")
    }

    /** A handheld's order accepted by the LAN hub becomes a ticket on the master's kitchen display. */
    private fun acceptHandheldTicket(snapshot: LanTicketSnapshot) {
        // An unknown station falls back to GRILL, and each item falls back to the ticket's
        // station.
        val station = enumOr(snapshot.prepStation, PrepStation.GRILL)
        // The ticket keeps the hub's number and timestamp instead of taking the next local number.
        addTicket(
            KitchenTicket(
                ticketNumber = snapshot.ticketNumber, orderUuid = snapshot.orderUuid, tableLabel = snapshot.tableLabel, serverName = snapshot.serverName,
                items = snapshot.items.map { KitchenTicketItem(it.instanceId, it.name, it.quantity, it.seatNumber, it.modifier, enumOr(it.prepStation, station)) },
                prepStation = station, status = TicketStatus.NEW_TICKET, createdAtEpochMs = snapshot.timestampMs
            )
        )
        notify("Handheld order for ${snapshot.tableLabel}: ticket #${snapshot.ticketNumber}")
    }

    // ---------------------------------------------------------------- checkout & tenders

    fun completePayment() {
        val state = _uiState.value
        // With no lines on the active table the call only notifies.
        if (state.activeOrderLines.isEmpty()) return notify("No open check on ${state.activeTableId}")
        viewModelScope.launch {
            // Once any split party is tendered, only the untendered parties are owed; otherwise
            // the full total is. Example: parties of 10.00 and 12.50 with the first tendered leave
            // 1250 cents owed.
            val owedCents = if (state.splitParties.any { it.isTendered }) state.splitParties.filterNot { it.isTendered }.sumOf { toCents(it.total) } else toCents(state.totalDue)
            // A refused tender ends the attempt and leaves the check open.
            val label = tender(owedCents, state.selectedPaymentMethod) ?: return@launch
            // state was read before the launch, so the table and method are those at the time of
            // the tap.
            finishSale(state.activeTableId, label, state.selectedPaymentMethod)
        }
    }

    fun tenderSplitParty(partyIndex: Int) {
        val state = _uiState.value
        // Only an untendered party with this index can be tendered.
        val party = state.splitParties.firstOrNull { it.partyIndex == partyIndex && !it.isTendered } ?: return
        viewModelScope.launch {
            tender(toCents(party.total), state.selectedPaymentMethod) ?: return@launch
            _uiState.update { s ->
                s.copy(splitParties = s.splitParties.map { if (it.partyIndex == partyIndex) it.copy(isTendered = true, tenderMethod = state.selectedPaymentMethod) else it })
            }
            // Read again after the update, so the count includes this party.
            val parties = _uiState.value.splitParties
            // The last party's tender closes the sale, with a label listing each party's method.
            // Earlier tenders only show the running count, such as 1 of 3.
            if (parties.all { it.isTendered }) {
                finishSale(state.activeTableId, "Split: " + parties.joinToString { it.tenderMethod?.title.orEmpty() }, state.selectedPaymentMethod)
            } else {
                notify("${party.name} tendered (${parties.count { it.isTendered }} of ${parties.size})")
            }
        }
    }

    /** Takes one tender by its canonical type; returns the tender label, or null (with a notification) when refused. */
    private suspend fun tender(amountCents: Long, method: PaymentMethod): String? {
        val state = _uiState.value
        // The branch follows the method's canonical tender type, not the method shown.
        return when (method.canonicalTenderType) {
            // Cash, gift card and house account are accepted without any external check, labelled
            // with the method title.
            TenderType.CASH, TenderType.GIFT_CARD, TenderType.HOUSE_ACCOUNT -> method.title
            // A comp needs the manager flag set by the badge override. A blank reason code is
            // labelled MANAGER_COMP.
            TenderType.COMP -> if (state.compAuthorizedByManager) "${method.title} (${state.compReasonCode.ifBlank { "MANAGER_COMP" }})" else {
                notify("Comp requires manager authorization"); null
            }
            TenderType.CARD -> {
                // Without the WAN link a card is refused at once rather than attempted.
                if (!state.isWanOnline) return null.also { notify("Card authorization needs the WAN link: connect it or take Offline Card") }
                val orderUuid = "ord-" + UUID.randomUUID().toString().take(8)
                // Each attempt uses a fresh order id and a random token. A status found in
                // APPROVED_STATUSES after upper-casing gives a label with the authorization id;
                // any other status, or a failed call, returns null after a notification.
                gatewayApiClient.authorizePayment(orderUuid, amountCents, "tok_" + UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString())
                    .fold(
                        onSuccess = { auth ->
                            if (auth.status.uppercase() in APPROVED_STATUSES) "${method.title} (auth ${auth.authorizationId})"
                            else null.also { notify("Card declined: ${auth.status}") }
                        },
                        onFailure = { null.also { _ -> notify("Card authorization failed: ${it.message}") } }
                    )
            }
            TenderType.OFFLINE_CARD -> {
                // Without a DAO there is nowhere to queue the payment, so the tender is refused
                // without a message.
                val dao = posDao ?: return null
                val pending = dao.getPendingOfflineRiskCents()
                // The ceiling check sees the amount, the risk already queued offline and both
                // configured limits. A refusal shows its message, or a default one.
                val decision = PosOfflinePaymentCrypto.evaluateRiskCeiling(amountCents, pending, state.singleTransactionLimitCents, state.offlineRiskLimitCents)
                if (!decision.allowed) return null.also { notify(decision.message ?: "Offline payment refused") }
                val paymentUuid = UUID.randomUUID().toString()
                // A keystore that fails, or a payload the PAN check refuses, refuses the tender.
                val sealed: EncryptedPaymentPayload = runCatching {
                    PosOfflinePaymentCrypto.encryptPayload(
                        payloadAdapter.toJson(
                            mapOf(
                                "tableId" to state.activeTableId, "amountCents" to amountCents, "currency" to state.configuredCurrencyCode,
                                // The token's hex digits become letters a-p, so no digit run of it passes for a card number.
                                "cardToken" to "tok_" + UUID.randomUUID().toString().replace("-", "").map { 'a' + it.digitToInt(16) }.joinToString(""),
                                // No epoch time or payment UUID here: the PAN check refuses a digit run of them that passes
                                // Luhn; the row keeps paymentUuid and capturedAtEpochMs.
                                "entryMode" to "OFFLINE_EMV"
                            )
                        )
                    )
                }.getOrElse { return null.also { _ -> notify("Offline card not sealed: ${it.message}") } }
                // The sealed payload, IV and key alias are stored alongside the tenant, location,
                // amount and currency in clear.
                dao.upsertOfflinePayment(
                    OfflinePaymentQueueEntity(
                        paymentUuid = paymentUuid, orderUuid = state.activeTableId, tenantId = config.tenantId, locationId = config.locationId,
                        amountCents = amountCents, currency = state.configuredCurrencyCode, encryptedPayloadBase64 = sealed.encryptedPayloadBase64,
                        ivBase64 = sealed.ivBase64, keyAlias = sealed.keyAlias
                    )
                )
                // The risk total and queue count are read again from the database, so the UI
                // includes the new row.
                _uiState.update { it.copy(offlineAccumulatedRiskCents = dao.getPendingOfflineRiskCents(), offlinePaymentQueueCount = dao.getOfflinePayments().size) }
                "${method.title} (queued offline)"
            }
        }
    }

    /** Closes the active check: order, check and ORDER_PAID event stored, receipt printed and spooled. */
    private suspend fun finishSale(tableId: String, tenderLabel: String, method: PaymentMethod) {
        val state = _uiState.value
        val lines = state.tableOrders[tableId].orEmpty()
        // Subtotal and tax are rounded to cents before they are added. Example: 12.50 and 1.00
        // give 1250 + 100 = 1350.
        val subtotalCents = toCents(state.subtotal)
        val taxCents = toCents(state.taxAmount)
        val totalCents = subtotalCents + taxCents
        val orderUuid = "ord-" + UUID.randomUUID().toString().take(8)
        // The order records the table's most recent kitchen ticket number, or 0 when nothing was
        // fired.
        val ticketNumber = state.kitchenTickets.lastOrNull { it.tableLabel == tableId }?.ticketNumber ?: 0
        // The order, its items and a closed check are stored under a new order id, with item
        // prices in cents per unit.
        posDao?.run {
            upsertLocalOrder(LocalOrderEntity(orderUuid, config.tenantId, config.locationId, tableId, ticketNumber, subtotalCents, taxCents, totalCents = totalCents, ticketStatus = "PAID"))
            upsertLocalOrderItems(lines.map { LocalOrderItemEntity(it.id, orderUuid, it.item.id, it.item.name, it.quantity, toCents(it.item.price), it.seatNumber, it.prepStation.name) })
            upsertLocalCheck(LocalCheckEntity(UUID.randomUUID().toString(), orderUuid, config.tenantId, config.locationId, state.selectedSplitMode.name, subtotalCents, taxCents, totalCents = totalCents, checkStatus = "CLOSED"))
        }
        // ORDER_PAID carries the total in cents and the canonical tender type for the gateway.
        queueEvent(
            EventCode.ORDER_PAID, tableId, totalCents / 100.0, tenderLabel,
            mapOf("orderUuid" to orderUuid, "tableId" to tableId, "totalCents" to totalCents, "tenderType" to method.canonicalTenderType.name, "currency" to state.configuredCurrencyCode)
        )
        val receiptId = "R-" + UUID.randomUUID().toString().take(6).uppercase()
        // Receipt lines show a modifier in parentheses and the line price times quantity in cents.
        // Cash opens the drawer, and the tip is always zero.
        val payload = EscPosHardwareDriver.buildReceiptPayload(
            venueName = state.venueName.ifBlank { "Peltero POS" }, tableLabel = tableId, receiptId = receiptId,
            lines = lines.map { EscPosReceiptLine(it.item.name + (it.modifier?.let { m -> " ($m)" } ?: ""), it.quantity, toCents(it.item.price * it.quantity)) },
            subtotalCents = subtotalCents, taxCents = taxCents, tipCents = 0L, totalCents = totalCents, tenderLabel = tenderLabel,
            currencyCode = state.configuredCurrencyCode, openDrawer = method.canonicalTenderType == TenderType.CASH
        )
        // The receipt goes over TCP on the IO dispatcher. Host and port come from system
        // properties, and the host defaults to the loopback address.
        val printed = withContext(Dispatchers.IO) {
            EscPosHardwareDriver.sendOverTcp(
                System.getProperty(PRINTER_HOST_PROPERTY, "127.0.0.1"), Integer.getInteger(PRINTER_PORT_PROPERTY, 9100), payload
            )
        }
        // The receipt is spooled whether or not it printed, with a hex preview and the print
        // outcome.
        posDao?.upsertSpoolerReceipt(
            SpoolerReceiptEntity(receiptId, tableId, totalCents / 100.0, method.name, EscPosHardwareDriver.toHexPreview(payload), if (printed.success) "PRINTED" else "PRINT_FAILED", System.currentTimeMillis())
        )
        // The receipt text and the print channel detail go to the spooler screen. Comp
        // authorization, split parties and change due end with the sale.
        _uiState.update {
            it.copy(
                recentHardwarePrintOutput = receiptText(payload) + "\n[${printed.channel}] ${printed.detail}",
                compAuthorizedByManager = false, splitParties = emptyList(), changeDueCents = 0L,
                notificationMessage = "Sale complete on $tableId: $tenderLabel"
            )
        }
        // Clearing the lines through changeLines turns an ORDERED table back to SEATED and stores
        // it.
        changeLines(tableId) { emptyList() }
        navigateTo(Screen.RECEIPT_SPOOLER)
    }

    /**
     * Rebuilds the split parties from the active check. The per-line modes sum prices in cents and
     * apply the configured tax rate; EVENLY divides the check's own subtotal and tax.
     */
    private fun rebuildSplit(state: PosUiState): PosUiState {
        val lines = state.activeOrderLines
        val rate = state.configuredTaxRatePercent / 100.0
        // Takes cents and gives currency units: 1250 and 100 become 12.5, 1.0 and a total of 13.5.
        fun party(index: Int, seat: Int?, name: String, ids: List<String>, subtotalCents: Long, taxCents: Long) =
            SplitParty(index, seat, name, ids, subtotalCents / 100.0, taxCents / 100.0, (subtotalCents + taxCents) / 100.0)
        fun linesParty(index: Int, seat: Int?, name: String, group: List<OrderLine>): SplitParty {
            // Example: lines of 4.00 and 6.50 at 8% give a subtotal of 1050 cents and tax of 84
            // cents.
            val sub = toCents(group.sumOf { it.item.price * it.quantity })
            return party(index, seat, name, group.map { it.id }, sub, (sub * rate).roundToLong())
        }
        val parties = when (state.selectedSplitMode) {
            SplitMode.FULL -> listOf(linesParty(0, null, "Full Check", lines))
            // One party per seat in ascending seat order. Indices follow that order, not the seat
            // numbers.
            SplitMode.SEAT -> lines.groupBy { it.seatNumber }.toSortedMap().entries.mapIndexed { i, (seat, group) -> linesParty(i, seat, "Seat $seat", group) }
            // CUSTOM gives each line a party of its own, named after the item.
            SplitMode.CUSTOM -> lines.mapIndexed { i, line -> linesParty(i, line.seatNumber, line.item.name, listOf(line)) }
            SplitMode.EVENLY -> {
                // Example: 1001 cents in 3 ways gives 334, 334 and 333. Every party lists all the
                // line ids.
                val ways = state.splitWaysCount
                val sub = toCents(state.subtotal)
                val tax = toCents(state.taxAmount)
                (0 until ways).map { i ->
                    // The cents that do not divide evenly go to the first parties.
                    party(i, null, "Guest ${i + 1} of $ways", lines.map { it.id }, sub / ways + if (i < sub % ways) 1 else 0, tax / ways + if (i < tax % ways) 1 else 0)
                }
            }
        }
        // An empty check yields no parties in any mode.
        return state.copy(splitParties = if (lines.isEmpty()) emptyList() else parties)
    }

    // ---------------------------------------------------------------- diagnostics & drain

    fun toggleWanLink() {
        // Any state other than DISCONNECTED counts as up, so the toggle also disconnects a tunnel
        // that is still connecting.
        if (tunnelClient.connectionState.value == TunnelConnectionState.DISCONNECTED) tunnelClient.connect() else tunnelClient.disconnect()
    }

    fun testWanPing() {
        // Shows progress text, then either the health reply's status, service and version or the
        // failure message.
        _uiState.update { it.copy(pingStatusText = "Pinging gateway...") }
        viewModelScope.launch {
            val text = gatewayApiClient.checkHealth().fold(
                onSuccess = { "Gateway ${it.status} · ${it.service} ${it.version}" },
                onFailure = { "Ping failed: ${it.message}" }
            )
            _uiState.update { it.copy(pingStatusText = text) }
        }
    }

    /** Sends the pending outbound events to the gateway under a lease; acked ones leave the queue, the rest return to pending. */
    fun retryDrain() {
        // Without a DAO there is no queue, so nothing happens.
        val dao = posDao ?: return
        // The flag stops a second drain from starting while one runs.
        if (_uiState.value.isDraining) return
        _uiState.update { it.copy(isDraining = true) }
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // In-flight rows whose lease has expired are released first, so events left by an
            // interrupted drain get sent again.
            dao.recoverExpiredInFlightLeases(now)
            val pending = dao.getOutboundEvents().filter { it.status == OutboundEventQueueEntity.STATUS_PENDING }
            if (pending.isEmpty()) {
                _uiState.update { it.copy(isDraining = false, notificationMessage = "Outbound queue is empty") }
                return@launch
            }
            val ids = pending.map { it.eventId }
            // The claimed rows hold a lease of LEASE_MS, after which a later drain can recover
            // them.
            dao.markOutboundEventsInFlight(ids, now + LEASE_MS)
            // Each stored payload is parsed back into a map. Unreadable JSON becomes an empty map,
            // and null values are dropped.
            val envelopes = pending.map {
                GatewayEventEnvelopeDto(
                    it.eventId, it.eventType, it.createdAtEpochMs, it.tenantId, it.locationId, config.terminalId, it.sequence.toInt(),
                    runCatching { payloadAdapter.fromJson(it.payloadJson) }.getOrNull().orEmpty().filterValues { v -> v != null }.mapValues { e -> e.value!! }
                )
            }
            // Only ids that were actually sent count as accepted. A failed call gives an empty
            // set, so every event goes back to pending.
            val accepted = gatewayApiClient.syncBatch(envelopes).getOrNull()?.acceptedEventIds.orEmpty().filter { it in ids }.toSet()
            if (accepted.isNotEmpty()) {
                // Accepted events leave both the outbound queue and the displayed queue table.
                dao.deleteOutboundEventsByIds(accepted.toList())
                dao.deleteQueueEventsByIds(accepted.toList())
            }
            // Events that were not accepted return to pending with no lease and with both attempt
            // counters raised.
            pending.filter { it.eventId !in accepted }.forEach {
                dao.upsertOutboundEvent(it.copy(status = OutboundEventQueueEntity.STATUS_PENDING, leaseExpiresEpochMs = null, attempts = it.attempts + 1, attemptCount = it.attemptCount + 1))
            }
            // In state, accepted events disappear, and the rest of this batch show Retry Pending
            // with one more attempt.
            _uiState.update { s ->
                s.copy(
                    isDraining = false,
                    queueEvents = s.queueEvents.filter { it.eventId !in accepted }
                        .map { if (it.eventId in ids) it.copy(attempts = it.attempts + 1, statusBadge = "Retry Pending") else it },
                    notificationMessage = "Drained ${accepted.size} of ${pending.size} queued events"
                )
            }
        }
    }

    fun exportLog() {
        val state = _uiState.value
        // The file name holds the current epoch milliseconds, so each export writes a new file in
        // the app's private files directory.
        val file = File(getApplication<Application>().filesDir, "pos-diagnostic-${System.currentTimeMillis()}.log")
        file.writeText(buildString {
            appendLine("Terminal ${state.terminalId} · ${state.venueName} · ${state.locationName}")
            appendLine("== Audit log")
            // Each audit line carries both hashes, so the chain can be checked from the export.
            state.auditLogs.forEach { appendLine("${it.timeFormatted} ${it.auditId} ${it.actorStaffName} ${it.action} ${it.reasonCode.orEmpty()} ${it.entityUuid} prev=${it.previousHash} hash=${it.entryHash}") }
            appendLine("== Outbound queue")
            state.queueEvents.forEach { appendLine("${it.seq} ${it.eventId} ${it.eventType} ${it.tableId} ${it.details} attempts=${it.attempts} ${it.statusBadge}") }
        })
        notify("Diagnostic log exported to ${file.absolutePath}")
    }

    // ---------------------------------------------------------------- helpers

    private fun changeActiveLines(change: (List<OrderLine>) -> List<OrderLine>) = changeLines(_uiState.value.activeTableId, change)

    /** Replaces a table's lines; its status and check total follow them, and the table is stored with its lines. */
    private fun changeLines(tableId: String, change: (List<OrderLine>) -> List<OrderLine>) {
        // Runs inside update, so the lines, the table and the split are recomputed together from
        // one snapshot.
        _uiState.update { s ->
            val lines = change(s.tableOrders[tableId].orEmpty())
            // The check total includes tax: lines worth 20.00 at 8% give 21.60.
            val rate = s.configuredTaxRatePercent / 100.0
            s.copy(
                tableOrders = if (lines.isEmpty()) s.tableOrders - tableId else s.tableOrders + (tableId to lines),
                tables = s.tables.map { t ->
                    // The first line on a table with no guests seats one, served by the signed-in staff member.
                    val firstLine = lines.isNotEmpty() && t.guests == 0
                    if (t.id != tableId) t else t.copy(
                        currentCheck = lines.sumOf { it.item.price * it.quantity } * (1 + rate),
                        status = when {
                            // A table with lines becomes ORDERED unless the bill was requested. A
                            // table emptied while ORDERED returns to SEATED, and every other table
                            // keeps its status.
                            lines.isNotEmpty() && t.status != TableStatus.BILL_REQUESTED -> TableStatus.ORDERED
                            lines.isEmpty() && t.status == TableStatus.ORDERED -> TableStatus.SEATED
                            else -> t.status
                        },
                        guests = if (firstLine) 1 else t.guests,
                        serverName = if (firstLine) s.currentStaff.name else t.serverName
                    )
                }
            ).let { if (it.selectedSplitMode != SplitMode.FULL || it.splitParties.isNotEmpty()) rebuildSplit(it) else it }
        }
        // Storage and the LAN push run after the update, from the new state.
        persistTable(tableId)
    }

    private fun updateTable(tableId: String, change: (TableItem) -> TableItem) {
        // Applies the change to one table, then stores it with its lines and pushes the live data.
        _uiState.update { s -> s.copy(tables = s.tables.map { if (it.id == tableId) change(it) else it }) }
        persistTable(tableId)
    }

    private fun persistTable(tableId: String) {
        val state = _uiState.value
        // An unknown table skips both the write and the push. An unprovisioned terminal skips only
        // the database write.
        val table = state.tables.firstOrNull { it.id == tableId } ?: return
        if (state.isProvisioned) posDao?.upsertTable(table.toEntity(state.tableOrders[tableId].orEmpty()))
        pushLanLiveData()
    }

    /**
     * The highest number in state plus one, starting at 101 when there are none. Bumped tickets
     * still count, so their numbers are not given out again.
     */
    private fun nextTicketNumber(): Int = (_uiState.value.kitchenTickets.maxOfOrNull { it.ticketNumber } ?: 100) + 1

    private fun addTicket(ticket: KitchenTicket) {
        // Appends, stores and pushes to the hub; the push also raises the hub's ticket counter.
        _uiState.update { it.copy(kitchenTickets = it.kitchenTickets + ticket) }
        posDao?.upsertKitchenTicket(ticket.toEntity())
        pushLanLiveData()
    }

    private fun saveTicket(ticket: KitchenTicket) {
        // Replaces the ticket with the same number and stores it, without a LAN push.
        _uiState.update { s -> s.copy(kitchenTickets = s.kitchenTickets.map { if (it.ticketNumber == ticket.ticketNumber) ticket else it }) }
        posDao?.upsertKitchenTicket(ticket.toEntity())
    }

    /** Queues an event for the gateway: shown in queueEvents and kept in outbound_event_queue for the drain. */
    private fun queueEvent(code: EventCode, tableId: String, amount: Double?, details: String, payload: Map<String, Any?>) {
        // The payload is serialized once, and its length is shown as the event size.
        val json = payloadAdapter.toJson(payload)
        // The highest stored outbound sequence plus one, or 1 when the queue is empty. It is shown
        // with at least two digits, so 1 becomes 01 and 123 stays 123. Without a DAO every event
        // gets 1.
        val sequence = (posDao?.getOutboundEvents()?.maxOfOrNull { it.sequence } ?: 0L) + 1
        val event = QueueEvent(
            eventId = UUID.randomUUID().toString(), seq = "%02d".format(sequence), eventType = code, tableId = tableId, amount = amount,
            details = details, timestampEpochMs = System.currentTimeMillis(), timeFormatted = SimpleDateFormat("hh:mm:ss a", Locale.US).format(Date()),
            payloadSize = "${json.length} B", statusBadge = "Queued", storageInfo = "outbound_event_queue"
        )
        // The same event id keys the displayed row and the outbound row, which lets retryDrain
        // delete both when the gateway acknowledges it.
        posDao?.upsertQueueEvent(event.toEntity())
        posDao?.upsertOutboundEvent(OutboundEventQueueEntity(event.eventId, config.tenantId, config.locationId, code.name, sequence, json))
        _uiState.update { it.copy(queueEvents = it.queueEvents + event) }
    }

    /** Keeps the LAN hub's tables, menu, staff and open tickets current. */
    private fun pushLanLiveData() {
        // Nothing is pushed without an active hub server or before the terminal is provisioned.
        val server = MasterLanForegroundService.activeServer ?: return
        val s = _uiState.value
        if (!s.isProvisioned) return
        // Staff go to the hub with their PIN hashes, salts and validity; only unbumped tickets are
        // sent.
        server.updateLiveData(
            s.tables.map { LanTableSnapshot(it.id, it.seats, it.status.name, it.guests, it.currentCheck) },
            s.menuItems.map { LanMenuItemSnapshot(it.id, it.name, toCents(it.price), it.category.name, it.prepStation.name, it.is86ed) },
            s.staffMembers.map { LanStaffSnapshot(it.id, it.name, it.role.name, it.badgeNumber, it.pinHash, it.pinSalt, it.revokedAtEpochMs, it.validUntilEpochMs) },
            s.kitchenTickets.filter { it.status != TicketStatus.BUMPED }.map { it.toLanSnapshot() }
        )
        // The hub numbers handheld tickets after the highest number the terminal has used.
        s.kitchenTickets.maxOfOrNull { it.ticketNumber }?.let { highest -> server.ticketSeq.updateAndGet { maxOf(it, highest) } }
    }

    /**
     * Each snapshot gets a new event id, so every broadcast of the same ticket is a distinct
     * event.
     */
    private fun KitchenTicket.toLanSnapshot() = LanTicketSnapshot(
        eventId = UUID.randomUUID().toString(), ticketNumber = ticketNumber, orderUuid = orderUuid, tableLabel = tableLabel,
        serverName = serverName, prepStation = prepStation.name, status = status.name, timestampMs = createdAtEpochMs,
        items = items.map { LanTicketItemSnapshot(it.instanceId, it.name, it.quantity, it.seatNumber, it.modifier, it.prepStation.name) }
    )

    /**
     * Limits, property keys and pure helpers used by the view model.
     */
    companion object {
        // This many consecutive failures lock the terminal until a manager override.
        const val MAX_PIN_ATTEMPTS = 5
        const val MAX_PIN_LENGTH = 6
        // Key of the single security-state row, and the entity id of terminal-level audit entries.
        const val TERMINAL_KEY = "TERM-04"
        const val APP_VERSION = "1.0.0"
        // System property keys that are read at each use rather than cached.
        const val BADGE_PROPERTY = "pos.badge"
        const val PRINTER_HOST_PROPERTY = "pos.printer.host"
        const val PRINTER_PORT_PROPERTY = "pos.printer.port"
        // Lease length for events claimed by a drain.
        private const val LEASE_MS = 30_000L
        // Previous hash of the first audit entry, with the same length as a SHA-256 hex digest.
        private val GENESIS_HASH = "0".repeat(64)
        // Gateway statuses counted as approval, compared after upper-casing.
        private val APPROVED_STATUSES = setOf("APPROVED", "AUTHORIZED", "CAPTURED")

        // Matches after trimming and ignoring case, so " mains " gives MAINS; no match gives the
        // fallback.
        private inline fun <reified E : Enum<E>> enumOr(name: String, fallback: E): E =
            enumValues<E>().firstOrNull { it.name.equals(name.trim(), ignoreCase = true) } ?: fallback

        /** This terminal's LAN IPv4 address (a site-local one first), or "" when it has none. */
        private fun lanIpv4Address(): String = runCatching {
            // Only interfaces that are up and not loopback are used, and site-local addresses sort
            // first. Any exception gives an empty string.
            NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }.filterIsInstance<Inet4Address>()
                .sortedByDescending { it.isSiteLocalAddress }.firstOrNull()?.hostAddress
        }.getOrNull().orEmpty()

        // Rounds to the nearest cent: 12.5 becomes 1250, and 0.125 becomes 13.
        internal fun toCents(amount: Double): Long = (amount * 100.0).roundToLong()

        // Lowercase hex with two digits per byte, which makes 64 characters for SHA-256.
        internal fun sha256Hex(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        /** The printable text of an ESC/POS receipt, without its command bytes. */
        internal fun receiptText(payload: ByteArray): String {
            // ISO-8859-1 maps each byte to exactly one char, so command sequences can be removed
            // as strings without corrupting the other bytes.
            var text = String(payload, Charsets.ISO_8859_1)
            listOf(EscPosHardwareDriver.ESC_INIT, EscPosHardwareDriver.ALIGN_CENTER, EscPosHardwareDriver.ALIGN_LEFT, EscPosHardwareDriver.CUT_PARTIAL, EscPosHardwareDriver.RJ12_DRAWER_KICK)
                .forEach { text = text.replace(String(it, Charsets.ISO_8859_1), "") }
            // Encoding back to the original bytes and decoding them as UTF-8 restores multi-byte
            // characters in the receipt text.
            return String(text.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8).trimEnd()
        }
    }
}

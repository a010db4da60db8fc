package com.example.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.PosDatabase
import com.example.model.Screen
import com.example.ui.TestCloud.MANAGER_PIN
import com.example.ui.TestCloud.awaitState
import com.example.ui.TestCloud.json
import com.example.ui.TestCloud.pairedViewModel
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PairingAndSecurityTest {
    @get:Rule
    val cloud = MockWebServer()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val models = mutableListOf<PosViewModel>()

    private fun viewModel() = PosViewModel(app).also { models += it }

    @Before
    fun clearDatabase() = PosDatabase.getInstance(app).clearAllTables()

    @After
    fun stopTunnels() = models.forEach { it.tunnelClient.disconnect() }

    @Test
    fun claimCodePairsAndStoresTheTerminal() {
        val vm = pairedViewModel(app, cloud).also { models += it }
        val state = vm.uiState.value
        assertEquals(Screen.PIN_LOCK, state.currentScreen)
        assertEquals("Bistro Nord", state.venueName)
        assertEquals("Harbour", state.locationName)
        assertEquals("term-7", state.terminalId)
        assertEquals(8.25, state.configuredTaxRatePercent, 0.0001)
        assertTrue(state.lanPairingCode.matches(Regex("\\d{6}")))
        assertTrue("unavailable item comes in 86'd", state.menuItems.single { it.id == "m-lobster" }.is86ed)
        val dao = PosDatabase.getInstance(app).posDao()
        assertEquals(2, dao.getAllStaff().size)
        assertEquals(3, dao.getAllTables().size)

        val restarted = viewModel().uiState.value
        assertTrue(restarted.isProvisioned)
        assertEquals(Screen.PIN_LOCK, restarted.currentScreen)
        assertEquals(listOf("Ana Server", "Max Manager"), restarted.staffMembers.map { it.name })
    }

    @Test
    fun adminSignInListsLocationsAndErrorsShow() {
        cloud.enqueue(json("""{"requiresLocationSelection":true,"tenant":{"tenantId":"ten-1","slug":"bistro","name":"Bistro Nord"},
            "locations":[{"locationId":"loc-1","name":"Harbour"},{"locationId":"loc-2","name":"Old Town"}]}"""))
        cloud.enqueue(json("""{"error":"Invalid email or password"}""", 401))
        val vm = viewModel()
        assertEquals(Screen.CLOUD_PAIRING, vm.uiState.value.currentScreen)
        val url = cloud.url("/").toString().trimEnd('/')
        vm.claimWithCredentials(url, "owner@bistro.test", "pw", "bistro", null, "Front")
        val listed = awaitState(vm) { it.pendingLocations.isNotEmpty() }
        assertEquals(listOf("Harbour", "Old Town"), listed.pendingLocations.map { it.name })
        assertEquals("Bistro Nord", listed.pendingVenueName)
        vm.clearPendingLocations()
        assertTrue(vm.uiState.value.pendingLocations.isEmpty())
        vm.claimWithCredentials(url, "owner@bistro.test", "bad", "bistro", null, "Front")
        assertEquals("Invalid email or password", awaitState(vm) { it.pairingError != null }.pairingError)
        assertFalse(vm.uiState.value.isProvisioned)
    }

    @Test
    fun pinSignsInAndFiveFailuresLockAcrossRestart() {
        val vm = pairedViewModel(app, cloud).also { models += it }
        TestCloud.signIn(vm)
        assertEquals("Ana Server", vm.uiState.value.currentStaff.name)
        assertEquals(Screen.FLOOR_PLAN, vm.uiState.value.currentScreen)

        val fresh = viewModel()
        repeat(5) { attempt ->
            "0000".forEach { fresh.addPinDigit(it) }
            fresh.submitPin()
            awaitState(fresh) { it.failedPinAttempts == attempt + 1 }
            if (attempt == 0) assertEquals("Invalid PIN. Attempt 1 of 5", fresh.uiState.value.pinErrorMessage)
        }
        assertTrue(fresh.uiState.value.isSessionLocked)
        assertEquals(Screen.MANAGER_OVERRIDE, fresh.uiState.value.currentScreen)
        assertTrue("still locked after restart", viewModel().uiState.value.isSessionLocked)
    }

    @Test
    fun revokedStaffCannotSignIn() {
        pairedViewModel(app, cloud).also { models += it }
        val dao = PosDatabase.getInstance(app).posDao()
        dao.upsertStaffList(dao.getAllStaff().map { it.copy(revokedAtEpochMs = 1L) })
        val vm = viewModel()
        TestCloud.SERVER_PIN.forEach { vm.addPinDigit(it) }
        vm.submitPin()
        awaitState(vm) { it.failedPinAttempts == 1 }
        assertFalse(vm.uiState.value.isAuthenticated)
    }

    @Test
    fun managerOverrideUnlocksOnlyForAManagerPin() {
        val vm = pairedViewModel(app, cloud).also { models += it }
        vm.persistSecurityState(5, true)
        val locked = viewModel()
        assertTrue(locked.uiState.value.isSessionLocked)

        locked.verifyManagerPin("12a4")
        assertEquals("Invalid Manager PIN. Enter 4-6 digits.", awaitState(locked) { it.managerFeedback != null }.managerFeedback)
        locked.verifyManagerPin(TestCloud.SERVER_PIN)
        awaitState(locked) { it.managerFeedback == "Invalid Manager PIN. Supervisor authorization required." }
        assertTrue(locked.uiState.value.isSessionLocked)

        MANAGER_PIN.forEach { locked.addManagerPinDigit(it) }
        locked.verifyManagerPin(locked.uiState.value.managerPinInput)
        val open = awaitState(locked) { it.currentScreen == Screen.WORKSPACE }
        assertFalse(open.isSessionLocked)
        assertEquals(0, open.failedPinAttempts)
        assertFalse(viewModel().uiState.value.isSessionLocked)

        val logs = open.auditLogs
        assertEquals(listOf("MANAGER_OVERRIDE_DENIED", "MANAGER_OVERRIDE_DENIED", "MANAGER_SECURITY_OVERRIDE"), logs.takeLast(3).map { it.action })
        logs.zipWithNext().forEach { (before, after) -> assertEquals(before.entryHash, after.previousHash) }
        assertEquals(logs.map { it.auditId }, PosDatabase.getInstance(app).posDao().getAllAuditLogs().map { it.auditId }.reversed())
    }

    @Test
    fun navigateBackWalksTheStack() {
        val vm = viewModel()
        vm.navigateTo(Screen.FLOOR_PLAN)
        vm.navigateTo(Screen.WORKSPACE)
        vm.navigateTo(Screen.WORKSPACE)
        vm.navigateBack()
        assertEquals(Screen.FLOOR_PLAN, vm.uiState.value.currentScreen)
        vm.navigateBack()
        vm.navigateBack()
        assertEquals(listOf(Screen.CLOUD_PAIRING), vm.uiState.value.screenBackstack)
    }
}

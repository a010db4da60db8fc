/*
 * Starts MainActivity under Robolectric and checks which screen the app shows for a given UI
 * state. It also checks that the LAN hub service stops itself when its port is taken, and that
 * every screen composes. The state tests write directly into the activity's PosViewModel _uiState
 * and wait for Compose to go idle before looking for texts.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import com.example.model.Screen
import com.example.network.MasterLanForegroundService
import com.example.ui.PosViewModel
import java.net.ServerSocket
import kotlinx.coroutines.flow.update
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Looked up on each use. The provider returns the activity's single instance, so writes to its
     * state reach the UI.
     */
    private val vm get() = ViewModelProvider(compose.activity)[PosViewModel::class.java]

    /**
     * True when at least one node shows the text; unlike assertExists, this tolerates duplicates.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun unpairedTerminalOpensOnThePairingScreen() {
        compose.onNodeWithText("Location Claim Code").assertExists()
        compose.onNodeWithText("Admin Sign-In").assertExists()
    }

    @Test
    fun screenClampingFollowsProvisioningLockAndSignIn() {
        // A lock alone does not move the screen: an unprovisioned terminal stays on pairing.
        vm._uiState.update { it.copy(isSessionLocked = true) }
        compose.waitForIdle()
        assertTrue("unprovisioned stays on pairing", shows("Admin Sign-In"))

        // Once provisioned, the lock takes precedence over the requested FLOOR_PLAN.
        vm._uiState.update { it.copy(isProvisioned = true, currentScreen = Screen.FLOOR_PLAN) }
        compose.waitForIdle()
        assertTrue("locked shows manager override", shows("Manager Override"))

        vm._uiState.update { it.copy(isSessionLocked = false) }
        compose.waitForIdle()
        assertTrue("signed out shows the PIN pad", shows("Unlock"))

        // Only when provisioned, unlocked and signed in does the requested screen appear.
        vm._uiState.update { it.copy(isAuthenticated = true) }
        compose.waitForIdle()
        assertTrue("signed in shows the requested screen", shows("Walk-In"))
    }

    @Test
    fun lanHubServiceThatCannotListenStopsInsteadOfAdvertising() {
        // The hub's port is taken, by this holder or by something else already.
        val holder = runCatching { ServerSocket(MasterLanForegroundService.DEFAULT_PORT) }.getOrNull()
        try {
            val service = Robolectric.buildService(MasterLanForegroundService::class.java).create()
            // The service must stop itself during create.
            assertTrue(shadowOf(service.get()).isStoppedBySelf)
            service.destroy()
        } finally {
            holder?.close()
        }
    }

    @Test
    fun everyScreenComposes() {
        // Passes as long as composing each screen and the final back press throw nothing.
        Screen.entries.forEach { screen ->
            vm._uiState.update { it.copy(isProvisioned = true, isAuthenticated = true, currentScreen = screen) }
            compose.waitForIdle()
        }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }
}

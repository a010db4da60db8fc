package com.example.ui

import android.os.Looper
import java.time.Duration
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/** Cloud answers for view-model tests, served by MockWebServer. */
object TestCloud {
    const val SERVER_PIN = "2468"
    const val MANAGER_PIN = "1357"

    private fun pinHash(pin: String): String {
        val salt = "salt-$pin"
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(pin.toCharArray(), salt.toByteArray(), 100_000, 256)).encoded
        return "pbkdf2_sha256\$100000\$$salt\$" + key.joinToString("") { "%02x".format(it) }
    }

    private val staffJson by lazy {
        """[{"staffId":"st-1","name":"Ana Server","role":"SERVER","pinHash":"${pinHash(SERVER_PIN)}"},
           {"staffId":"st-9","name":"Max Manager","role":"MANAGER","pinHash":"${pinHash(MANAGER_PIN)}"}]"""
    }

    fun bootstrap(server: MockWebServer, items: String = DEFAULT_ITEMS) = """
        {"tenant":{"tenantId":"ten-1","slug":"bistro","name":"Bistro Nord","currency":"USD"},
         "location":{"locationId":"loc-1","name":"Harbour","address":"1 Quay","claimCode":"HARBOUR-1",
           "tables":[{"tableId":"T-1","seats":2,"zone":"MAIN_DINING"},{"tableId":"T-2","seats":4,"zone":"PATIO"},{"tableId":"T-3","seats":6,"zone":"PATIO"}]},
         "terminal":{"terminalId":"term-7","name":"Front","terminalToken":"tok-7","lanSharedSecret":"lan-secret",
           "gatewayBaseUrl":"${server.url("/").toString().trimEnd('/')}","gatewayWsUrl":"ws://127.0.0.1:1/ws/edge-tunnel"},
         "menu":{"taxRates":[{"rate":825,"isDefault":true}],"items":$items},
         "staff":$staffJson}
    """.trimIndent()

    const val DEFAULT_ITEMS = """[{"itemId":"m-burger","name":"Burger","priceCents":1650,"category":"MAINS","prepStation":"GRILL"},
        {"itemId":"m-fries","name":"Fries","priceCents":650,"category":"SIDES","prepStation":"FRY"},
        {"itemId":"m-steak","name":"Steak","priceCents":12000,"category":"MAINS","prepStation":"GRILL"},
        {"itemId":"m-lobster","name":"Lobster","priceCents":5200,"category":"MAINS","prepStation":"GRILL","isAvailable":false}]"""

    fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    /** Runs the main looper (advancing its clock) until [done] holds, or fails after a few seconds. */
    fun awaitState(vm: PosViewModel, what: String = "state", done: (PosUiState) -> Boolean): PosUiState {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done(vm.uiState.value)) return vm.uiState.value
            Thread.sleep(10)
        }
        throw AssertionError("Timed out waiting for $what: ${vm.uiState.value}")
    }

    /** A view model paired through the claim-code job against [server]. */
    fun pairedViewModel(app: android.app.Application, server: MockWebServer): PosViewModel {
        server.enqueue(json(bootstrap(server)))
        val vm = PosViewModel(app)
        vm.claimWithCode(server.url("/").toString().trimEnd('/'), "harbour-1", "Front")
        awaitState(vm, "pairing") { it.isProvisioned && !it.pairingInProgress }
        server.takeRequest()
        // No gateway tunnel answers here: stop its reconnect loop so isWanOnline stays as a test sets it.
        vm.tunnelClient.disconnect()
        awaitState(vm, "tunnel down") { !it.isWanOnline }
        return vm
    }

    fun signIn(vm: PosViewModel, pin: String = SERVER_PIN) {
        pin.forEach { vm.addPinDigit(it) }
        vm.submitPin()
        awaitState(vm, "sign-in") { it.isAuthenticated }
    }
}

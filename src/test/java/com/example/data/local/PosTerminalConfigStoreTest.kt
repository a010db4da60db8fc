/*
 * Saves a fully paired PosTerminalConfig through PosTerminalConfigStore on the Robolectric app
 * context, then checks load, isProvisioned, rotation of the pairing code, and clear.
 */
package com.example.data.local

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PosTerminalConfigStoreTest {
    private val store = PosTerminalConfigStore(ApplicationProvider.getApplicationContext())
    private val paired = PosTerminalConfig(
        isProvisioned = true, tenantId = "t1", locationId = "l1", terminalId = "term-1", terminalToken = "tok",
        lanSharedSecret = "secret", venueName = "Bistro", taxRatePercent = 8.25, currencyCode = "USD"
    )

    @Test
    fun savedConfigLoadsBackWithAPairingCode() {
        store.save(paired)
        val loaded = store.load()
        // The store generates the pairing code itself, so the code is copied from the loaded value
        // before the rest is compared.
        assertEquals(paired.copy(lanPairingCode = loaded.lanPairingCode), loaded)
        // The code is exactly six digits.
        assertTrue(loaded.lanPairingCode.matches(Regex("\\d{6}")))
        assertTrue(store.isProvisioned())
    }

    @Test
    fun provisionedNeedsEveryCredential() {
        store.save(paired.copy(lanSharedSecret = ""))
        // An empty LAN secret alone makes the terminal count as unprovisioned.
        assertFalse(store.isProvisioned())
    }

    @Test
    fun rotationAndClear() {
        store.save(paired)
        val before = store.load().lanPairingCode
        val rotated = store.rotateLanPairingCode()
        assertEquals(rotated, store.load().lanPairingCode)
        assertNotEquals(before, rotated)
        store.clear()
        assertFalse(store.load().isProvisioned)
        // After clear, the currency falls back to BDT, not the saved USD.
        assertEquals("the declared default currency", "BDT", store.load().currencyCode)
    }
}

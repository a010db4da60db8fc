/*
 * Tests the receipt bytes built by EscPosHardwareDriver and the sending of them over TCP. receipt
 * builds one line of 2 Burgers for 3300 cents, a zero tip and a 3572-cent total, with or without
 * the drawer kick.
 */
package com.example.hardware

import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EscPosHardwareDriverTest {
    private fun receipt(openDrawer: Boolean) = EscPosHardwareDriver.buildReceiptPayload(
        "Bistro", "T-4", "R-1", listOf(EscPosReceiptLine("Burger", 2, 3300)), 3300, 272, 0, 3572, "Cash Drawer", "USD", openDrawer
    )

    @Test
    fun receiptBytes() {
        val bytes = receipt(openDrawer = true)
        val text = String(bytes, Charsets.UTF_8)
        // The payload starts with the 2-byte init sequence.
        assertArrayEquals(EscPosHardwareDriver.ESC_INIT, bytes.copyOfRange(0, 2))
        // Amounts are shown in major units: 3300 cents prints as USD 33.00.
        assertTrue(text.contains("2x Burger  USD 33.00\n"))
        assertTrue(text.contains("Total:    USD 35.72\n"))
        assertFalse("no tip line for a zero tip", text.contains("Tip:"))
        val kick = EscPosHardwareDriver.RJ12_DRAWER_KICK
        // The 4-byte partial cut comes last, followed by the kick, so the drawer opens after the
        // cut.
        assertArrayEquals(EscPosHardwareDriver.CUT_PARTIAL + kick, bytes.copyOfRange(bytes.size - kick.size - 4, bytes.size))
        val noKick = receipt(openDrawer = false)
        // Without a kick, the cut is the final 4 bytes.
        assertArrayEquals(EscPosHardwareDriver.CUT_PARTIAL, noKick.copyOfRange(noKick.size - 4, noKick.size))
    }

    @Test
    fun tcpDispatchDeliversTheBytes() {
        val payload = receipt(openDrawer = false)
        // Port 0 lets the OS choose a free port. The reader collects bytes until the driver closes
        // the connection, so the comparison also proves that the driver closes it.
        ServerSocket(0).use { server ->
            var received = ByteArray(0)
            val reader = thread { server.accept().use { received = it.getInputStream().readBytes() } }
            val result = EscPosHardwareDriver.sendOverTcp("127.0.0.1", server.localPort, payload)
            // Waits at most 5 seconds for the reader to finish.
            reader.join(5000)
            assertTrue(result.success)
            assertEquals(payload.size, result.bytesWritten)
            assertArrayEquals(payload, received)
        }
        // Binding and then releasing a port leaves nothing listening there, so the send is
        // refused: success is false and 0 bytes are written.
        val port = ServerSocket(0).use { it.localPort }
        val failed = EscPosHardwareDriver.sendOverTcp("127.0.0.1", port, payload)
        assertFalse(failed.success)
        assertEquals(0, failed.bytesWritten)
    }
}

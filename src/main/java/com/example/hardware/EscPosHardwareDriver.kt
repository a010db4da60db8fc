/*
 * Builds receipt printer byte payloads and sends them to a printer over TCP or a USB bulk
 * endpoint. buildReceiptPayload joins the fixed command byte sequences with text lines into one
 * array. toHexPreview shows any payload as spaced hex. The two send methods take such a payload
 * and return a HardwareDispatchResult with success, bytes written, elapsed time, channel and
 * detail. No state is kept between calls.
 */
package com.example.hardware

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.peltero.contract.MoneyMath
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.math.max

object EscPosHardwareDriver {
    val ESC_INIT = byteArrayOf(0x1B, 0x40)
    val ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01)
    val ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00)
    val CUT_PARTIAL = byteArrayOf(0x1D, 0x56, 0x41, 0x03)
    /**
     * Appended only when openDrawer is true, and always after the cut sequence.
     */
    val RJ12_DRAWER_KICK = byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte())

    fun buildReceiptPayload(
        venueName: String,
        tableLabel: String,
        receiptId: String,
        lines: List<EscPosReceiptLine>,
        subtotalCents: Long,
        taxCents: Long,
        tipCents: Long,
        totalCents: Long,
        tenderLabel: String,
        currencyCode: String = "USD",
        openDrawer: Boolean = false
    ): ByteArray {
        // Text goes through Kotlin's toByteArray(), which encodes UTF-8, so any non-ASCII venue or
        // item name becomes multibyte output.
        val out = ByteArrayOutputStream()
        out.write(ESC_INIT)
        out.write(ALIGN_CENTER)
        out.write("$venueName\n".toByteArray())
        out.write("Receipt $receiptId | Table $tableLabel\n".toByteArray())
        out.write("--------------------------------\n".toByteArray())
        // The header above is centred; switching here leaves the item lines and totals
        // left-aligned.
        out.write(ALIGN_LEFT)
        // For example, quantity 2, name "Tea" and 350 cents gives "2x Tea  " followed by
        // MoneyMath's formatting of 350 in currencyCode.
        lines.forEach { line ->
            out.write("${line.quantity}x ${line.name}  ${MoneyMath.formatCurrency(line.lineTotalCents, currencyCode)}\n".toByteArray())
        }
        out.write("--------------------------------\n".toByteArray())
        // Subtotal, tax and total print exactly as passed; nothing here checks them against the
        // sum of the item lines.
        out.write("Subtotal: ${MoneyMath.formatCurrency(subtotalCents, currencyCode)}\n".toByteArray())
        out.write("Tax:      ${MoneyMath.formatCurrency(taxCents, currencyCode)}\n".toByteArray())
        // A tip of zero or below prints no Tip line.
        if (tipCents > 0L) out.write("Tip:      ${MoneyMath.formatCurrency(tipCents, currencyCode)}\n".toByteArray())
        out.write("Total:    ${MoneyMath.formatCurrency(totalCents, currencyCode)}\n".toByteArray())
        // The extra blank line feeds paper before the cut sequence.
        out.write("Tender:   $tenderLabel\n\n".toByteArray())
        out.write(CUT_PARTIAL)
        if (openDrawer) out.write(RJ12_DRAWER_KICK)
        return out.toByteArray()
    }

    /**
     * For example, bytes 0x1B, 0x40 give "1B 40".
     */
    fun toHexPreview(bytes: ByteArray): String {
        return bytes.joinToString(" ") { "%02X".format(it) }
    }

    fun sendOverTcp(
        host: String,
        port: Int = 9100,
        payload: ByteArray,
        timeoutMs: Int = 1000
    ): HardwareDispatchResult {
        val started = System.nanoTime()
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), timeoutMs)
                socket.getOutputStream().use { out ->
                    out.write(payload)
                    out.flush()
                }
            }
            // Floored at 1, so a send taking 0.4 ms reports 1 ms.
            val elapsedMs = ((System.nanoTime() - started) / 1_000_000L).coerceAtLeast(1L)
            HardwareDispatchResult(
                success = true,
                bytesWritten = payload.size,
                elapsedMs = elapsedMs,
                channel = "TCP:$host:$port",
                detail = "Dispatched ${payload.size} bytes in $elapsedMs ms"
            )
        } catch (e: Exception) {
            // Any exception from connect or write yields success false and 0 bytes, with the
            // exception message or a fixed fallback as detail.
            val elapsedMs = ((System.nanoTime() - started) / 1_000_000L).coerceAtLeast(1L)
            HardwareDispatchResult(
                success = false,
                bytesWritten = 0,
                elapsedMs = elapsedMs,
                channel = "TCP:$host:$port",
                detail = e.message ?: "TCP printer unreachable"
            )
        }
    }

    fun sendOverUsb(
        usbManager: UsbManager,
        device: UsbDevice,
        payload: ByteArray,
        timeoutMs: Int = 500
    ): HardwareDispatchResult {
        val started = System.nanoTime()
        // First interface that is a printer class or has any endpoints
        val printIf = (0 until device.interfaceCount)
            .map(device::getInterface)
            .firstOrNull { it.interfaceClass == UsbConstants.USB_CLASS_PRINTER || it.endpointCount > 0 }
            ?: return HardwareDispatchResult(false, 0, 0L, "USB", "No printable USB interface found.")

        // Only the interface picked above is searched; if it has no bulk OUT endpoint, no other
        // interface is tried.
        val bulkOut = (0 until printIf.endpointCount)
            .map(printIf::getEndpoint)
            .firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT }
            ?: return HardwareDispatchResult(false, 0, 0L, "USB", "No bulk OUT endpoint on USB printer.")

        // Each early return above and here reports 0 ms elapsed, since it is built before any
        // timing is taken.
        val conn = usbManager.openDevice(device)
            ?: return HardwareDispatchResult(false, 0, 0L, "USB", "Failed to open USB printer device.")

        return try {
            // The second argument forces the claim, detaching any kernel driver bound to that
            // interface.
            conn.claimInterface(printIf, true)
            // The whole payload goes in one transfer; Android returns the byte count, or a
            // negative value on failure.
            val written = conn.bulkTransfer(bulkOut, payload, payload.size, timeoutMs)
            val elapsedMs = ((System.nanoTime() - started) / 1_000_000L).coerceAtLeast(1L)
            // A negative count becomes success false with 0 bytes written.
            HardwareDispatchResult(
                success = written >= 0,
                bytesWritten = max(0, written),
                elapsedMs = elapsedMs,
                channel = "USB:${device.deviceName}",
                detail = if (written >= 0) "USB transfer complete ($written bytes)" else "USB bulkTransfer failed"
            )
        } finally {
            // Release errors are swallowed so close still runs.
            try { conn.releaseInterface(printIf) } catch (_: Exception) {}
            conn.close()
        }
    }
}

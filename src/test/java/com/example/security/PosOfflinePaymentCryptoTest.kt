/*
 * Checks the risk ceilings of PosOfflinePaymentCrypto, checks that encryptPayload hides text that
 * decryptPayload restores, and checks that payloads holding card data are refused with
 * IllegalStateException.
 */
package com.example.security

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PosOfflinePaymentCryptoTest {
    @Test
    fun riskCeilingsAreInclusive() {
        // 15,000 cents is allowed while 15,001 is not, so the single-sale ceiling includes its
        // limit.
        assertTrue(PosOfflinePaymentCrypto.evaluateRiskCeiling(15_000, 0).allowed)
        assertEquals("single_tx_limit_exceeded", PosOfflinePaymentCrypto.evaluateRiskCeiling(15_001, 0).reasonCode)
        // 15,000 on top of 235,000 (250,000 in all) passes, while on top of 240,000 (255,000) it
        // is refused, so the cumulative ceiling lies in that range.
        assertTrue(PosOfflinePaymentCrypto.evaluateRiskCeiling(15_000, 235_000).allowed)
        assertEquals("cumulative_risk_limit_exceeded", PosOfflinePaymentCrypto.evaluateRiskCeiling(15_000, 240_000).reasonCode)
        // A negative amount is refused before either ceiling is checked.
        assertEquals("invalid_amount", PosOfflinePaymentCrypto.evaluateRiskCeiling(-1, 0).reasonCode)
    }

    @Test
    fun sealedPayloadOpensAndHidesItsText() {
        val json = """{"orderUuid":"o-1","amountCents":4200,"cardToken":"tok_abc"}"""
        val sealed = PosOfflinePaymentCrypto.encryptPayload(json)
        // Even the base64 ciphertext does not contain the token text.
        assertFalse(sealed.encryptedPayloadBase64.contains("tok_abc"))
        assertEquals(json, PosOfflinePaymentCrypto.decryptPayload(sealed))
    }

    @Test
    fun cardDataIsRefused() {
        assertThrows(IllegalStateException::class.java) {
            // A 16-digit run inside any field is refused, and so is a cvv key.
            PosOfflinePaymentCrypto.encryptPayload("""{"note":"4111 1111 1111 1111"}""")
        }
        assertThrows(IllegalStateException::class.java) { PosOfflinePaymentCrypto.encryptPayload("""{"cvv":"123"}""") }
    }
}

/*
 * Payment choices shown with a title and subtitle, each tied to one TenderType.
 */
package com.example.model

import com.peltero.contract.TenderType

enum class PaymentMethod(
    val title: String,
    val subtitle: String,
    val canonicalTenderType: TenderType
) {
    CARD_NFC("Card / NFC", "EMV & Tap", TenderType.CARD),
    CASH("Cash Drawer", "Quick Change", TenderType.CASH),
    OFFLINE_CARD("Offline Card", "AES-256 P2PE", TenderType.OFFLINE_CARD),
    /**
     * VOUCHER maps to GIFT_CARD and CARD_NFC maps to CARD, so matching tenders by enum name would
     * miss these entries.
     */
    VOUCHER("Gift Card", "Scan barcode", TenderType.GIFT_CARD),
    HOUSE_ACCOUNT("House Account", "Corporate ID", TenderType.HOUSE_ACCOUNT),
    COMP("Comp (Override)", "Manager & Reason", TenderType.COMP)
}

package com.peltero.contract

/** How a sale is settled; each payment method of the app maps to exactly one. */
enum class TenderType { CARD, CASH, OFFLINE_CARD, GIFT_CARD, HOUSE_ACCOUNT, COMP }

/** Event names that travel over the LAN mesh. */
enum class EventType { ORDER_CREATE, ORDER_ACK, TICKET_RECEIVED, TICKET_BUMPED, TICKET_RECALLED, ITEM_86ED, HEARTBEAT }

/** Kitchen prep stations a handheld may name on an order item. */
enum class PrepStation { GRILL, FRY, SALAD, PASTRY, EXPO, BAR, COUNTER }

data class EventEnvelope(
    val eventId: String,
    val eventType: EventType,
    val timestampEpochMs: Long,
    val tenantId: String,
    val locationId: String,
    val sourceTerminalId: String,
    val sequence: Long,
    val payloadJson: String
)

sealed class EnvelopeValidationResult {
    data object Valid : EnvelopeValidationResult()
    data class Invalid(val reason: String, val detail: String) : EnvelopeValidationResult()
}

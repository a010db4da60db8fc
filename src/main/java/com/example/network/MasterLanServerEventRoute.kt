/*
 * Accepts a handheld order event over HTTP and runs it through a chain of checks: the signed
 * headers, payload size, raw card data, JSON parsing, tenant and location scope, envelope
 * validation, duplicates, 86'd items and per-terminal sequence order. Each failed check answers
 * with a JSON rejection and returns at once. An order that passes every check gets the next ticket
 * number. It is then stored in activeTickets and orderAcks, added to its table's running subtotal,
 * handed to onHandheldOrderAccepted, broadcast to peers and acknowledged. Counters and maps on the
 * MasterLanServer receiver carry state from one request to the next.
 */
package com.example.network

import com.peltero.contract.EnvelopeValidationResult
import com.peltero.contract.EnvelopeValidators
import com.peltero.contract.EventEnvelope
import com.peltero.contract.EventType
import com.peltero.contract.PrepStation
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import java.util.UUID

/**
 * Handles a handheld order event POST: authenticates, validates and records the order, then acknowledges it.
 */
internal suspend fun MasterLanServer.handleEventPost(ctx: RoutingContext) {
    val call = ctx.call
    // The body is read once as text, before auth; the same string feeds the size check, the card
    // scan, JSON parsing and the envelope's payloadJson.
    val rawBody: String = call.receiveText()

    if (!verifyHttpRequestAuth(
            call.request.headers["x-tenant-id"],
            call.request.headers["x-location-id"],
            call.request.headers["x-terminal-id"],
            call.request.headers["x-lan-timestamp"],
            call.request.headers["x-lan-nonce"],
            call.request.headers["x-lan-signature"],
            )
    ) {
        call.respondText(
            text = """{"error":"UNAUTHORIZED_LAN_CLIENT","message":"Invalid LAN handshake signature or tenant/location scope."}""",
            contentType = ContentType.Application.Json,
            status = HttpStatusCode.Unauthorized,
        )
        return
    }
    // Size is measured in UTF-8 bytes, so a multi-byte character counts by its encoded length.
    val bodyBytes = rawBody.toByteArray(Charsets.UTF_8)
    val sizeCheck = EnvelopeValidators.validatePayloadSize(bodyBytes.size)
    if (sizeCheck is EnvelopeValidationResult.Invalid) {
        call.respondText(
            """{"ack":false,"status":"REJECTED","reason":"${sizeCheck.reason}"}""",
            ContentType.Application.Json,
            HttpStatusCode.PayloadTooLarge,
        )
        return
    }
    if (EnvelopeValidators.containsRawCardData(rawBody)) {
        call.respondText(
            """{"ack":false,"status":"REJECTED","reason":"plaintext_card_data_prohibited"}""",
            ContentType.Application.Json,
            HttpStatusCode.BadRequest,
        )
        return
    }
    // A parse exception and a null parse result are both answered as invalid_json.
    val payloadMap = try { mapAdapter.fromJson(rawBody) } catch (e: Exception) { null }
    if (payloadMap == null) {
        call.respondText(
            """{"ack":false,"status":"REJECTED","reason":"invalid_json"}""",
            ContentType.Application.Json,
            HttpStatusCode.BadRequest,
        )
        return
    }
    // A missing or blank eventId gets a fresh random UUID, so such an event can never match an
    // earlier one as a duplicate.
    val eventId = (payloadMap["eventId"] as? String)?.trim().orEmpty().ifBlank { UUID.randomUUID().toString() }
    val terminalId = (payloadMap["sourceTerminalId"] as? String)?.trim().orEmpty()
        .ifBlank { call.request.headers["x-terminal-id"] ?: "hnld-unknown" }
    // A blank or missing tenant or location defaults to the server's own, so only an explicit,
    // different value fails the scope check below.
    val requestTenant = (payloadMap["tenantId"] as? String)?.trim().orEmpty().ifBlank { tenantId }
    val requestLocation = (payloadMap["locationId"] as? String)?.trim().orEmpty().ifBlank { locationId }
    if (requestTenant != tenantId || requestLocation != locationId) {
        call.respondText(
            """{"ack":false,"status":"REJECTED","reason":"tenant_or_location_mismatch"}""",
            ContentType.Application.Json,
            HttpStatusCode.Forbidden,
        )
        return
    }
    val timestampEpochMs = (payloadMap["timestampEpochMs"] as? Number)?.toLong() ?: System.currentTimeMillis()
    // Without a client sequence, the event takes the next highestSequence value; if the highest
    // seen is 41, it gets 42.
    val sequence = (payloadMap["sequence"] as? Number)?.toLong() ?: highestSequence.incrementAndGet()
    val envelope = EventEnvelope(
        eventId = eventId,
        eventType = EventType.ORDER_CREATE,
        timestampEpochMs = timestampEpochMs,
        tenantId = requestTenant,
        locationId = requestLocation,
        sourceTerminalId = terminalId,
        sequence = sequence,
        payloadJson = rawBody,
    )
    val envelopeResult = EnvelopeValidators.validateEnvelope(envelope)
    if (envelopeResult is EnvelopeValidationResult.Invalid) {
        call.respondText(
            """{"ack":false,"status":"REJECTED","reason":"${envelopeResult.reason}"}""",
            ContentType.Application.Json,
            HttpStatusCode.BadRequest,
        )
        return
    }
    // The id is recorded before the item and sequence checks, so those later rejections call
    // forget to let a corrected resend through as new.
    if (!eventDeduplicator.recordIfNew(eventId)) {
        // A resent order is answered with the ticket it was accepted as.
        val original = orderAcks[eventId]
        // With no orderAcks entry, for example when a concurrent request for the same id has not
        // yet reached the orderAcks write, the reply falls back to "dup-<eventId>" and the current
        // ticketSeq value.
        call.respondText(
            mapAdapter.toJson(
                mapOf(
                    "ack" to true,
                    "eventType" to "ORDER_ACK",
                    "eventId" to eventId,
                    "orderUuid" to (original?.first ?: "dup-$eventId"),
                    "ticketNumber" to (original?.second ?: ticketSeq.get()),
                    "sequence" to sequence,
                    "timestampMs" to System.currentTimeMillis(),
                    "status" to "DUPLICATE_ACK",
                )
            ),
            ContentType.Application.Json,
            HttpStatusCode.OK,
        )
        return
    }
    val incomingItems = payloadMap["items"] as? List<*> ?: emptyList<Any>()
    // Reject the whole order if any item is currently 86'd
    for (raw in incomingItems) {
        val item = raw as Map<*, *>
        val itemId = item["itemId"] as? String ?: ""
        if (eightySixedItemIds.contains(itemId)) {
            eventDeduplicator.forget(eventId)
            call.respondText(
                """{"ack":false,"status":"REJECTED","reason":"item_86ed","itemId":"$itemId"}""",
                ContentType.Application.Json,
                HttpStatusCode.Conflict,
            )
            return
        }
    }
    // This is the last rejection in the handler; once it passes, the order is always accepted.
    if (!sequenceTracker.acceptIfMonotonic(terminalId, sequence)) {
        eventDeduplicator.forget(eventId)
        call.respondText(
            """{"ack":false,"status":"REJECTED","reason":"non_monotonic_sequence"}""",
            ContentType.Application.Json,
            HttpStatusCode.Conflict,
        )
        return
    }
    // The ticket number is taken only after every check has passed, so rejected orders use up no
    // numbers.
    val ticketNum = ticketSeq.incrementAndGet()
    // The order id is "ord-" followed by the first 8 characters of a random UUID.
    val orderUuid = "ord-${UUID.randomUUID().toString().take(8)}"
    val tableLabel = (payloadMap["tableId"] as? String)?.trim().orEmpty().ifBlank { "T-01" }
    val serverName = (payloadMap["serverName"] as? String)?.trim().orEmpty().ifBlank { "Server" }
    var subtotalCents = 0L
    val ticketItems = incomingItems.mapIndexed { index, raw ->
        val item = raw as Map<*, *>
        val quantity = (item["quantity"] as? Number)?.toInt() ?: 1
        val unitPrice = (item["unitPrice"] as? Number)?.toDouble() ?: 0.0
        // The subtotal is kept in whole cents: each unit price is rounded to cents and then
        // multiplied by quantity, so 3 of an item at 4.5 add 450 × 3 = 1350.
        subtotalCents += quantity.toLong() * kotlin.math.round(unitPrice * 100.0).toLong()
        val doneness = item["doneness"] as? String
        val stationName = (item["prepStation"] as? String)?.uppercase()
        // The station name is matched against PrepStation after uppercasing, so "grill" works; an
        // unknown or missing name falls back to GRILL.
        val station = stationName?.let { upper -> PrepStation.entries.firstOrNull { it.name == upper }?.name } ?: "GRILL"
        LanTicketItemSnapshot(
            instanceId = "inst-$ticketNum-$index",
            name = item["name"] as? String ?: "Item",
            quantity = quantity,
            seatNumber = (item["seat"] as? Number)?.toInt() ?: 1,
            modifier = doneness,
            prepStation = station,
        )
    }
    // The ticket's station is its first item's station, or GRILL when the order has no items.
    val activeTicket = LanTicketSnapshot(
        eventId = eventId,
        ticketNumber = ticketNum,
        orderUuid = orderUuid,
        tableLabel = tableLabel,
        serverName = serverName,
        prepStation = ticketItems.firstOrNull()?.prepStation ?: "GRILL",
        status = "NEW_TICKET",
        timestampMs = System.currentTimeMillis(),
        items = ticketItems,
        subtotalCents = subtotalCents,
    )
    activeTickets[ticketNum.toString()] = activeTicket
    orderAcks[eventId] = orderUuid to ticketNum
    // highestSequence only ever rises, so a large client-sent sequence also raises the fallback
    // used for later sequence-less events.
    highestSequence.accumulateAndGet(sequence) { highest, next -> maxOf(highest, next) }
    // The table is created or replaced: it keeps its seats (default 4), takes guestCount or the
    // earlier guests (default 2), and adds this order in currency units, so a 20.0 subtotal plus
    // 1350 cents becomes 33.5.
    tables.compute(tableLabel) { _, table ->
        LanTableSnapshot(
            id = tableLabel,
            seats = table?.seats ?: 4,
            status = "SEATED",
            guests = (payloadMap["guestCount"] as? Number)?.toInt() ?: (table?.guests ?: 2),
            currentSubtotal = (table?.currentSubtotal ?: 0.0) + subtotalCents / 100.0,
        )
    }
    // The optional callback runs before the peer broadcast and before the client gets its
    // acknowledgement.
    onHandheldOrderAccepted?.invoke(activeTicket)
    val broadcastJson = mapAdapter.toJson(ticketToBroadcastMap(activeTicket, "TICKET_RECEIVED"))
    broadcastJsonToPeers(broadcastJson)
    call.respondText(
        mapAdapter.toJson(
            mapOf(
                "ack" to true,
                "eventType" to "ORDER_ACK",
                "eventId" to eventId,
                "orderUuid" to orderUuid,
                "ticketNumber" to ticketNum,
                "sequence" to sequence,
                "timestampMs" to System.currentTimeMillis(),
                "status" to "ACCEPTED",
            )
        ),
        ContentType.Application.Json,
        HttpStatusCode.OK,
    )
}

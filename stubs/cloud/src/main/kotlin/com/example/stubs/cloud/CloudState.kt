// Stand-in for the cloud backoffice and gateway, written only from the app's callers
// (GatewayApiClient, GatewayTunnelClient, network/model DTOs, PosPinCrypto). Not the real service.
package com.example.stubs.cloud

import com.squareup.moshi.Moshi
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlin.math.abs
import kotlin.math.roundToLong

typealias Json = Map<String, Any?>

class ApiError(val status: Int, message: String) : Exception(message)

fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

private val anyAdapter = Moshi.Builder().build().adapter(Any::class.java)

/** Parses JSON into Map/List; whole numbers become Long so they serialize back without ".0". */
fun parseJson(text: String): Any? = runCatching { wholeNumbers(anyAdapter.fromJson(text)) }.getOrNull()

fun toJson(value: Any): String = anyAdapter.toJson(value)

private fun wholeNumbers(v: Any?): Any? = when (v) {
    is Double -> if (v % 1.0 == 0.0 && abs(v) < 1e15) v.toLong() else v
    is Map<*, *> -> v.entries.associate { (k, x) -> k as String to wholeNumbers(x) }
    is List<*> -> v.map(::wholeNumbers)
    else -> v
}

fun Json.str(key: String): String? = (this[key] as? String)?.trim()?.ifEmpty { null }
fun Json.long(key: String): Long? = this[key] as? Long
@Suppress("UNCHECKED_CAST")
fun Json.obj(key: String): Json? = this[key] as? Json
@Suppress("UNCHECKED_CAST")
fun Json.objects(key: String): List<Json> = (this[key] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { it as Json }

// Enum constant names the app maps these strings onto (model/StaffRole, MenuCategory, PrepStation, TableZone).
private val ROLES = setOf("SERVER", "CASHIER", "COOK", "MANAGER")
private val CATEGORIES = setOf("STARTERS", "MAINS", "SIDES", "BEVERAGES", "DESSERT")
private val STATIONS = setOf("GRILL", "FRY", "SALAD", "PASTRY", "EXPO", "BAR", "COUNTER")
private val ZONES = setOf("MAIN_DINING", "PATIO", "BAR_COUNTER", "PRIVATE_DINING")

/** PosPinCrypto.verifyPin rejects hashes with fewer rounds than this. */
const val PIN_ITERATIONS = 100_000

private val random = SecureRandom()
fun randomHex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

/**
 * `pbkdf2_sha256$<iterations>$<salt>$<hex>` as PosPinCrypto.verifyPin reads it: PBKDF2WithHmacSHA256,
 * the salt text's own bytes as salt (32 hex chars, not decoded), 256-bit key written as 64 hex chars.
 */
fun hashPin(pin: String, salt: String = randomHex(16), iterations: Int = PIN_ITERATIONS): String {
    val spec = PBEKeySpec(pin.toCharArray(), salt.toByteArray(), iterations, 256)
    val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    return "pbkdf2_sha256\$$iterations\$$salt\$" + key.joinToString("") { "%02x".format(it) }
}

private fun <T> need(value: T?, what: String): T = value ?: error("cloud data: missing $what")

class Staff(val id: String, val name: String, val role: String, val pinHash: String, val pinChangedAtMs: Long, val validUntilMs: Long?)

class Location(val tenant: Tenant, val id: String, val name: String, val address: String, val claimCode: String, val isPrimary: Boolean, val tables: List<Json>)

class Tenant(
    val id: String, val name: String, val slug: String, val currency: String, val timezone: String,
    val taxRatePercent: Double, val paymentLimitCents: Long, val adminEmail: String, val adminPassword: String,
    val menu: MutableMap<String, MutableMap<String, Any?>>, val staff: List<Staff>,
) {
    val locations = mutableListOf<Location>()
}

class Terminal(
    val id: String, val token: String, val lanSharedSecret: String, val location: Location, val name: String,
    val role: String, val hardwareModel: String, val appVersion: String, val claimedAtMs: Long,
) {
    val tenant get() = location.tenant
}

/** A downlink event: the locations it goes to and the frame for one terminal there. */
class Downlink(val type: String, val locations: Collection<Location>, val frameFor: (Terminal) -> Json)

class CloudState(data: Json) {
    private val startedAtMs = System.currentTimeMillis()
    private val service = data.str("service") ?: "cloud-stand-in"
    private val version = data.str("version") ?: "0.1.0"
    val tenants: List<Tenant> = data.objects("tenants").map(::loadTenant)
    private val locations get() = tenants.flatMap { it.locations }

    private val terminals = ConcurrentHashMap<String, Terminal>()
    private val eightySixed = ConcurrentHashMap<String, MutableSet<String>>() // locationId -> itemIds
    private val syncedEvents = ConcurrentHashMap<String, Json>()             // "tenantId/eventId" -> envelope
    private val highestSequence = ConcurrentHashMap<String, Long>()          // terminalId -> sequence
    private val payments = ConcurrentHashMap<String, Json>()                 // "terminalId/idempotencyKey" -> record
    private val onlineOrders = ConcurrentHashMap<String, Json>()
    private val tunnelFrames = CopyOnWriteArrayList<Json>()
    private val lastHeartbeatMs = ConcurrentHashMap<String, Long>()
    private val menuVersion = AtomicInteger(1)
    private val orderCounter = AtomicInteger(1000)

    private fun loadTenant(t: Json): Tenant {
        val id = need(t.str("tenantId"), "tenantId")
        val admin = need(t.obj("admin"), "admin of $id")
        val menu = need(t.obj("menu"), "menu of $id").objects("items").associateTo(LinkedHashMap()) { item ->
            require(item["category"] in CATEGORIES && item["prepStation"] in STATIONS) { "bad category/prepStation in $item" }
            need(item.str("itemId"), "itemId") to item.toMutableMap()
        }
        val staff = t.objects("staff").map { s ->
            val pin = need(s.str("pin"), "pin of ${s["staffId"]}")
            require(pin.length in 4..8 && pin.all(Char::isDigit)) { "PIN of ${s["staffId"]} must be 4-8 digits" }
            require(s["role"] in ROLES) { "role of ${s["staffId"]} must be one of $ROLES" }
            Staff(need(s.str("staffId"), "staffId"), need(s.str("name"), "staff name"), s["role"] as String,
                hashPin(pin), System.currentTimeMillis(), s.long("validUntilEpochMs"))
        }
        val tenant = Tenant(id, need(t.str("name"), "name"), need(t.str("slug"), "slug"), t.str("currency") ?: "USD",
            t.str("timezone") ?: "UTC", (t["taxRatePercent"] as? Number)?.toDouble() ?: 0.0, t.long("paymentLimitCents") ?: Long.MAX_VALUE,
            need(admin.str("email"), "admin email"), need(admin["password"] as? String, "admin password"), menu, staff)
        t.objects("locations").mapTo(tenant.locations) { l ->
            val tables = l.objects("tables").map { tb ->
                require(tb["zone"] in ZONES) { "zone of table ${tb["tableId"]} must be one of $ZONES" }
                mapOf("tableId" to need(tb.str("tableId"), "tableId"), "seats" to (tb.long("seats") ?: 4L),
                    "zone" to tb["zone"], "status" to (tb.str("status") ?: "AVAILABLE"))
            }
            Location(tenant, need(l.str("locationId"), "locationId"), need(l.str("name"), "location name"),
                l.str("address") ?: "", need(l.str("claimCode"), "claimCode").uppercase(), l["isPrimary"] == true, tables)
        }
        return tenant
    }

    fun summary(): String = tenants.joinToString("; ") { t -> "${t.slug}: " + t.locations.joinToString { "${it.id} code ${it.claimCode}" } }

    fun health(): Json = mapOf("status" to "ok", "service" to service, "version" to version,
        "uptimeSec" to (System.currentTimeMillis() - startedAtMs) / 1000.0)

    /** POST /api/v1/terminals/claim: by claimCode, or by admin email + password (+ tenantSlug, locationId). */
    fun claim(body: Json, hostPort: String): Pair<Int, Json> {
        val code = body.str("claimCode")
        val email = body.str("email")
        val location: Location = when {
            code != null -> locations.find { it.claimCode == code.uppercase() } ?: fail(404, "Unknown claim code '$code'")
            email != null -> {
                val password = body["password"] as? String ?: fail(400, "password is required with email")
                val slug = body.str("tenantSlug")
                val matches = tenants.filter {
                    it.adminEmail.equals(email, ignoreCase = true) && (slug == null || it.slug.equals(slug, ignoreCase = true)) &&
                        MessageDigest.isEqual(it.adminPassword.toByteArray(), password.toByteArray())
                }
                if (matches.isEmpty()) fail(401, "Wrong email or password")
                if (matches.size > 1) fail(409, "Several venues use $email; send tenantSlug")
                val tenant = matches.single()
                val locationId = body.str("locationId")
                when {
                    locationId != null -> tenant.locations.find { it.id == locationId }
                        ?: fail(404, "Location '$locationId' is not part of ${tenant.slug}")
                    tenant.locations.size == 1 -> tenant.locations.single()
                    else -> return 200 to mapOf(
                        "requiresLocationSelection" to true,
                        "tenant" to mapOf("tenantId" to tenant.id, "slug" to tenant.slug, "name" to tenant.name),
                        "locations" to tenant.locations.map {
                            mapOf("locationId" to it.id, "name" to it.name, "address" to it.address, "isPrimary" to it.isPrimary)
                        },
                    )
                }
            }
            else -> fail(400, "Send claimCode, or email and password")
        }
        val terminal = Terminal("term_" + randomHex(8), randomHex(32), randomHex(32), location,
            body.str("terminalName") ?: "Master Terminal", body.str("role") ?: "MASTER_POS",
            body.str("hardwareModel") ?: "", body.str("appVersion") ?: "", System.currentTimeMillis())
        terminals[terminal.id] = terminal
        return 201 to bootstrap(terminal, hostPort)
    }

    /** Checks the four identity values the app sends as x-* headers (or tunnel query parameters). */
    fun authenticate(tenantId: String?, locationId: String?, terminalId: String?, token: String?): Terminal {
        if (terminalId == null || token == null) fail(401, "Missing terminal credentials (x-terminal-id, x-terminal-token)")
        val terminal = terminals[terminalId]?.takeIf { MessageDigest.isEqual(it.token.toByteArray(), token.toByteArray()) }
            ?: fail(401, "Unknown terminal or wrong terminal token")
        if (tenantId != terminal.tenant.id || locationId != terminal.location.id) {
            fail(403, "Terminal $terminalId is registered to tenant ${terminal.tenant.id}, location ${terminal.location.id}")
        }
        return terminal
    }

    /** The claim / bootstrap payload in the shape parseBootstrapPayload reads. */
    @Synchronized
    fun bootstrap(terminal: Terminal, hostPort: String): Json {
        val t = terminal.tenant
        val loc = terminal.location
        val off = eightySixed[loc.id].orEmpty()
        return mapOf(
            "tenant" to mapOf("tenantId" to t.id, "slug" to t.slug, "name" to t.name, "currency" to t.currency, "timezone" to t.timezone),
            "location" to mapOf("locationId" to loc.id, "name" to loc.name, "address" to loc.address,
                "claimCode" to loc.claimCode, "tables" to loc.tables),
            "terminal" to mapOf("terminalId" to terminal.id, "name" to terminal.name, "role" to terminal.role,
                "terminalToken" to terminal.token, "lanSharedSecret" to terminal.lanSharedSecret,
                "gatewayBaseUrl" to "http://$hostPort", "gatewayWsUrl" to "ws://$hostPort/ws/edge-tunnel"),
            "menu" to mapOf(
                "menuVersion" to menuVersion.get(),
                // The client reads "rate" as basis points (taxRatePercent = rate / 100): 7.5 % goes out as 750.
                "taxRates" to listOf(mapOf("taxRateId" to "tax_default", "name" to "Sales tax", "rate" to basisPoints(t.taxRatePercent), "isDefault" to true)),
                "items" to t.menu.values.map { it + mapOf("isAvailable" to (it["itemId"] !in off), "is86ed" to (it["itemId"] in off)) },
            ),
            "staff" to t.staff.map {
                mapOf("staffId" to it.id, "name" to it.name, "role" to it.role, "pinHash" to it.pinHash,
                    "pinChangedAtEpochMs" to it.pinChangedAtMs, "validUntilEpochMs" to it.validUntilMs)
            },
        )
    }

    private fun basisPoints(percent: Double): Number = (percent * 100).let { if (it % 1.0 == 0.0) it.toLong() else it }

    /** POST /api/v1/sync/orders: SyncBatchRequestDto in, SyncAckResponseDto out. */
    fun sync(terminal: Terminal, body: Json): Json {
        val events = body["events"] as? List<*> ?: fail(400, "Body must be {\"events\": [...]}")
        val accepted = mutableListOf<String>()
        val rejected = mutableListOf<Json>()
        var ingested = 0
        events.forEachIndexed { i, raw ->
            @Suppress("UNCHECKED_CAST") val e = raw as? Json
            val id = e?.str("eventId")
            fun reject(reason: String, message: String) { rejected += mapOf("eventId" to (id ?: ""), "reason" to reason, "message" to "events[$i]: $message") }
            when {
                e == null -> reject("MALFORMED", "not a JSON object")
                id == null -> reject("MISSING_EVENT_ID", "eventId is missing or blank")
                e.str("eventType") == null -> reject("MISSING_EVENT_TYPE", "eventType is missing or blank")
                e["payload"] !is Map<*, *> -> reject("MALFORMED", "payload must be a JSON object")
                e["sequence"] != null && e["sequence"] !is Long -> reject("MALFORMED", "sequence must be a whole number")
                e.str("tenantId").let { it != null && it != terminal.tenant.id } ||
                    e.str("locationId").let { it != null && it != terminal.location.id } ->
                    reject("WRONG_LOCATION", "event belongs to another tenant or location")
                else -> {
                    val stored = e + mapOf("receivedFromTerminalId" to terminal.id, "receivedAtMs" to System.currentTimeMillis())
                    if (syncedEvents.putIfAbsent("${terminal.tenant.id}/$id", stored) == null) ingested++
                    e.long("sequence")?.let { seq -> highestSequence.merge(terminal.id, seq) { a, b -> maxOf(a, b) } }
                    accepted += id
                }
            }
        }
        return mapOf(
            "ack" to true, "tenantId" to terminal.tenant.id, "locationId" to terminal.location.id, "terminalId" to terminal.id,
            "receivedCount" to events.size, "ingestedCount" to ingested, "deduplicatedCount" to accepted.size - ingested,
            "highestSequence" to (highestSequence[terminal.id] ?: 0L).coerceAtMost(Int.MAX_VALUE.toLong()),
            "timestampMs" to System.currentTimeMillis(), "eventType" to "SYNC_ACK",
            "status" to when { rejected.isEmpty() -> "ACCEPTED"; accepted.isEmpty() -> "REJECTED"; else -> "PARTIAL" },
            "processedCount" to accepted.size, "acceptedEventIds" to accepted, "rejectedEvents" to rejected,
        )
    }

    /**
     * POST /api/v1/payments/authorize. Rule: APPROVED unless the amount ends in 13 cents (x.13) or is over the
     * tenant's paymentLimitCents, then DECLINED. A repeated idempotencyKey returns the first answer.
     */
    fun authorize(terminal: Terminal, body: Json): Json {
        val key = body.str("idempotencyKey") ?: fail(400, "idempotencyKey is required")
        payments["${terminal.id}/$key"]?.let { return it.obj("response")!! }
        val orderUuid = body.str("orderUuid") ?: fail(400, "orderUuid is required")
        val token = body.str("paymentToken") ?: fail(400, "paymentToken is required")
        if (token.replace(" ", "").matches(Regex("\\d{12,19}"))) fail(400, "paymentToken looks like a card number; send a vaulted token")
        val amount = body.long("amountCents") ?: fail(400, "amountCents must be a whole number of cents")
        if (amount <= 0) fail(400, "amountCents must be greater than 0")
        val approved = amount % 100 != 13L && amount <= terminal.tenant.paymentLimitCents
        val response = mapOf(
            "authorizationId" to "auth_" + randomHex(8), "status" to if (approved) "APPROVED" else "DECLINED",
            "amountCents" to amount, "currency" to (body.str("currency") ?: terminal.tenant.currency),
            "networkTransactionId" to "ntx_" + randomHex(10), "timestampMs" to System.currentTimeMillis(),
        )
        val record = mapOf("terminalId" to terminal.id, "orderUuid" to orderUuid, "response" to response)
        return (payments.putIfAbsent("${terminal.id}/$key", record) ?: record).obj("response")!!
    }

    /** A frame the terminal sent up the tunnel; returns the reply frame, if any. */
    @Synchronized
    fun uplink(terminal: Terminal, text: String): Json? {
        @Suppress("UNCHECKED_CAST") val frame = parseJson(text) as? Json
        val type = frame?.str("eventType")?.uppercase()
            ?: return mapOf("eventType" to "ERROR", "error" to "Frames must be JSON objects with an eventType")
        if (type == "HEARTBEAT") {
            lastHeartbeatMs[terminal.id] = System.currentTimeMillis()
            return mapOf("eventType" to "HEARTBEAT_ACK", "terminalId" to terminal.id, "serverTimeMs" to System.currentTimeMillis())
        }
        tunnelFrames += mapOf("terminalId" to terminal.id, "receivedAtMs" to System.currentTimeMillis(), "eventType" to type, "frame" to frame)
        if (tunnelFrames.size > 500) tunnelFrames.removeAt(0)
        when (type) {
            "ITEM_86ED" -> frame.obj("payload")?.let { p ->
                p.str("itemId")?.takeIf { it in terminal.tenant.menu }?.let { set86(terminal.location, it, p["is86ed"] as? Boolean ?: true) }
            }
            "ORDER_ACK" -> frame.str("orderUuid")?.let { onlineOrders.computeIfPresent(it) { _, o -> o + ("status" to "ACKED") } }
        }
        return null // the client reads no reply to its own events, and echoing a type name would re-trigger it
    }

    private fun set86(location: Location, itemId: String, is86ed: Boolean) {
        val set = eightySixed.getOrPut(location.id) { ConcurrentHashMap.newKeySet() }
        if (is86ed) set += itemId else set -= itemId
    }

    private fun scope(body: Json): List<Location> {
        body.str("terminalId")?.let { return listOf((terminals[it] ?: fail(404, "No terminal '$it'")).location) }
        body.str("locationId")?.let { id -> return listOf(locations.find { it.id == id } ?: fail(404, "No location '$id'")) }
        body.str("tenantId")?.let { id -> return (tenants.find { it.id == id } ?: fail(404, "No tenant '$id'")).locations }
        return locations
    }

    /** POST /stub/downlink: applies the change to this stand-in's state and builds the frame GatewayTunnelClient parses. */
    @Synchronized
    fun downlink(body: Json): Downlink {
        val type = body.str("type")?.uppercase() ?: fail(400, "type is required")
        val scope = scope(body)
        val eventId = "evt_" + randomHex(8)
        fun envelope(t: Terminal, extra: Json): Json = mapOf("eventType" to type, "eventId" to eventId, "tenantId" to t.tenant.id,
            "locationId" to t.location.id, "timestampMs" to System.currentTimeMillis()) + extra
        return when (type) {
            "ITEM_86ED" -> {
                val itemId = body.str("itemId") ?: body.str("menuItemId") ?: fail(400, "itemId (or menuItemId) is required")
                val is86ed = body["is86ed"] as? Boolean ?: true
                val hit = scope.filter { itemId in it.tenant.menu }.ifEmpty { fail(404, "Unknown menu item '$itemId'") }
                hit.forEach { set86(it, itemId, is86ed) }
                Downlink(type, hit) { t ->
                    envelope(t, mapOf("payload" to mapOf("itemId" to itemId, "itemName" to t.tenant.menu[itemId]?.get("name"),
                        "is86ed" to is86ed, "availability" to !is86ed)))
                }
            }
            "TICKET_BUMPED" -> {
                val ticket = body.long("ticketNumber") ?: fail(400, "ticketNumber (a whole number) is required")
                Downlink(type, scope) { t -> envelope(t, mapOf("ticketNumber" to ticket, "prepStation" to body.str("prepStation"))) }
            }
            "MENU_SYNC" -> {
                val changed = applyMenuPatches(body.objects("items"), scope)
                val version = menuVersion.incrementAndGet()
                Downlink(type, scope) { t -> envelope(t, mapOf("syncId" to eventId, "menuVersion" to version, "changedItemIds" to changed)) }
            }
            "ONLINE_ORDER_CREATED", "DOWNLINK_ORDER_DISPATCH" -> {
                val loc = scope.singleOrNull() ?: fail(400, "$type needs terminalId or locationId")
                val order = buildOrder(loc, body)
                onlineOrders[order["orderUuid"] as String] = order + mapOf("locationId" to loc.id, "status" to "PENDING_ACK")
                Downlink(type, scope) { t -> envelope(t, order) }
            }
            else -> fail(400, "type must be ITEM_86ED, TICKET_BUMPED, MENU_SYNC or ONLINE_ORDER_CREATED")
        }
    }

    /** MENU_SYNC items: [{itemId, name?, description?, priceCents?, category?, prepStation?, isAvailable?}]. */
    private fun applyMenuPatches(patches: List<Json>, scope: List<Location>): List<String> {
        val scoped = scope.map { it.tenant }.distinct()
        // Check every patch first, so a bad one changes nothing.
        val plan = patches.map { p ->
            val id = p.str("itemId") ?: fail(400, "every MENU_SYNC item needs itemId")
            p["category"]?.let { if (it !in CATEGORIES) fail(400, "category must be one of $CATEGORIES") }
            p["prepStation"]?.let { if (it !in STATIONS) fail(400, "prepStation must be one of $STATIONS") }
            p["priceCents"]?.let { if (it !is Long || it < 0) fail(400, "priceCents must be a whole number >= 0") }
            val owners = scoped.filter { id in it.menu }.ifEmpty {
                if (p.str("name") == null || p["priceCents"] == null) fail(404, "Unknown item '$id'; a new item needs name and priceCents")
                scoped
            }
            Triple(id, p, owners)
        }
        plan.forEach { (id, p, owners) ->
            owners.forEach { t ->
                val item = t.menu.getOrPut(id) {
                    mutableMapOf("itemId" to id, "description" to "", "category" to "MAINS", "prepStation" to "GRILL", "modifierGroups" to emptyList<Any>())
                }
                listOf("name", "description", "priceCents", "category", "prepStation").forEach { k -> p[k]?.let { item[k] = it } }
            }
            (p["isAvailable"] as? Boolean)?.let { available -> scope.filter { it.tenant in owners }.forEach { set86(it, id, !available) } }
        }
        return plan.map { it.first }
    }

    /** The flat DownlinkOnlineOrderDto fields, priced from this tenant's menu and tax rate. */
    private fun buildOrder(loc: Location, body: Json): Json {
        val menu = loc.tenant.menu
        val lines = body.objects("items").ifEmpty { fail(400, "items must list at least one {itemId, quantity}") }.map { line ->
            val itemId = line.str("itemId") ?: fail(400, "every order item needs itemId")
            val item = menu[itemId] ?: fail(404, "Unknown menu item '$itemId'")
            if (itemId in eightySixed[loc.id].orEmpty()) fail(409, "'${item["name"]}' is 86'd at ${loc.name}")
            val quantity = line.long("quantity") ?: 1L
            if (quantity !in 1L..99L) fail(400, "quantity must be 1..99")
            val modifiers = (line["selectedModifiers"] as? List<*>).orEmpty().map { it.toString() }
            val options = item.objects("modifierGroups").flatMap { it.objects("options") }
            val unit = (item["priceCents"] as Long) + modifiers.sumOf { m ->
                options.find { it["name"] == m || it["id"] == m }?.long("priceAdjustmentCents") ?: fail(400, "'$m' is not a modifier of ${item["name"]}")
            }
            mapOf("itemId" to itemId, "name" to item["name"], "quantity" to quantity, "unitPriceCents" to unit,
                "selectedModifiers" to modifiers, "specialInstructions" to line.str("specialInstructions"))
        }
        val subtotal = lines.sumOf { (it["quantity"] as Long) * (it["unitPriceCents"] as Long) }
        val tax = (subtotal * loc.tenant.taxRatePercent / 100.0).roundToLong()
        val tip = body.long("tipCents") ?: 0L
        return mapOf(
            "orderUuid" to (body.str("orderUuid") ?: UUID.randomUUID().toString()),
            "displayId" to (body.str("displayId") ?: "#WEB-${orderCounter.incrementAndGet()}"),
            "guestName" to (body.str("guestName") ?: "Guest"), "guestPhone" to (body.str("guestPhone") ?: ""),
            "fulfillmentType" to (body.str("fulfillmentType") ?: "PICKUP"), "items" to lines,
            "subtotalCents" to subtotal, "taxCents" to tax, "tipCents" to tip, "totalCents" to subtotal + tax + tip,
            "prepStation" to (body.str("prepStation") ?: menu[lines.first()["itemId"]]?.get("prepStation") ?: "EXPO"),
            "createdAtEpochMs" to System.currentTimeMillis(),
        )
    }

    fun snapshot(connected: List<String>): Json = mapOf(
        "terminals" to terminals.values.map {
            mapOf("terminalId" to it.id, "name" to it.name, "role" to it.role, "tenantId" to it.tenant.id, "locationId" to it.location.id,
                "hardwareModel" to it.hardwareModel, "appVersion" to it.appVersion, "claimedAtMs" to it.claimedAtMs,
                "lastHeartbeatMs" to lastHeartbeatMs[it.id], "connected" to (it.id in connected))
        },
        "eightySixed" to eightySixed.mapValues { it.value.sorted() }, "menuVersion" to menuVersion.get(),
        "syncedEvents" to syncedEvents.values.toList(), "payments" to payments.values.toList(),
        "onlineOrders" to onlineOrders.values.toList(), "tunnelFrames" to tunnelFrames.toList(),
    )
}

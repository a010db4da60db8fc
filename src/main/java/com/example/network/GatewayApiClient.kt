/*
 * Talks to a cloud gateway over HTTP to pair a terminal, download its bootstrap data, sync order
 * events, authorize payments and check health. One Moshi instance and one OkHttp client are shared
 * by everything: pairing and bootstrap build raw OkHttp requests against a caller-given cloud URL
 * and parse replies into untyped maps, while sync, payment and health go through a Retrofit
 * GatewayApiService built on the same client and the stored baseUrl. The terminal identity
 * (tenant, location and terminal ids plus token) is mutable state set by the constructor or
 * configure and sent by the bootstrap and Retrofit calls. Network calls report failures as
 * Result.failure rather than throwing.
 */
package com.example.network

import com.example.network.model.GatewayEventEnvelopeDto
import com.example.network.model.GatewayHealthResponseDto
import com.example.network.model.PaymentAuthRequestDto
import com.example.network.model.PaymentAuthResponseDto
import com.example.network.model.SyncAckResponseDto
import com.example.network.model.SyncBatchRequestDto
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * GatewayApiClient handles communication with the cloud gateway.
 * Configures Moshi JSON parsing, OkHttp interceptors, timeouts, and request routing.
 */
class GatewayApiClient(
    private var baseUrl: String = "https://gateway.example",
    private var tenantId: String = "",
    private var locationId: String = "",
    private var terminalId: String = "",
    private var terminalToken: String = "",
    customOkHttpClient: OkHttpClient? = null
) {
    /**
     * KotlinJsonAdapterFactory is added last so Moshi's built-in adapters take precedence; this
     * instance backs both the Retrofit converter and the map adapter below.
     */
    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * An injected client replaces this whole default, so its own timeouts and interceptors apply
     * instead; the chosen client serves both the raw claim/bootstrap calls and Retrofit.
     */
    private val okHttpClient: OkHttpClient = customOkHttpClient ?: OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor().apply {
            // BASIC logs only request and response lines, so headers such as x-terminal-token and
            // request bodies are not written at this level.
            level = HttpLoggingInterceptor.Level.BASIC
        })
        .build()

    /**
     * Declared after moshi and okHttpClient because property initializers run in order and
     * createApiService reads both; Retrofit fixes its base URL at build time, so this is rebuilt
     * whenever baseUrl changes.
     */
    private var apiService: GatewayApiService = createApiService()

    private fun createApiService(): GatewayApiService {
        val sanitizedUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        val retrofit = Retrofit.Builder()
            .baseUrl(sanitizedUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
        return retrofit.create(GatewayApiService::class.java)
    }

    /**
     * Credentials are always overwritten, even with blanks, but the base URL and service are
     * replaced only when gatewayBaseUrl is non-blank, so a blank URL keeps the previous gateway.
     */
    fun configure(
        gatewayBaseUrl: String,
        tenantId: String,
        locationId: String,
        terminalId: String,
        terminalToken: String
    ) {
        this.tenantId = tenantId
        this.locationId = locationId
        this.terminalId = terminalId
        this.terminalToken = terminalToken
        if (gatewayBaseUrl.isNotBlank()) {
            this.baseUrl = gatewayBaseUrl.trim().trimEnd(*charArrayOf())
            this.apiService = createApiService()
        }
    }

    /**
     * Unlike configure there is no blank check; baseUrl is assigned first and createApiService
     * then throws to the caller if Retrofit cannot parse the resulting URL.
     */
    fun updateBaseUrl(newUrl: String) {
        this.baseUrl = newUrl.trim().trimEnd(*charArrayOf())
        this.apiService = createApiService()
    }

    /**
     * The single Map<String, Any> adapter both writes request bodies and reads responses; Moshi
     * reads JSON numbers here as Double and nested objects as maps and lists, which is why the
     * parsers cast to Number.
     */
    private val mapType = Types.newParameterizedType(
        Map::class.java,
        String::class.java,
        Any::class.java
    )
    private val mapAdapter = moshi.adapter<Map<String, Any>>(mapType)

    suspend fun claimTerminalByCode(
        cloudBaseUrl: String,
        claimCode: String,
        terminalName: String,
        hardwareModel: String,
        appVersion: String
    ): Result<CloudClaimResult> {
        // The claim code is trimmed and upper-cased, a blank terminal name becomes "Master
        // Terminal", and the role is fixed.
        val map = mapOf(
            "claimCode" to claimCode.trim().uppercase(),
            "terminalName" to terminalName.trim().ifBlank { "Master Terminal" },
            "role" to "MASTER_POS",
            "hardwareModel" to hardwareModel,
            "appVersion" to appVersion
        )
        return postClaim(cloudBaseUrl, map)
    }

    suspend fun claimTerminalByCredentials(
        cloudBaseUrl: String,
        email: String,
        password: String,
        tenantSlug: String?,
        locationId: String?,
        terminalName: String,
        hardwareModel: String,
        appVersion: String
    ): Result<CloudClaimResult> {
        // A mutable linked map lets the optional fields be appended; tenantSlug and locationId are
        // sent only when non-blank, so the server sees them absent rather than empty.
        val map = linkedMapOf<String, Any>(
            "email" to email.trim(),
            "password" to password,
            "terminalName" to terminalName.trim().ifBlank { "Master Terminal" },
            "role" to "MASTER_POS",
            "hardwareModel" to hardwareModel,
            "appVersion" to appVersion
        )
        if (!tenantSlug.isNullOrBlank()) {
            map["tenantSlug"] = tenantSlug.trim()
        }
        if (!locationId.isNullOrBlank()) {
            map["locationId"] = locationId.trim()
        }
        return postClaim(cloudBaseUrl, map)
    }

    /**
     * Uses the cloud URL passed in, not baseUrl, and sends no terminal headers because the
     * terminal has no credentials yet; runs on Dispatchers.IO since execute() blocks.
     */
    private suspend fun postClaim(cloudBaseUrl: String, bodyMap: Map<String, Any>): Result<CloudClaimResult> {
        return withContext(Dispatchers.IO) {
            try {
                val cleanBase = cloudBaseUrl.trim().trimEnd(*charArrayOf())
                val jsonBody = mapAdapter.toJson(bodyMap)

                val request = Request.Builder()
                    .url("$cleanBase/api/v1/terminals/claim")
                    .post(jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .addHeader("Accept", "application/json")
                    .build()

                okHttpClient.newCall(request).execute().use { response ->
                    val responseBodyStr = response.body?.string() ?: ""
                    // The body is parsed before the status check so error replies can still supply
                    // a message; unparseable bodies, including empty ones, become null instead of
                    // failing the call.
                    val parsedMap = try {
                        mapAdapter.fromJson(responseBodyStr)
                    } catch (e: Exception) {
                        null
                    }

                    if (!response.isSuccessful) {
                        // Message priority is the "error" string, then "message", then a generic
                        // text, e.g. a 404 with an HTML body yields "Terminal pairing failed with
                        // HTTP 404".
                        val errMsg = parsedMap?.get("error") as? String 
                            ?: parsedMap?.get("message") as? String 
                            ?: "Terminal pairing failed with HTTP ${response.code}"
                        return@withContext Result.failure(IllegalStateException(errMsg))
                    }

                    // Reached only on a 2xx whose body was not a JSON object.
                    if (parsedMap == null) {
                        return@withContext Result.failure(IllegalStateException("Invalid JSON response from server"))
                    }

                    // Returning from inside use still closes the response, since use is inline and
                    // closes in a finally block.
                    return@withContext Result.success(parseClaimResponse(cleanBase, parsedMap))
                }
            } catch (e: Exception) {
                // Covers connection errors, the client's timeouts and any exception thrown while
                // parsing the claim response.
                Result.failure(e)
            }
        }
    }

    private fun parseClaimResponse(
        cleanCloudUrl: String,
        parsed: Map<String, Any?>
    ): CloudClaimResult {
        // Only a JSON true selects this branch; a missing flag or a string "true" falls through to
        // Paired.
        val requiresSelection = parsed["requiresLocationSelection"] == true
        if (requiresSelection) {
            val tenant = parsed["tenant"] as? Map<String, Any?> ?: emptyMap()
            val locs = parsed["locations"] as? List<Map<String, Any?>> ?: emptyList()
            // Location options whose locationId is missing or blank are dropped, so the list can
            // come back shorter than the server's or empty.
            val locOptions = locs.map { loc ->
                CloudClaimLocationOption(
                    locationId = loc["locationId"] as? String ?: "",
                    name = loc["name"] as? String ?: "",
                    address = loc["address"] as? String ?: "",
                    isPrimary = loc["isPrimary"] == true
                )
            }.filter { it.locationId.isNotBlank() }

            return CloudClaimResult.SelectLocation(
                tenantId = tenant["tenantId"] as? String ?: "",
                tenantSlug = tenant["slug"] as? String ?: "",
                venueName = tenant["name"] as? String ?: "",
                locations = locOptions
            )
        } else {
            // Empty fallbacks mean a Paired result's terminalId and terminalToken come only from
            // the response.
            val payload = parseBootstrapPayload(cleanCloudUrl, parsed, "", "")
            return CloudClaimResult.Paired(payload)
        }
    }

    /**
     * Requires all four stored credentials, checked before any request is built, and sends them as
     * x-tenant-id, x-location-id, x-terminal-id and x-terminal-token headers.
     */
    suspend fun fetchBootstrap(cloudBaseUrl: String): Result<CloudBootstrapPayload> {
        return withContext(Dispatchers.IO) {
            try {
                if (tenantId.isBlank() || locationId.isBlank() || terminalId.isBlank() || terminalToken.isBlank()) {
                    return@withContext Result.failure(IllegalStateException("Terminal credentials not configured"))
                }

                val cleanBase = cloudBaseUrl.trim().trimEnd(*charArrayOf())
                val request = Request.Builder()
                    .url("$cleanBase/api/v1/terminals/bootstrap")
                    .get()
                    .addHeader("Accept", "application/json")
                    .addHeader("x-tenant-id", tenantId)
                    .addHeader("x-location-id", locationId)
                    .addHeader("x-terminal-id", terminalId)
                    .addHeader("x-terminal-token", terminalToken)
                    .build()

                okHttpClient.newCall(request).execute().use { response ->
                    val responseBodyStr = response.body?.string() ?: ""
                    val parsedMap = try {
                        mapAdapter.fromJson(responseBodyStr)
                    } catch (e: Exception) {
                        null
                    }

                    if (!response.isSuccessful) {
                        val errMsg = parsedMap?.get("error") as? String 
                            ?: parsedMap?.get("message") as? String 
                            ?: "Bootstrap sync failed with HTTP ${response.code}"
                        return@withContext Result.failure(IllegalStateException(errMsg))
                    }

                    if (parsedMap == null) {
                        return@withContext Result.failure(IllegalStateException("Invalid bootstrap response"))
                    }

                    // The stored token and id are passed as fallbacks, so a response that omits or
                    // blanks them keeps the current values.
                    return@withContext Result.success(parseBootstrapPayload(cleanBase, parsedMap, terminalToken, terminalId))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    private fun parseBootstrapPayload(
        cleanCloudUrl: String,
        parsed: Map<String, Any?>,
        fallbackTerminalToken: String,
        fallbackTerminalId: String
    ): CloudBootstrapPayload {
        // Each missing section defaults to empty, so a sparse response yields blank or default
        // fields instead of an error.
        val tenant = parsed["tenant"] as? Map<String, Any?> ?: emptyMap()
        val loc = parsed["location"] as? Map<String, Any?> ?: emptyMap()
        val term = parsed["terminal"] as? Map<String, Any?> ?: emptyMap()
        val menu = parsed["menu"] as? Map<String, Any?> ?: emptyMap()
        val staff = parsed["staff"] as? List<Map<String, Any?>> ?: emptyList()

        val taxRatesList = menu["taxRates"] as? List<Map<String, Any?>> ?: emptyList()
        // Picks the rate flagged isDefault, else the first entry's rate, else 0; the value is
        // treated as basis points, e.g. 750 gives taxRatePercent 7.5.
        val defaultTaxRateBps = taxRatesList.find { it["isDefault"] == true }?.get("rate") as? Number
            ?: taxRatesList.firstOrNull()?.get("rate") as? Number
        val taxRateBps = defaultTaxRateBps?.toDouble() ?: 0.0

        // Items that resolve to no id or no name are skipped; a missing price becomes 0, and blank
        // category and prep station become MAINS and GRILL.
        val items = (menu["items"] as? List<Map<String, Any?>> ?: emptyList()).mapNotNull { item ->
            val id = (item["itemId"] as? String)?.ifBlank { null } ?: item[""] as? String ?: ""
            val name = item["name"] as? String ?: ""
            if (id.isBlank() || name.isBlank()) return@mapNotNull null
            // Availability defaults to true when the flag is absent or not a boolean.
            val isAvailable = item["isAvailable"] as? Boolean ?: true
            val is86ed = item[""] as? Boolean ?: !isAvailable
            CloudBootstrapMenuItemDto(
                itemId = id,
                name = name,
                description = item["description"] as? String ?: "",
                priceCents = (item["priceCents"] as? Number)?.toLong() ?: 0L,
                category = (item["category"] as? String ?: "").ifBlank { "MAINS" },
                prepStation = (item["prepStation"] as? String ?: "").ifBlank { "GRILL" },
                isAvailable = isAvailable,
                is86ed = is86ed
            )
        }

        // Tables that resolve to no id are skipped; missing seats default to 4, blank zone to MAIN
        // and blank status to AVAILABLE.
        val tables = (loc["tables"] as? List<Map<String, Any?>> ?: emptyList()).mapNotNull { table ->
            val id = (table[""] as? String)?.ifBlank { null } ?: table["tableId"] as? String ?: ""
            if (id.isBlank()) return@mapNotNull null
            CloudBootstrapTableDto(
                id = id,
                seats = (table["seats"] as? Number)?.toInt() ?: 4,
                zone = (table["zone"] as? String ?: "").ifBlank { "MAIN" },
                status = (table["status"] as? String ?: "").ifBlank { "AVAILABLE" }
            )
        }

        // Staff without an id or name are skipped; blank role becomes SERVER and the two epoch
        // fields stay null when absent or non-numeric.
        val staffDtos = staff.mapNotNull { member ->
            val id = member["staffId"] as? String ?: ""
            val name = member["name"] as? String ?: ""
            if (id.isBlank() || name.isBlank()) return@mapNotNull null
            CloudBootstrapStaffDto(
                staffId = id,
                name = name,
                role = (member["role"] as? String ?: "").ifBlank { "SERVER" },
                pinHash = member["pinHash"] as? String ?: "",
                pinChangedAtEpochMs = (member["pinChangedAtEpochMs"] as? Number)?.toLong(),
                validUntilEpochMs = (member["validUntilEpochMs"] as? Number)?.toLong()
            )
        }

        val defaultWsUrl = cleanCloudUrl.replaceFirst("https://", "").replaceFirst("http://", "") + "/ws/edge-tunnel"

        // The terminal's gatewayBaseUrl falls back to the cloud URL used for this request and
        // gatewayWsUrl to the derived default, so later calls reach the same host when the server
        // gives neither.
        return CloudBootstrapPayload(
            tenantId = tenant["tenantId"] as? String ?: "",
            tenantSlug = tenant["slug"] as? String ?: "",
            venueName = tenant["name"] as? String ?: "",
            currencyCode = (tenant["currency"] as? String ?: "").ifBlank { "" },
            timezone = (tenant["timezone"] as? String ?: "").ifBlank { "Asia/Dhaka" },
            locationId = loc["locationId"] as? String ?: "",
            locationName = loc["name"] as? String ?: "",
            locationAddress = loc["address"] as? String ?: "",
            locationClaimCode = loc["claimCode"] as? String ?: "",
            terminalId = (term["terminalId"] as? String ?: "").ifBlank { fallbackTerminalId },
            terminalName = (term["name"] as? String ?: "").ifBlank { "Master Terminal" },
            terminalToken = (term["terminalToken"] as? String ?: "").ifBlank { fallbackTerminalToken },
            lanSharedSecret = term["lanSharedSecret"] as? String ?: "",
            gatewayBaseUrl = (term["gatewayBaseUrl"] as? String ?: "").ifBlank { cleanCloudUrl }.trimEnd(*charArrayOf()),
            gatewayWsUrl = (term["gatewayWsUrl"] as? String ?: "").ifBlank { defaultWsUrl },
            taxRatePercent = taxRateBps / 100.0,
            staff = staffDtos,
            menuItems = items,
            tables = tables
        )
    }

    /**
     * Submits a batch of events to the gateway sync endpoint.
     */
    suspend fun syncBatch(events: List<GatewayEventEnvelopeDto>): Result<SyncAckResponseDto> {
        // Goes through Retrofit with the stored credentials; unlike fetchBootstrap there is no
        // blank check, and a non-2xx reply surfaces as a Retrofit HttpException caught below.
        return try {
            val batchRequest = SyncBatchRequestDto(events = events)
            val response = apiService.syncOrders(
                tenantId,
                locationId,
                terminalId,
                terminalToken,
                batchRequest
            )
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Requests payment authorization from the gateway with a tokenized payment credential.
     */
    suspend fun authorizePayment(
        orderUuid: String,
        amountCents: Long,
        paymentToken: String,
        idempotencyKey: String
    ): Result<PaymentAuthResponseDto> {
        // Reject raw card numbers; only vaulted tokens may be sent
        if (paymentToken.replace(" ", "").matches(Regex(""))) {
            // The rejection is returned before any request is made, as a failed Result like the
            // network errors below.
            return Result.failure(SecurityException("PCI-DSS Violation: Raw cardholder PAN detected. Tokens only."))
        }

        return try {
            // The caller's idempotencyKey is forwarded unchanged alongside the order, amount and
            // token.
            val req = PaymentAuthRequestDto(
                orderUuid = orderUuid,
                amountCents = amountCents,
                paymentToken = paymentToken,
                idempotencyKey = idempotencyKey
            )
            val response = apiService.authorizePayment(
                tenantId,
                locationId,
                terminalId,
                terminalToken,
                req
            )
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Queries the gateway health endpoint.
     */
    suspend fun checkHealth(): Result<GatewayHealthResponseDto> {
        // Sends no terminal credentials, so it works before configure has been called, as long as
        // baseUrl is valid.
        return try {
            val response = apiService.checkHealth()
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

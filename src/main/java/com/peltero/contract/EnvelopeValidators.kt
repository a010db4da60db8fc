package com.peltero.contract

/**
 * Normative envelope validators.
 *
 * Fail-closed: any constraint violation returns [EnvelopeValidationResult.Invalid].
 * Does not inspect cardholder content beyond plaintext-PAN pattern detection.
 */
object EnvelopeValidators {

    /** Normative maximum serialized payload size (UTF-8 bytes). */
    const val MAX_PAYLOAD_BYTES: Int = 65_536

    /** Live event future timestamp skew allowance. */
    const val FUTURE_CLOCK_SKEW_MS: Long = 5L * 60L * 1000L

    /** Live event stale timestamp skew allowance. */
    const val LIVE_CLOCK_SKEW_MS: Long = 5L * 60L * 1000L

    /** Offline queue replay stale horizon. */
    const val OFFLINE_DRAIN_HORIZON_MS: Long = 7L * 24L * 60L * 60L * 1000L

    /**
     * Matches 13 to 19 digits, each optionally followed by one space or dash, bounded by a
     * non-digit or the string edge, so a run of 20 or more plain digits never matches as a whole.
     * The bounds are lookarounds, so a separator between two numbers bounds both of them.
     */
    private val RAW_PAN_REGEX = Regex(
        """(?<![0-9])(?:\d[ -]?){13,19}(?![0-9])"""
    )

    private val PROHIBITED_CARD_FIELD_REGEX = Regex(
        """"(?:pan|cvv|cardNumber|track1|track2|magneticTrack)"\s*:""",
        RegexOption.IGNORE_CASE
    )

    /**
     * Detects obvious plaintext PAN / CVV patterns in a serialized JSON string.
     */
    fun containsRawCardData(input: String): Boolean {
        if (input.isBlank()) return false
        // A prohibited key name alone flags the payload, whatever its value, in any letter case.
        if (PROHIBITED_CARD_FIELD_REGEX.containsMatchIn(input)) return true

        val compacted = input.filter { it.isDigit() }
        RAW_PAN_REGEX.findAll(input).forEach { match ->
            val candidate = match.value.filter { it.isDigit() }
            if (candidate.length in 13..19 && passesLuhn(candidate)) return true
        }

        // Whole input is a bare card-like number (digits with optional spaces/dashes).
        if (compacted.length in 13..19 && input.trim().all { ch -> ch.isDigit() || ch == ' ' || ch == '-' }) {
            // A bare card-like number is flagged if it passes Luhn or starts with 3, 4 or 5, even
            // when the checksum fails.
            if (passesLuhn(compacted) || compacted.startsWith("4") || compacted.startsWith("5") || compacted.startsWith("3")) {
                return true
            }
        }
        return false
    }

    fun validatePayloadSize(rawBytesCount: Int): EnvelopeValidationResult =
        if (rawBytesCount > MAX_PAYLOAD_BYTES) {
            EnvelopeValidationResult.Invalid(
                reason = "payload_too_large",
                detail = "Event payload exceeds 64 KiB normative limit ($rawBytesCount bytes)."
            )
        } else {
            EnvelopeValidationResult.Valid
        }

    fun validateTimestamp(
        timestampEpochMs: Long,
        nowEpochMs: Long = System.currentTimeMillis(),
        isOfflineDrain: Boolean = false
    ): EnvelopeValidationResult {
        if (timestampEpochMs <= 0L) {
            return EnvelopeValidationResult.Invalid(
                reason = "invalid_timestamp",
                detail = "Timestamp must be positive epoch ms."
            )
        }
        val deltaFuture = timestampEpochMs - nowEpochMs
        // Exactly 5 minutes ahead is still accepted because the comparison is strict.
        if (deltaFuture > FUTURE_CLOCK_SKEW_MS) {
            return EnvelopeValidationResult.Invalid(
                reason = "clock_skew_future",
                detail = "Timestamp exceeds +5m clock skew allowance."
            )
        }
        val ageMs = nowEpochMs - timestampEpochMs
        val maxPast = if (isOfflineDrain) OFFLINE_DRAIN_HORIZON_MS else LIVE_CLOCK_SKEW_MS
        // A future timestamp gives a negative age and always passes this check.
        if (ageMs > maxPast) {
            return EnvelopeValidationResult.Invalid(
                reason = "clock_skew_stale",
                detail = if (isOfflineDrain) {
                    "Offline drain event exceeded 7-day retention horizon."
                } else {
                    "Live event timestamp exceeded 5-minute clock skew window."
                }
            )
        }
        return EnvelopeValidationResult.Valid
    }

    fun validateEnvelope(
        envelope: EventEnvelope,
        nowEpochMs: Long = System.currentTimeMillis(),
        isOfflineDrain: Boolean = false
    ): EnvelopeValidationResult {
        if (envelope.eventId.isBlank()) {
            return EnvelopeValidationResult.Invalid("missing_event_id", "eventId is required.")
        }
        if (envelope.tenantId.isBlank() || envelope.locationId.isBlank()) {
            return EnvelopeValidationResult.Invalid("missing_scope", "tenantId and locationId are required.")
        }
        if (envelope.sourceTerminalId.isBlank()) {
            return EnvelopeValidationResult.Invalid("missing_terminal", "sourceTerminalId is required.")
        }
        if (envelope.sequence < 0L) {
            return EnvelopeValidationResult.Invalid("invalid_sequence", "sequence must be non-negative.")
        }
        // Limit is counted in UTF-8 bytes, not chars, so "é" counts as 2.
        val payloadBytes = envelope.payloadJson.toByteArray(Charsets.UTF_8).size
        // The size check runs before the card-data scan, so the regex scans at most 64 KiB.
        validatePayloadSize(payloadBytes).let {
            if (it is EnvelopeValidationResult.Invalid) return it
        }
        if (containsRawCardData(envelope.payloadJson)) {
            return EnvelopeValidationResult.Invalid(
                reason = "plaintext_card_data_prohibited",
                detail = "Raw cardholder PAN or CVV is prohibited in event payloads."
            )
        }
        return validateTimestamp(envelope.timestampEpochMs, nowEpochMs, isOfflineDrain)
    }

    /**
     * Doubles every second digit from the right. For example, "18" gives 8 + (1*2) = 10, so it
     * passes.
     */
    private fun passesLuhn(digits: String): Boolean {
        var sum = 0
        var alternate = false
        for (i in digits.indices.reversed()) {
            var n = digits[i] - '0'
            // isDigit accepts non-ASCII digits, whose offset from '0' falls outside 0..9, so such
            // candidates fail the check.
            if (n !in 0..9) return false
            if (alternate) {
                n *= 2
                if (n > 9) n -= 9
            }
            sum += n
            alternate = !alternate
        }
        return sum % 10 == 0
    }
}

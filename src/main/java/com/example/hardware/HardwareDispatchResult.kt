package com.example.hardware

/**
 * HardwareDispatchResult — Immutable outcome from a single ESC/POS byte dispatch.
 *
 * @property success       True if the dispatch succeeded.
 * @property bytesWritten  Number of bytes transmitted.
 * @property elapsedMs     Time in milliseconds for the dispatch call.
 * @property channel       Human-readable transport label.
 * @property detail        Short status line.
 */
data class HardwareDispatchResult(
    val success:   Boolean,
    val bytesWritten: Int,
    val elapsedMs: Long,
    val channel: String,
    val detail:    String
)

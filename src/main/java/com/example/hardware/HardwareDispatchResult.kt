package com.example.hardware

/**
 * HardwareDispatchResult — Immutable outcome from a single ESC/POS byte dispatch.
 *
 * @property success       True if the dispatch succeeded.
 * @property bytesSent     Number of bytes transmitted.
 * @property elapsedMs     Time in milliseconds for the dispatch call.
 * @property transport     Human-readable transport label.
 * @property message       Short status line.
 */
data class HardwareDispatchResult(
    val success:   Boolean,
    val bytesSent: Int,
    val elapsedMs: Long,
    val transport: String,
    val message:   String
)

/*
 * Verifies a manager PIN for a supervisor override and moves the security prompt on according to
 * the outcome. verify rejects malformed input before any hash check. It then works on
 * cryptoDispatcher, searching the persisted staff rows for an unrevoked, unexpired manager whose
 * salted hash matches; it uses the in-memory staffMembers list only when the DAO is null or
 * returns no rows. Both outcomes are audit-logged first, then shown through managerFeedback for a
 * fixed delay before the next UI state.
 */
package com.example.ui

import com.example.data.local.PosEntityMapper
import com.example.data.local.PosPinCrypto
import com.example.model.Screen
import com.example.model.StaffRole
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Checks a manager PIN against the active managers (the persisted roster
 * first, the in-memory staff list when nothing is persisted) and updates
 * the security prompt state with the outcome.
 */
class ManagerPinVerifier(
    private val model: PosViewModel,
    private val pin: String,
) {
    suspend fun verify() {
        // The PIN must be 4 to MAX_PIN_LENGTH characters, all '0'..'9'; for example "12a4" or
        // "123" fails here and never reaches the hash check.
        if (pin.length !in 4..PosViewModel.MAX_PIN_LENGTH || !pin.all { it in '0'..'9' }) {
            model.appendAuditLog("MANAGER_OVERRIDE_DENIED", "INVALID_MANAGER_PIN_FORMAT", PosViewModel.TERMINAL_KEY)
            model._uiState.update {
                it.copy(
                    irrevocableVoidModalSessionId = "",
                    managerFeedback = "Invalid Manager PIN. Enter 4-6 digits.",
                )
            }
            return
        }
        val verifiedManager = withContext(model.cryptoDispatcher) {
            // One timestamp serves the whole scan, so a manager whose validUntilEpochMs equals now
            // still counts as valid.
            val now = System.currentTimeMillis()
            val dbStaff = model.posDao?.getAllStaff() ?: emptyList()

            // Any persisted row disables the in-memory fallback, even if none of those rows is an
            // eligible manager.
            if (dbStaff.isNotEmpty()) {
                dbStaff.filter { it.role == "MANAGER" && it.revokedAtEpochMs == null && it.validUntilEpochMs >= now }
                    .firstNotNullOfOrNull { entity ->
                        if (PosPinCrypto.verifyPin(pin, entity.pinSalt, entity.pinHash)) {
                            // The in-memory StaffUser with the same id is preferred; the entity is
                            // mapped only when that id is absent from the list.
                            val current = model._uiState.value.staffMembers.firstOrNull { it.id == entity.id }
                            current ?: with(PosEntityMapper) { entity.toDomain() }
                        } else {
                            null
                        }
                    }
            } else {
                val currentStaff = model._uiState.value.staffMembers
                currentStaff.filter { it.role == StaffRole.MANAGER && it.revokedAtEpochMs == null && it.validUntilEpochMs >= now }
                    .firstNotNullOfOrNull { user ->
                        if (PosPinCrypto.verifyPin(pin, user.pinSalt, user.pinHash)) {
                            user
                        } else null
                    }
            }
        }
        if (verifiedManager != null) {
            model.persistSecurityState(0, false)
            model.appendAuditLog(
                "MANAGER_SECURITY_OVERRIDE",
                "SUPERVISOR_PIN:${verifiedManager.badgeNumber}",
                PosViewModel.TERMINAL_KEY,
            )
            model._uiState.update {
                it.copy(
                    isAuthenticated = false,
                    pinInput = "",
                    failedPinAttempts = 0,
                    isSessionLocked = false,
                    lockoutUntilEpochMs = null,
                    pinErrorMessage = null,
                    isPinError = false,
                    managerFeedback = "Manager Authorization Confirmed (${verifiedManager.badgeNumber})",
                )
            }
            // The confirmation stays visible for 600 ms before the screen switch clears it.
            delay(600L)
            model._uiState.update {
                it.copy(
                    currentScreen = Screen.WORKSPACE,
                    screenBackstack = listOf(Screen.WORKSPACE),
                    showIrrevocableVoidModal = true,
                    irrevocableVoidModalSessionId = "",
                    managerFeedback = null,
                )
            }
        } else {
            model.appendAuditLog("MANAGER_OVERRIDE_DENIED", "INVALID_MANAGER_PIN", PosViewModel.TERMINAL_KEY)
            model._uiState.update {
                it.copy(
                    managerFeedback = "Invalid Manager PIN. Supervisor authorization required.",
                )
            }
            // The denial message stays visible for one second before it is cleared.
            delay(1000L)
            model._uiState.update {
                it.copy(
                    irrevocableVoidModalSessionId = "",
                    managerFeedback = null,
                )
            }
        }
    }
}

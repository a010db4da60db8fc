package com.example.ui

import com.example.model.StaffUser

/**
 * Looks up the local staff user whose PIN matches, using
 * [PosViewModel.verifyPinWithPbkdf2].
 */
class PinLocalUserLookup(
    private val model: PosViewModel,
    private val pin: String
) {
    /**
     * Does no format check of its own and passes the PIN to the view model unchanged.
     */
    suspend fun lookup(): StaffUser? = model.verifyPinWithPbkdf2(pin)
}

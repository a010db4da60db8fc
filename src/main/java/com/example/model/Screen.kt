/*
 * Enumerates the app's screens, from cloud pairing and PIN lock to hardware diagnostics.
 */
package com.example.model

enum class Screen {
    CLOUD_PAIRING,
    PIN_LOCK,
    FLOOR_PLAN,
    WORKSPACE,
    KITCHEN_EXPO,
    KITCHEN_DISPLAY,
    HANDHELD_ORDER,
    ACTIVE_ORDERS,
    CHECKOUT_PAYMENT,
    RECEIPT_SPOOLER,
    SPLIT_CHECK,
    MANAGER_OVERRIDE,
    HARDWARE_DIAGNOSTIC
}

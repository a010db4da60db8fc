/*
 * Staff roles, each paired with a human-readable job title.
 */
package com.example.model

enum class StaffRole(val title: String) {
    SERVER("Server"), CASHIER("Cashier"), COOK("Line Cook"), MANAGER("Manager / Supervisor")
}

package com.example.data

import com.example.model.ConnectedPeer
import com.example.model.EventCode
import com.example.model.KitchenTicket
import com.example.model.KitchenTicketItem
import com.example.model.LocalAuditLog
import com.example.model.MenuCategory
import com.example.model.MenuItem
import com.example.model.ModifierGroup
import com.example.model.ModifierOption
import com.example.model.OrderLine
import com.example.model.PrepStation
import com.example.model.QueueEvent
import com.example.model.StaffRole
import com.example.model.StaffUser
import com.example.model.TableItem
import com.example.model.TableStatus
import com.example.model.TableZone
import com.example.model.TicketStatus

object PosRepository {

    /**
     * Seed staff, listed in display order. Other seeds refer to staff by name text and never by
     * id, so ids s1 to s5 must stay unique but can change freely. Changing a name leaves the
     * matching serverName and actorName strings elsewhere in this object untouched, and those must
     * be edited together. The name in the sled peers' labels is part of a display string and is
     * likewise not linked.
     */
    val STAFF_MEMBERS = listOf(
        StaffUser("s1", "Maya S.", "#104", StaffRole.SERVER, "Day · Lunch Shift", 4),
        StaffUser("s2", "Carlos R.", "#112", StaffRole.SERVER, "Evening · Floor 1", 3),
        StaffUser("s3", "Elena B.", "#108", StaffRole.CASHIER, "Lunch · Cashier Sled", 2),
        StaffUser("s4", "Marcus V.", "#804", StaffRole.MANAGER, "All Service · Supervisor", 6),
        StaffUser("s5", "Gordon K.", "#301", StaffRole.COOK, "Hot Line · Head Expo", 0)
    )

    val MENU_ITEMS = listOf(
        MenuItem(
            id = "m1",
            name = "Prime Angus Burger",
            description = "8oz Chuck · Brioche · Cheddar",
            price = 16.50,
            category = MenuCategory.MAINS,
            station = PrepStation.GRILL,
            modifierGroups = listOf(
                ModifierGroup(
                    id = "mg-temp",
                    name = "Cooking Temp",
                    isRequired = true,
                    options = listOf(
                        ModifierOption("o1", "Medium Rare"),
                        ModifierOption("o2", "Medium"),
                        ModifierOption("o3", "Medium Well")
                    )
                ),
                ModifierGroup(
                    id = "mg-add",
                    name = "Add-ons",
                    isRequired = false,
                    maxSelections = 3,
                    options = listOf(
                        ModifierOption("o4", "Applewood Bacon", 2.50),
                        ModifierOption("o5", "Caramelized Onion", 1.00),
                        ModifierOption("o6", "No Onion", 0.00)
                    )
                )
            )
        ),
        MenuItem(
            id = "m2",
            name = "Truffle Fries",
            description = "Parmesan · Fresh Herb Aioli",
            price = 6.50,
            category = MenuCategory.SIDES,
            station = PrepStation.FRY,
            modifierGroups = listOf(
                ModifierGroup(
                    id = "mg-fry",
                    name = "Sauce Choice",
                    isRequired = false,
                    options = listOf(
                        ModifierOption("f1", "Extra Truffle Aioli", 1.00),
                        ModifierOption("f2", "Spicy Chipotle Ketchup", 0.75)
                    )
                )
            )
        ),
        MenuItem(
            id = "m3",
            name = "Caesar Salad",
            description = "Romaine · White Anchovy · Crisp",
            price = 11.00,
            category = MenuCategory.STARTERS,
            station = PrepStation.SALAD,
            modifierGroups = listOf(
                ModifierGroup(
                    id = "mg-dressing",
                    name = "Dressing Style",
                    isRequired = false,
                    options = listOf(
                        ModifierOption("d1", "Dressing on Side"),
                        ModifierOption("d2", "Light Dressing"),
                        ModifierOption("d3", "Anchovies Extra", 2.00)
                    )
                )
            )
        ),
        MenuItem(
            id = "m4",
            name = "Craft IPA Draft",
            description = "16oz Pint · Citra Hops 6.8%",
            price = 7.50,
            category = MenuCategory.BEVERAGES,
            station = PrepStation.BAR
        ),
        MenuItem(
            id = "m5",
            name = "Classic Cola",
            description = "Chilled Glass Bottle · Cane Sugar",
            price = 3.50,
            category = MenuCategory.BEVERAGES,
            station = PrepStation.COUNTER
        ),
        MenuItem(
            id = "m6",
            name = "Ribeye 12oz Dry Aged",
            description = "Prime Bone-in Cut · Herb Butter",
            price = 34.00,
            category = MenuCategory.MAINS,
            station = PrepStation.GRILL,
            isOutOfStock = true
        ),
        // APPETIZERS & DESSERTS
        MenuItem(
            id = "m7",
            name = "Crispy Calamari",
            description = "Chili Citrus Aioli · Charred Lemon",
            price = 14.00,
            category = MenuCategory.STARTERS,
            station = PrepStation.FRY
        ),
        MenuItem(
            id = "m8",
            name = "Warm Lava Cake",
            description = "Dark Valrhona · Vanilla Gelato",
            price = 9.50,
            category = MenuCategory.DESSERT,
            station = PrepStation.PASTRY
        )
    )

    // Preloaded tables, built fresh on each access
    val initialTables get() = listOf(
        TableItem("T-12", 2, TableStatus.SEATED, 4, 35, 2, 54.67, TableZone.MAIN_DINING),
        TableItem("T-04", 4, TableStatus.AVAILABLE, 0, 0, 0, 0.0, TableZone.MAIN_DINING),
        TableItem("T-08", 4, TableStatus.BILL_REQUESTED, 42, 10, 3, 134.20, TableZone.MAIN_DINING),
        TableItem("T-15", 4, TableStatus.ORDERED, 14, 0, 2, 64.00, TableZone.PATIO, needsAttention = true),
        TableItem("T-01", 4, TableStatus.SEATED, 18, 22, 4, 86.00, TableZone.MAIN_DINING),
        TableItem("T-02", 2, TableStatus.AVAILABLE, 0, 0, 0, 0.0, TableZone.MAIN_DINING),
        TableItem("T-03", 6, TableStatus.SEATED, 25, 40, 5, 112.50, TableZone.MAIN_DINING),
        TableItem("T-05", 2, TableStatus.AVAILABLE, 0, 0, 0, 0.0, TableZone.BAR_COUNTER),
        TableItem("T-06", 2, TableStatus.SEATED, 11, 15, 2, 38.00, TableZone.BAR_COUNTER),
        TableItem("T-07", 2, TableStatus.AVAILABLE, 0, 0, 0, 0.0, TableZone.BAR_COUNTER),
        TableItem("T-09", 4, TableStatus.SEATED, 30, 12, 4, 98.40, TableZone.PATIO),
        TableItem("T-10", 4, TableStatus.AVAILABLE, 0, 0, 0, 0.0, TableZone.PATIO),
        TableItem("T-11", 6, TableStatus.ORDERED, 22, 0, 4, 82.00, TableZone.PATIO),
        TableItem("T-14", 8, TableStatus.SEATED, 55, 30, 8, 260.00, TableZone.PRIVATE_DINING),
        TableItem("T-16", 6, TableStatus.AVAILABLE, 0, 0, 0, 0.0, TableZone.PRIVATE_DINING)
    )

    // Build initial orders mapping
    val initialTableOrders get() = mapOf(
        "T-12" to listOf(
            OrderLine(
                id = "ord-t12-1",
                menuItem = MENU_ITEMS[0],
                quantity = 2,
                seatNumber = 1,
                isSent = true,
                isHeld = false,
                notes = "Medium Rare, No Onion",
                station = PrepStation.GRILL
            ),
            OrderLine(
                id = "ord-t12-2",
                menuItem = MENU_ITEMS[1],
                quantity = 1,
                seatNumber = 1,
                isSent = true,
                isHeld = false,
                notes = null,
                station = PrepStation.FRY
            ),
            OrderLine(
                id = "ord-t12-3",
                menuItem = MENU_ITEMS[2],
                quantity = 1,
                seatNumber = 2,
                isSent = false,
                isHeld = true,
                notes = "Dressing on Side",
                station = PrepStation.SALAD
            )
        ),
        "T-08" to listOf(
            OrderLine(
                id = "ord-t8-1",
                menuItem = MENU_ITEMS[0],
                quantity = 3,
                seatNumber = 1,
                isSent = true,
                isHeld = false,
                notes = "Medium, Extra Bacon",
                station = PrepStation.GRILL
            ),
            OrderLine(
                id = "ord-t8-2",
                menuItem = MENU_ITEMS[3],
                quantity = 4,
                seatNumber = 2,
                isSent = true,
                isHeld = false,
                notes = null,
                station = PrepStation.BAR
            ),
            OrderLine(
                id = "ord-t8-3",
                menuItem = MENU_ITEMS[7],
                quantity = 3,
                seatNumber = 3,
                isSent = true,
                isHeld = false,
                notes = null,
                station = PrepStation.PASTRY
            )
        ),
        "T-01" to listOf(
            OrderLine(
                id = "ord-t1-1",
                menuItem = MENU_ITEMS[0],
                quantity = 2,
                seatNumber = 1,
                isSent = true,
                isHeld = false,
                station = PrepStation.GRILL
            ),
            OrderLine(
                id = "ord-t1-2",
                menuItem = MENU_ITEMS[1],
                quantity = 2,
                seatNumber = 2,
                isSent = true,
                isHeld = false,
                station = PrepStation.FRY
            ),
            OrderLine(
                id = "ord-t1-3",
                menuItem = MENU_ITEMS[4],
                quantity = 4,
                seatNumber = 3,
                isSent = true,
                isHeld = false,
                station = PrepStation.COUNTER
            )
        ),
        "T-03" to listOf(
            OrderLine(
                id = "ord-t3-1",
                menuItem = MENU_ITEMS[6],
                quantity = 2,
                seatNumber = 1,
                isSent = true,
                isHeld = false,
                station = PrepStation.FRY
            ),
            OrderLine(
                id = "ord-t3-2",
                menuItem = MENU_ITEMS[0],
                quantity = 3,
                seatNumber = 2,
                isSent = true,
                isHeld = false,
                station = PrepStation.GRILL
            )
        ),
        "T-06" to listOf(
            OrderLine(
                id = "ord-t6-1",
                menuItem = MENU_ITEMS[3],
                quantity = 2,
                seatNumber = 1,
                isSent = true,
                isHeld = false,
                station = PrepStation.BAR
            ),
            OrderLine(
                id = "ord-t6-2",
                menuItem = MENU_ITEMS[1],
                quantity = 1,
                seatNumber = 1,
                isSent = true,
                isHeld = false,
                station = PrepStation.FRY
            )
        )
    )

    // Tickets list
    val initialKitchenTickets get() = listOf(
        KitchenTicket(
            id = 104,
            orderId = "ord-uuid-1048",
            tableId = "T-12",
            serverName = "Maya S.",
            items = listOf(
                KitchenTicketItem(
                    id = "k1",
                    menuItemName = "Prime Angus Burger",
                    quantity = 2,
                    seatNumber = 1,
                    notes = "Medium Rare, No Onion"
                )
            ),
            station = PrepStation.GRILL,
            status = TicketStatus.NEW_TICKET,
            createdAtTimestamp = System.currentTimeMillis() - 240000L, // 4 mins ago
            waitTimeMinutes = 4
        ),
        KitchenTicket(
            id = 105,
            orderId = "ord-uuid-1048",
            tableId = "T-12",
            serverName = "Maya S.",
            items = listOf(
                KitchenTicketItem(
                    id = "k2",
                    menuItemName = "Truffle Fries",
                    quantity = 1,
                    seatNumber = 1,
                    notes = null
                )
            ),
            station = PrepStation.FRY,
            status = TicketStatus.IN_PROGRESS,
            createdAtTimestamp = System.currentTimeMillis() - 240000L,
            waitTimeMinutes = 4
        ),
        KitchenTicket(
            id = 101,
            orderId = "ord-uuid-1032",
            tableId = "T-08",
            serverName = "Alex R.",
            items = listOf(
                KitchenTicketItem(
                    id = "k3",
                    menuItemName = "Prime Angus Burger",
                    quantity = 3,
                    seatNumber = 1,
                    notes = "Medium, Extra Bacon"
                ),
                KitchenTicketItem(
                    id = "k4",
                    menuItemName = "Warm Lava Cake",
                    quantity = 3,
                    seatNumber = 3,
                    notes = null
                )
            ),
            station = PrepStation.GRILL,
            status = TicketStatus.READY,
            createdAtTimestamp = System.currentTimeMillis() - 1320000L, // 22 mins ago
            waitTimeMinutes = 22
        )
    )

    // Connected peers
    val initialConnectedPeers get() = listOf(
        ConnectedPeer(
            id = "peer-kdb1",
            name = "Kitchen Line KDB (Grill/Fry)",
            type = "Kitchen Display Board",
            ipAddress = "192.168.1.105",
            isEncrypted = true,
            lastHeartbeat = System.currentTimeMillis() - 4000L // 4 secs ago
        ),
        ConnectedPeer(
            id = "peer-kdb2",
            name = "Kitchen Expo Board (Pass)",
            type = "Expo Screen",
            ipAddress = "192.168.1.106",
            isEncrypted = true,
            lastHeartbeat = System.currentTimeMillis() - 2000L
        ),
        ConnectedPeer(
            id = "peer-hnd1",
            name = "Sunmi V2 Handheld (Alex R.)",
            type = "Tableside Sled",
            ipAddress = "192.168.1.112",
            isEncrypted = true,
            lastHeartbeat = System.currentTimeMillis() - 8000L
        ),
        ConnectedPeer(
            id = "peer-hnd2",
            name = "Sunmi V2 Handheld (Carlos R.)",
            type = "Tableside Sled",
            ipAddress = "192.168.1.113",
            isEncrypted = true,
            lastHeartbeat = System.currentTimeMillis() - 5000L
        ),
        ConnectedPeer(
            id = "peer-prn1",
            name = "Counter Thermal 01 (Epson TM-T88VII)",
            type = "Thermal ESC/POS",
            ipAddress = "USB /dev/bus/usb/001",
            isEncrypted = true,
            lastHeartbeat = System.currentTimeMillis() - 1000L
        )
    )

    // Audit logs
    val initialAuditLogs get() = listOf(
        LocalAuditLog(
            id = "AUD-9820",
            actorName = "Marcus V. (Manager)",
            actionType = "STATION_UNLOCKED",
            details = "MANAGER_OVERRIDE",
            tableReference = "TERM-04",
            previousHash = "00000000000000000000000000000000",
            currentHash = "8e92f1b4a70c32b9da190981b29a99f1",
            timestamp = "12:40:15 PM"
        ),
        LocalAuditLog(
            id = "AUD-9821",
            actorName = "Maya S. (Server)",
            actionType = "COURSE_FIRED",
            details = "SEAT_1_MAINS",
            tableReference = "T-12",
            previousHash = "8e92f1b4a70c32b9da190981b29a99f1",
            currentHash = "4a12ec901b0f5921ca88716b9d88019a",
            timestamp = "12:44:20 PM"
        ),
        LocalAuditLog(
            id = "AUD-9822",
            actorName = "Maya S. (Server)",
            actionType = "DRAWER_PULSE_KICK",
            details = "CASH_CHECKOUT",
            tableReference = "T-06",
            previousHash = "4a12ec901b0f5921ca88716b9d88019a",
            currentHash = "c911a3782bfe8810da009a76bc812034",
            timestamp = "12:46:02 PM"
        )
    )

    // Queue events
    val initialQueueEvents get() = listOf(
        QueueEvent(
            id = "11111111-1111-4111-8111-111111111101",
            sequence = "01",
            eventCode = EventCode.ORDER_PAID,
            reference = "Table T-12",
            amount = 54.67,
            method = "EMV Contactless",
            timestamp = System.currentTimeMillis() - 60000L,
            timeString = "12:47:10 PM",
            retryCount = 0,
            syncState = "Queued (Head of Line)",
            payloadSize = "1.2 KB",
            deviceLocation = "Stored Local Secure Sled"
        ),
        QueueEvent(
            id = "11111111-1111-4111-8111-111111111102",
            sequence = "02",
            eventCode = EventCode.TICKET_RECEIVED,
            reference = "Table T-12",
            method = "3 Items (2 Burgers, 1 Fries)",
            timestamp = System.currentTimeMillis() - 120000L,
            timeString = "12:45:22 PM",
            retryCount = 0,
            syncState = "Edge Stored",
            payloadSize = "840 B",
            deviceLocation = "Local KDS Sled (Station 2)",
            isPriority = true
        ),
        QueueEvent(
            id = "11111111-1111-4111-8111-111111111103",
            sequence = "03",
            eventCode = EventCode.ORDER_UPDATED,
            reference = "Table T-08",
            method = "State: Check Dropped",
            timestamp = System.currentTimeMillis() - 180000L,
            timeString = "12:42:05 PM",
            retryCount = 0,
            syncState = "Queued",
            payloadSize = "412 B",
            deviceLocation = "Normal Active"
        )
    )
}

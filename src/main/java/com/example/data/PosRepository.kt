/*
 * Supplies the fixed sample data for a restaurant point-of-sale: staff, menu, tables, open orders
 * per table, kitchen tickets, connected devices, audit entries and queued events. The staff and
 * menu lists are built once, when the object is first used. Every other collection is a getter
 * that builds a new list or map on each read, and its timestamps are taken from the clock at that
 * moment. Order lines point into the menu by list index. Tables, orders and tickets are tied
 * together only by matching label and name strings, so a change to one label must be made in each
 * place it appears.
 */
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

/**
 * A singleton, so every caller reads the same staff and menu list instances. The getter properties
 * work differently: two reads of initialTables return separate lists, so an edit made to one
 * result is not visible in the next read. Kitchen tickets record both createdAtEpochMs and
 * elapsedMinutes, and each pair must be changed together: 240000 ms is 4 minutes and 1320000 ms is
 * 22 minutes. In the audit entries, each later previousHash repeats the entryHash of the entry
 * before it. Adding or reordering audit entries therefore means carrying that link forward.
 */
object PosRepository {

    /**
     * Built once and shared. The ids run from s1 to s5, and the roles cover server, cashier,
     * manager and cook. The display names shown here reappear as plain text in the kitchen tickets
     * and audit entries. No id or reference connects those copies, so renaming a staff member here
     * does not change the other places.
     */
    val STAFF_MEMBERS = listOf(
        StaffUser("s1", "Maya S.", "#104", StaffRole.SERVER, "Day · Lunch Shift", 4),
        StaffUser("s2", "Carlos R.", "#112", StaffRole.SERVER, "Evening · Floor 1", 3),
        StaffUser("s3", "Elena B.", "#108", StaffRole.CASHIER, "Lunch · Cashier Sled", 2),
        StaffUser("s4", "Marcus V.", "#804", StaffRole.MANAGER, "All Service · Supervisor", 6),
        StaffUser("s5", "Gordon K.", "#301", StaffRole.COOK, "Hot Line · Head Expo", 0)
    )

    /**
     * Built once and indexed by position: initialTableOrders reads entries such as MENU_ITEMS[0]
     * and MENU_ITEMS[7]. At present each index is the id number minus one, so MENU_ITEMS[7] is m8.
     * Inserting, removing or reordering items silently changes which dish every seeded order line
     * refers to. Each item carries its own prepStation, and the order lines in initialTableOrders
     * repeat it separately, so the two must be kept in step by hand. Only the grill add-ons group
     * sets maxSelection, and only the cooking temperature group is marked required. Modifier
     * strings on order lines are free text that names options; they are not linked to option ids.
     * Item m6 is flagged is86ed, and no seeded order line points at its index, 5.
     */
    val MENU_ITEMS = listOf(
        MenuItem(
            id = "m1",
            name = "Prime Angus Burger",
            description = "8oz Chuck · Brioche · Cheddar",
            price = 16.50,
            category = MenuCategory.MAINS,
            prepStation = PrepStation.GRILL,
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
                    maxSelection = 3,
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
            prepStation = PrepStation.FRY,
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
            prepStation = PrepStation.SALAD,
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
            prepStation = PrepStation.BAR
        ),
        MenuItem(
            id = "m5",
            name = "Classic Cola",
            description = "Chilled Glass Bottle · Cane Sugar",
            price = 3.50,
            category = MenuCategory.BEVERAGES,
            prepStation = PrepStation.COUNTER
        ),
        MenuItem(
            id = "m6",
            name = "Ribeye 12oz Dry Aged",
            description = "Prime Bone-in Cut · Herb Butter",
            price = 34.00,
            category = MenuCategory.MAINS,
            prepStation = PrepStation.GRILL,
            is86ed = true
        ),
        // APPETIZERS & DESSERTS
        MenuItem(
            id = "m7",
            name = "Crispy Calamari",
            description = "Chili Citrus Aioli · Charred Lemon",
            price = 14.00,
            category = MenuCategory.STARTERS,
            prepStation = PrepStation.FRY
        ),
        MenuItem(
            id = "m8",
            name = "Warm Lava Cake",
            description = "Dark Valrhona · Vanilla Gelato",
            price = 9.50,
            category = MenuCategory.DESSERT,
            prepStation = PrepStation.PASTRY
        )
    )

    // Preloaded tables, built fresh on each access
    val initialTables get() = listOf(
        TableItem("T-12", 2, TableStatus.SEATED, 4, 35, 2, 54.67, TableZone.MAIN_DINING),
        TableItem("T-04", 4, TableStatus.AVAILABLE, 0, 0, 0, 0.0, TableZone.MAIN_DINING),
        TableItem("T-08", 4, TableStatus.BILL_REQUESTED, 42, 10, 3, 134.20, TableZone.MAIN_DINING),
        TableItem("T-15", 4, TableStatus.ORDERED, 14, 0, 2, 64.00, TableZone.PATIO, isPriority = true),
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
                item = MENU_ITEMS[0],
                quantity = 2,
                seatNumber = 1,
                isFired = true,
                isHeld = false,
                modifier = "Medium Rare, No Onion",
                prepStation = PrepStation.GRILL
            ),
            OrderLine(
                id = "ord-t12-2",
                item = MENU_ITEMS[1],
                quantity = 1,
                seatNumber = 1,
                isFired = true,
                isHeld = false,
                modifier = null,
                prepStation = PrepStation.FRY
            ),
            OrderLine(
                id = "ord-t12-3",
                item = MENU_ITEMS[2],
                quantity = 1,
                seatNumber = 2,
                isFired = false,
                isHeld = true,
                modifier = "Dressing on Side",
                prepStation = PrepStation.SALAD
            )
        ),
        "T-08" to listOf(
            OrderLine(
                id = "ord-t8-1",
                item = MENU_ITEMS[0],
                quantity = 3,
                seatNumber = 1,
                isFired = true,
                isHeld = false,
                modifier = "Medium, Extra Bacon",
                prepStation = PrepStation.GRILL
            ),
            OrderLine(
                id = "ord-t8-2",
                item = MENU_ITEMS[3],
                quantity = 4,
                seatNumber = 2,
                isFired = true,
                isHeld = false,
                modifier = null,
                prepStation = PrepStation.BAR
            ),
            OrderLine(
                id = "ord-t8-3",
                item = MENU_ITEMS[7],
                quantity = 3,
                seatNumber = 3,
                isFired = true,
                isHeld = false,
                modifier = null,
                prepStation = PrepStation.PASTRY
            )
        ),
        "T-01" to listOf(
            OrderLine(
                id = "ord-t1-1",
                item = MENU_ITEMS[0],
                quantity = 2,
                seatNumber = 1,
                isFired = true,
                isHeld = false,
                prepStation = PrepStation.GRILL
            ),
            OrderLine(
                id = "ord-t1-2",
                item = MENU_ITEMS[1],
                quantity = 2,
                seatNumber = 2,
                isFired = true,
                isHeld = false,
                prepStation = PrepStation.FRY
            ),
            OrderLine(
                id = "ord-t1-3",
                item = MENU_ITEMS[4],
                quantity = 4,
                seatNumber = 3,
                isFired = true,
                isHeld = false,
                prepStation = PrepStation.COUNTER
            )
        ),
        "T-03" to listOf(
            OrderLine(
                id = "ord-t3-1",
                item = MENU_ITEMS[6],
                quantity = 2,
                seatNumber = 1,
                isFired = true,
                isHeld = false,
                prepStation = PrepStation.FRY
            ),
            OrderLine(
                id = "ord-t3-2",
                item = MENU_ITEMS[0],
                quantity = 3,
                seatNumber = 2,
                isFired = true,
                isHeld = false,
                prepStation = PrepStation.GRILL
            )
        ),
        "T-06" to listOf(
            OrderLine(
                id = "ord-t6-1",
                item = MENU_ITEMS[3],
                quantity = 2,
                seatNumber = 1,
                isFired = true,
                isHeld = false,
                prepStation = PrepStation.BAR
            ),
            OrderLine(
                id = "ord-t6-2",
                item = MENU_ITEMS[1],
                quantity = 1,
                seatNumber = 1,
                isFired = true,
                isHeld = false,
                prepStation = PrepStation.FRY
            )
        )
    )

    // Tickets list
    val initialKitchenTickets get() = listOf(
        KitchenTicket(
            ticketNumber = 104,
            orderUuid = "ord-uuid-1048",
            tableLabel = "T-12",
            serverName = "Maya S.",
            items = listOf(
                KitchenTicketItem(
                    instanceId = "k1",
                    name = "Prime Angus Burger",
                    quantity = 2,
                    seatNumber = 1,
                    modifier = "Medium Rare, No Onion"
                )
            ),
            prepStation = PrepStation.GRILL,
            status = TicketStatus.NEW_TICKET,
            createdAtEpochMs = System.currentTimeMillis() - 240000L, // 4 mins ago
            elapsedMinutes = 4
        ),
        KitchenTicket(
            ticketNumber = 105,
            orderUuid = "ord-uuid-1048",
            tableLabel = "T-12",
            serverName = "Maya S.",
            items = listOf(
                KitchenTicketItem(
                    instanceId = "k2",
                    name = "Truffle Fries",
                    quantity = 1,
                    seatNumber = 1,
                    modifier = null
                )
            ),
            prepStation = PrepStation.FRY,
            status = TicketStatus.IN_PROGRESS,
            createdAtEpochMs = System.currentTimeMillis() - 240000L,
            elapsedMinutes = 4
        ),
        KitchenTicket(
            ticketNumber = 101,
            orderUuid = "ord-uuid-1032",
            tableLabel = "T-08",
            serverName = "Carlos R.",
            items = listOf(
                KitchenTicketItem(
                    instanceId = "k3",
                    name = "Prime Angus Burger",
                    quantity = 3,
                    seatNumber = 1,
                    modifier = "Medium, Extra Bacon"
                ),
                KitchenTicketItem(
                    instanceId = "k4",
                    name = "Warm Lava Cake",
                    quantity = 3,
                    seatNumber = 3,
                    modifier = null
                )
            ),
            prepStation = PrepStation.GRILL,
            status = TicketStatus.READY,
            createdAtEpochMs = System.currentTimeMillis() - 1320000L, // 22 mins ago
            elapsedMinutes = 22
        )
    )

    // Connected peers
    val initialConnectedPeers get() = listOf(
        ConnectedPeer(
            id = "peer-kdb1",
            name = "Kitchen Line KDB (Grill/Fry)",
            deviceType = "Kitchen Display Board",
            ipAddress = "192.168.1.105",
            isOnline = true,
            lastHeartbeatEpochMs = System.currentTimeMillis() - 4000L // 4 secs ago
        ),
        ConnectedPeer(
            id = "peer-kdb2",
            name = "Kitchen Expo Board (Pass)",
            deviceType = "Expo Screen",
            ipAddress = "192.168.1.106",
            isOnline = true,
            lastHeartbeatEpochMs = System.currentTimeMillis() - 2000L
        ),
        ConnectedPeer(
            id = "peer-hnd1",
            name = "Sunmi V2 Handheld (Alex R.)",
            deviceType = "Tableside Sled",
            ipAddress = "192.168.1.112",
            isOnline = true,
            lastHeartbeatEpochMs = System.currentTimeMillis() - 8000L
        ),
        ConnectedPeer(
            id = "peer-hnd2",
            name = "Sunmi V2 Handheld (Carlos R.)",
            deviceType = "Tableside Sled",
            ipAddress = "192.168.1.113",
            isOnline = true,
            lastHeartbeatEpochMs = System.currentTimeMillis() - 5000L
        ),
        ConnectedPeer(
            id = "peer-prn1",
            name = "Counter Thermal 01 (Epson TM-T88VII)",
            deviceType = "Thermal ESC/POS",
            ipAddress = "USB /dev/bus/usb/001",
            isOnline = true,
            lastHeartbeatEpochMs = System.currentTimeMillis() - 1000L
        )
    )

    // Audit logs
    val initialAuditLogs get() = listOf(
        LocalAuditLog(
            auditId = "AUD-9820",
            actorStaffName = "Marcus V. (Manager)",
            action = "STATION_UNLOCKED",
            reasonCode = "MANAGER_OVERRIDE",
            entityUuid = "TERM-04",
            previousHash = "00000000000000000000000000000000",
            entryHash = "8e92f1b4a70c32b9da190981b29a99f1",
            timeFormatted = "12:40:15 PM"
        ),
        LocalAuditLog(
            auditId = "AUD-9821",
            actorStaffName = "Maya S. (Server)",
            action = "COURSE_FIRED",
            reasonCode = "SEAT_1_MAINS",
            entityUuid = "T-12",
            previousHash = "8e92f1b4a70c32b9da190981b29a99f1",
            entryHash = "4a12ec901b0f5921ca88716b9d88019a",
            timeFormatted = "12:44:20 PM"
        ),
        LocalAuditLog(
            auditId = "AUD-9822",
            actorStaffName = "Maya S. (Server)",
            action = "DRAWER_PULSE_KICK",
            reasonCode = "CASH_CHECKOUT",
            entityUuid = "T-06",
            previousHash = "4a12ec901b0f5921ca88716b9d88019a",
            entryHash = "c911a3782bfe8810da009a76bc812034",
            timeFormatted = "12:46:02 PM"
        )
    )

    // Queue events
    val initialQueueEvents get() = listOf(
        QueueEvent(
            eventId = "11111111-1111-4111-8111-111111111101",
            seq = "01",
            eventType = EventCode.ORDER_PAID,
            tableId = "Table T-12",
            amount = 54.67,
            details = "EMV Contactless",
            timestampEpochMs = System.currentTimeMillis() - 60000L,
            timeFormatted = "12:47:10 PM",
            attempts = 0,
            statusBadge = "Queued (Head of Line)",
            payloadSize = "1.2 KB",
            storageInfo = "Stored Local Secure Sled"
        ),
        QueueEvent(
            eventId = "11111111-1111-4111-8111-111111111102",
            seq = "02",
            eventType = EventCode.TICKET_RECEIVED,
            tableId = "Table T-12",
            details = "3 Items (2 Burgers, 1 Fries)",
            timestampEpochMs = System.currentTimeMillis() - 120000L,
            timeFormatted = "12:45:22 PM",
            attempts = 0,
            statusBadge = "Edge Stored",
            payloadSize = "840 B",
            storageInfo = "Local KDS Sled (Station 2)"
        ),
        QueueEvent(
            eventId = "11111111-1111-4111-8111-111111111103",
            seq = "03",
            eventType = EventCode.ORDER_UPDATED,
            tableId = "Table T-08",
            details = "State: Check Dropped",
            timestampEpochMs = System.currentTimeMillis() - 180000L,
            timeFormatted = "12:42:05 PM",
            attempts = 0,
            statusBadge = "Queued",
            payloadSize = "412 B",
            storageInfo = "Normal Active"
        )
    )
}

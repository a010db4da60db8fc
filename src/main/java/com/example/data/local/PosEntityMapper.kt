/*
 * Maps each domain model to its stored entity and back, with each pair written as extension
 * functions inside one object, so callers must import them or bring the object into scope. Enum
 * fields are stored by their constant name and rebuilt with valueOf. Order lines and ticket items
 * are stored as JSON strings through two Moshi list adapters that are built once and shared by
 * every call. Table mapping is asymmetric: order lines go in as a separate argument and come back
 * as the second half of a Pair.
 */
package com.example.data.local

import com.example.model.EventCode
import com.example.model.KitchenTicket
import com.example.model.KitchenTicketItem
import com.example.model.LocalAuditLog
import com.example.model.MenuCategory
import com.example.model.MenuItem
import com.example.model.OrderLine
import com.example.model.PrepStation
import com.example.model.QueueEvent
import com.example.model.StaffRole
import com.example.model.StaffUser
import com.example.model.TableItem
import com.example.model.TableStatus
import com.example.model.TableZone
import com.example.model.TicketStatus
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Converts between stored entities and domain models. Unknown enum names and
 * unreadable JSON fall back to defaults instead of failing.
 */
object PosEntityMapper {

    /**
     * KotlinJsonAdapterFactory is added last so that any built-in adapters Moshi has for a type
     * take precedence, and Kotlin data classes fall back to its reflection-based adapter.
     */
    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * The parameterized type keeps the element type of List<OrderLine>, which is otherwise erased
     * at runtime, so Moshi decodes each element as an OrderLine rather than a generic map.
     */
    private val orderLineListType = Types.newParameterizedType(List::class.java, OrderLine::class.java)
    private val orderLineAdapter = moshi.adapter<List<OrderLine>>(orderLineListType)

    /**
     * Built the same way as the order-line type, so the adapter decodes each element as a
     * KitchenTicketItem.
     */
    private val kitchenTicketItemListType = Types.newParameterizedType(List::class.java, KitchenTicketItem::class.java)
    private val kitchenTicketItemAdapter = moshi.adapter<List<KitchenTicketItem>>(kitchenTicketItemListType)

    /**
     * A TableItem does not hold order lines, so they are passed in separately; with the default
     * empty list, orderLinesJson is stored as "[]".
     */
    fun TableItem.toEntity(orderLines: List<OrderLine> = emptyList()): TableEntity {
        return TableEntity(
            id = this.id,
            seats = this.seats,
            status = this.status.name,
            elapsedMinutes = this.elapsedMinutes,
            elapsedSeconds = this.elapsedSeconds,
            guests = this.guests,
            currentCheck = this.currentCheck,
            zone = this.zone.name,
            isPriority = this.isPriority,
            busingAssigned = this.busingAssigned,
            orderLinesJson = orderLineAdapter.toJson(orderLines)
        )
    }

    /**
     * The table and its order lines come back together because they share one row; the JSON is
     * decoded again on every call.
     */
    fun TableEntity.toDomain(): Pair<TableItem, List<OrderLine>> {
        // valueOf throws IllegalArgumentException for a name with no matching constant, which the
        // catch turns into AVAILABLE; the zone falls back to MAIN_DINING the same way.
        val tableStatus = try { TableStatus.valueOf(this.status) } catch (_: Exception) { TableStatus.AVAILABLE }
        val tableZone = try { TableZone.valueOf(this.zone) } catch (_: Exception) { TableZone.MAIN_DINING }
        val orderLines = try {
            // fromJson yields null when the stored text is the JSON literal null, so the elvis
            // operator keeps the result non-null; malformed JSON throws instead and reaches the
            // catch.
            orderLineAdapter.fromJson(this.orderLinesJson) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }

        val domainTable = TableItem(
            id = this.id,
            seats = this.seats,
            status = tableStatus,
            elapsedMinutes = this.elapsedMinutes,
            elapsedSeconds = this.elapsedSeconds,
            guests = this.guests,
            currentCheck = this.currentCheck,
            zone = tableZone,
            isPriority = this.isPriority,
            busingAssigned = this.busingAssigned
        )
        return domainTable to orderLines
    }

    /**
     * Items are serialized through the shared adapter, and the enum fields are stored by name; the
     * nullable bumpedAtEpochMs is copied unchanged, including null.
     */
    fun KitchenTicket.toEntity(): PosKitchenTicketEntity {
        return PosKitchenTicketEntity(
            ticketNumber = this.ticketNumber,
            orderUuid = this.orderUuid,
            tableLabel = this.tableLabel,
            serverName = this.serverName,
            itemsJson = kitchenTicketItemAdapter.toJson(this.items),
            prepStation = this.prepStation.name,
            status = this.status.name,
            createdAtEpochMs = this.createdAtEpochMs,
            elapsedMinutes = this.elapsedMinutes,
            bumpedAtEpochMs = this.bumpedAtEpochMs
        )
    }

    /**
     * A ticket with a malformed itemsJson still loads, but with no items, so it appears as an
     * empty ticket rather than causing an error.
     */
    fun PosKitchenTicketEntity.toDomain(): KitchenTicket {
        val items = try {
            kitchenTicketItemAdapter.fromJson(this.itemsJson) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
        // An unknown station name maps to GRILL and an unknown status maps to NEW_TICKET.
        val station = try { PrepStation.valueOf(this.prepStation) } catch (_: Exception) { PrepStation.GRILL }
        val status = try { TicketStatus.valueOf(this.status) } catch (_: Exception) { TicketStatus.NEW_TICKET }

        return KitchenTicket(
            ticketNumber = this.ticketNumber,
            orderUuid = this.orderUuid,
            tableLabel = this.tableLabel,
            serverName = this.serverName,
            items = items,
            prepStation = station,
            status = status,
            createdAtEpochMs = this.createdAtEpochMs,
            elapsedMinutes = this.elapsedMinutes,
            bumpedAtEpochMs = this.bumpedAtEpochMs
        )
    }

    /**
     * modifierGroups has no column in PosMenuItemEntity, so it is dropped here; a round trip loses
     * it unless the reverse mapping is given a template.
     */
    fun MenuItem.toEntity(): PosMenuItemEntity {
        return PosMenuItemEntity(
            id = this.id,
            name = this.name,
            description = this.description,
            price = this.price,
            category = this.category.name,
            prepStation = this.prepStation.name,
            is86ed = this.is86ed
        )
    }

    /** Modifier groups are not stored, so they are taken from [baseTemplate] when given. */
    fun PosMenuItemEntity.toDomain(baseTemplate: MenuItem? = null): MenuItem {
        // An unknown category name maps to MAINS and an unknown station maps to GRILL, matching
        // the ticket fallback.
        val cat = try { MenuCategory.valueOf(this.category) } catch (_: Exception) { MenuCategory.MAINS }
        val station = try { PrepStation.valueOf(this.prepStation) } catch (_: Exception) { PrepStation.GRILL }
        return MenuItem(
            id = this.id,
            name = this.name,
            description = this.description,
            price = this.price,
            category = cat,
            prepStation = station,
            is86ed = this.is86ed,
            modifierGroups = baseTemplate?.modifierGroups ?: emptyList()
        )
    }

    /**
     * pinHash and pinSalt are copied as they are; no hashing happens in this mapping.
     */
    fun StaffUser.toEntity(): PosStaffEntity {
        return PosStaffEntity(
            id = this.id,
            name = this.name,
            badgeNumber = this.badgeNumber,
            pinHash = this.pinHash,
            pinSalt = this.pinSalt,
            role = this.role.name,
            shift = this.shift,
            activeTablesCount = this.activeTablesCount,
            revokedAtEpochMs = this.revokedAtEpochMs,
            validUntilEpochMs = this.validUntilEpochMs
        )
    }

    fun PosStaffEntity.toDomain(): StaffUser {
        // Any stored role name with no matching StaffRole constant loads as SERVER.
        val role = try { StaffRole.valueOf(this.role) } catch (_: Exception) { StaffRole.SERVER }
        return StaffUser(
            id = this.id,
            name = this.name,
            badgeNumber = this.badgeNumber,
            role = role,
            shift = this.shift,
            activeTablesCount = this.activeTablesCount,
            pinHash = this.pinHash,
            pinSalt = this.pinSalt,
            revokedAtEpochMs = this.revokedAtEpochMs,
            validUntilEpochMs = this.validUntilEpochMs
        )
    }

    /**
     * Every field is copied one-to-one, including attempts and leaseExpiresEpochMs, so the stored
     * row keeps the event's delivery state exactly as given.
     */
    fun QueueEvent.toEntity(): PosQueueEventEntity {
        return PosQueueEventEntity(
            eventId = this.eventId,
            seq = this.seq,
            eventType = this.eventType.name,
            tableId = this.tableId,
            amount = this.amount,
            details = this.details,
            timestampEpochMs = this.timestampEpochMs,
            timeFormatted = this.timeFormatted,
            attempts = this.attempts,
            payloadSize = this.payloadSize,
            statusBadge = this.statusBadge,
            storageInfo = this.storageInfo,
            isSuccessDelivery = this.isSuccessDelivery,
            leaseExpiresEpochMs = this.leaseExpiresEpochMs
        )
    }

    fun PosQueueEventEntity.toDomain(): QueueEvent {
        // An unknown event type name loads as ORDER_UPDATED; all other fields are restored without
        // change.
        val code = try { EventCode.valueOf(this.eventType) } catch (_: Exception) { EventCode.ORDER_UPDATED }
        return QueueEvent(
            eventId = this.eventId,
            seq = this.seq,
            eventType = code,
            tableId = this.tableId,
            amount = this.amount,
            details = this.details,
            timestampEpochMs = this.timestampEpochMs,
            timeFormatted = this.timeFormatted,
            attempts = this.attempts,
            payloadSize = this.payloadSize,
            statusBadge = this.statusBadge,
            storageInfo = this.storageInfo,
            isSuccessDelivery = this.isSuccessDelivery,
            leaseExpiresEpochMs = this.leaseExpiresEpochMs
        )
    }

    /**
     * The audit log has no enums or JSON, so this mapping and its reverse are plain field copies
     * that cannot fall back. previousHash and entryHash are stored as given and are not recomputed
     * here.
     */
    fun LocalAuditLog.toEntity(): PosAuditLogEntity {
        return PosAuditLogEntity(
            auditId = this.auditId,
            actorStaffName = this.actorStaffName,
            action = this.action,
            reasonCode = this.reasonCode,
            entityUuid = this.entityUuid,
            previousHash = this.previousHash,
            entryHash = this.entryHash,
            timeFormatted = this.timeFormatted
        )
    }

    fun PosAuditLogEntity.toDomain(): LocalAuditLog {
        return LocalAuditLog(
            auditId = this.auditId,
            actorStaffName = this.actorStaffName,
            action = this.action,
            reasonCode = this.reasonCode,
            entityUuid = this.entityUuid,
            previousHash = this.previousHash,
            entryHash = this.entryHash,
            timeFormatted = this.timeFormatted
        )
    }
}

/*
 * Closed set of event kinds; each constant's ordinal follows declaration order, so inserting or
 * reordering entries shifts the ordinals.
 */
package com.example.model

enum class EventCode {
    SYS_DISCOVERY,
    HEARTBEAT,
    ORDER_CREATE,
    ORDER_UPDATED,
    ORDER_CANCELLED,
    COURSE_FIRED,
    TICKET_RECEIVED,
    TICKET_BUMPED,
    TICKET_RECALLED,
    ITEM_86ED,
    MENU_SYNC,
    ORDER_PAID,
    ONLINE_ORDER_CREATED,
    ORDER_STATUS_UPDATE,
    ORDER_ACK,
    SYNC_ACK
}

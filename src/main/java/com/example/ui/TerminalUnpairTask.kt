package com.example.ui

import com.example.data.local.PosDao

/**
 * Clears the locally stored pairing config together with the cached staff,
 * menu, tables, kitchen tickets and queued events.
 */
class TerminalUnpairTask(private val dao: PosDao) {
    /**
     * The clears run one after another, so a failing call skips every clear after it.
     */
    suspend fun run() {
        // clear local config paired info
        dao.clearDeviceConfig()
        dao.clearStaffList()
        dao.clearMenuItems()
        dao.clearTables()
        dao.clearKitchenTickets()
        dao.clearQueueEvents()
    }
}

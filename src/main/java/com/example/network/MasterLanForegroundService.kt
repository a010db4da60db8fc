/*
 * Runs a MasterLanServer inside an Android foreground service, advertises it on the LAN through
 * NsdManager and exposes it to the app through the companion. onCreate publishes the server as
 * activeServer, applies the stored terminal config, hands the server to onServerReady, goes
 * foreground, then starts listening and advertises the port it bound; onDestroy undoes these
 * steps. Server events pass through the instance's lambdas to the companion's volatile callbacks,
 * so the app can set or replace them at any time, even before the service exists. syncConfig acts
 * on whichever server is active and does nothing when none is.
 */
package com.example.network

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.IBinder
import android.util.Log
import com.example.data.local.PosTerminalConfig
import com.example.data.local.PosTerminalConfigStore

/**
 * Foreground host for [MasterLanServer] — keeps the POS Gateway alive with the app in the background,
 * broadcasts mDNS on `_peltero-pos._tcp.`, and syncs provisioned LAN credentials from [PosTerminalConfigStore].
 */
class MasterLanForegroundService : Service() {

    /**
     * Advertising goes through NsdManager in this service; the server itself has no mDNS. Its
     * callbacks forward to the companion's, which the app may set at any time.
     */
    private val lanServer = MasterLanServer(
        requestedPort = DEFAULT_PORT,
        onPeerRegistered = { id, type, station, ip -> onPeerRegistered?.invoke(id, type, station, ip) },
        onPeerDisconnected = { id -> onPeerDisconnected?.invoke(id) },
        onHandheldOrderAccepted = { ticket -> onHandheldOrderAccepted?.invoke(ticket) },
        onTicketBumpedFromKds = { number -> onTicketBumpedFromKds?.invoke(number) },
        onTicketRecalledFromKds = { number -> onTicketRecalledFromKds?.invoke(number) },
        onItem86Updated = { itemId, is86ed, reason -> onItem86Updated?.invoke(itemId, is86ed, reason) },
    )
    /**
     * Both are kept so unregisterMdnsService can pass the same listener back to the same manager.
     */
    private var nsdManager: NsdManager? = null
    private var registrationListener: NsdManager.RegistrationListener? = null

    override fun onCreate() {
        super.onCreate()
        // Must come before syncConfig, which returns early while activeServer is null and would
        // skip the stored config.
        activeServer = lanServer
        syncConfig(PosTerminalConfigStore(applicationContext).load())
        // The app receives the server before it listens, so it can load live data before any peer
        // connects.
        onServerReady?.invoke(lanServer)
        createNotificationChannel()
        // A service launched with startForegroundService is expected to call startForeground
        // promptly, so this runs before the listening step.
        startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        // If start() throws (the port is taken), nothing is advertised and the service stops.
        val boundPort = try {
            // start() returns the bound port, and that value is what gets advertised.
            lanServer.start()
        } catch (e: Exception) {
            Log.e("MasterLanService", "LAN hub could not listen on port $DEFAULT_PORT", e)
            // Returning here skips advertising; onDestroy later stops the server and clears
            // activeServer.
            stopSelf()
            return
        }
        registerMdnsService(boundPort)
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
     * repeats the whole setup.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Advertising is withdrawn before the socket closes.
        unregisterMdnsService()
        try {
            // A failure while stopping is swallowed so the remaining teardown still runs.
            lanServer.stop()
        } catch (_: Exception) {
        }
        // The identity check keeps a newer instance's server from being cleared by an older
        // instance.
        if (activeServer === lanServer) activeServer = null
        super.onDestroy()
    }

    private fun registerMdnsService(port: Int) {
        try {
            // Without an NSD service this returns quietly and nsdManager stays null.
            val manager = getSystemService(Context.NSD_SERVICE) as? NsdManager ?: return
            nsdManager = manager
            val serviceInfo = NsdServiceInfo().apply {
                serviceName = "Peltero-Master-POS"
                serviceType = SERVICE_TYPE
                this.port = port
            }
            // Every callback is a no-op, so registration results are not observed.
            registrationListener = object : NsdManager.RegistrationListener {
                override fun onServiceRegistered(nsdServiceInfo: NsdServiceInfo) = Unit
                override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) = Unit
                override fun onServiceUnregistered(nsdServiceInfo: NsdServiceInfo) = Unit
                override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) = Unit
            }
            manager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener!!)
        } catch (_: Exception) {
            // Server keeps running when mDNS registration fails.
        }
    }

    private fun unregisterMdnsService() {
        try {
            // When registration never happened the listener is null and nothing is unregistered.
            registrationListener?.let { listener ->
                nsdManager?.unregisterService(listener)
            }
        } catch (_: Exception) {
        }
        // Cleared even when unregisterService threw.
        registrationListener = null
    }

    private fun createNotificationChannel() {
        // Low importance keeps the persistent notification silent.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Peltero Master LAN Orchestrator",
            NotificationManager.IMPORTANCE_LOW,
        )
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        // setOngoing keeps the notification from being swiped away while the service runs.
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle("Peltero Master Terminal")
            .setContentText("Local kitchen and handheld LAN orchestrator active")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .build()
    }

    companion object {
        const val DEFAULT_PORT = 8080
        const val SERVICE_TYPE = "_peltero-pos._tcp."
        const val NOTIFICATION_ID = 8080
        const val CHANNEL_ID = "peltero_master_lan_channel"

        /**
         * Volatile so a value written on one thread is seen by the server threads that read it.
         */
        @Volatile
        var activeServer: MasterLanServer? = null
            /**
             * Only a service instance writes this.
             */
            private set

        /** The app's hub callbacks (called on server threads); the running server forwards to them. */
        @Volatile var onPeerRegistered: ((peerTerminalId: String, deviceType: String, station: String, remoteIp: String) -> Unit)? = null
        @Volatile var onPeerDisconnected: ((peerTerminalId: String) -> Unit)? = null
        @Volatile var onHandheldOrderAccepted: ((LanTicketSnapshot) -> Unit)? = null
        @Volatile var onTicketBumpedFromKds: ((ticketNumber: String) -> Unit)? = null
        @Volatile var onTicketRecalledFromKds: ((ticketNumber: String) -> Unit)? = null
        @Volatile var onItem86Updated: ((itemId: String, is86ed: Boolean, reason: String?) -> Unit)? = null
        /** Called once the service's server is configured, so the app can hand it its live data. */
        @Volatile var onServerReady: ((MasterLanServer) -> Unit)? = null

        /**
         * The service itself calls startForeground in onCreate.
         */
        fun startService(context: Context) {
            context.startForegroundService(Intent(context, MasterLanForegroundService::class.java))
        }

        /**
         * Only provisioning, tenant, location and shared secret are checked; for example, a
         * provisioned config with a blank lanSharedSecret clears the runtime, while one with a
         * blank terminalId is still applied.
         */
        fun syncConfig(config: PosTerminalConfig) {
            val server = activeServer ?: return
            if (!config.isProvisioned ||
                config.tenantId.isBlank() ||
                config.locationId.isBlank() ||
                config.lanSharedSecret.isBlank()
            ) {
                server.clearRuntime()
                return
            }
            server.configureRuntime(
                tenantId = config.tenantId,
                locationId = config.locationId,
                terminalId = config.terminalId,
                lanSharedSecret = config.lanSharedSecret,
                lanPairingCode = config.lanPairingCode,
                venueName = config.venueName,
                locationName = config.locationName,
                currencyCode = config.currencyCode,
                taxRatePercent = config.taxRatePercent,
            )
        }
    }
}

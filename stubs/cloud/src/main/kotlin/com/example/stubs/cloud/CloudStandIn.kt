// Stand-in for the cloud backoffice and gateway, written only from the app's callers
// (GatewayApiClient, GatewayTunnelClient, network/model DTOs, PosPinCrypto). Not the real service.
package com.example.stubs.cloud

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.host
import io.ktor.server.request.path
import io.ktor.server.request.port
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.util.AttributeKey
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

private const val TUNNEL_PATH = "/ws/edge-tunnel"
private val TerminalKey = AttributeKey<Terminal>("terminal")

private class TunnelSession(val terminal: Terminal, val socket: DefaultWebSocketServerSession)

fun main(args: Array<String>) {
    fun arg(name: String) = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }
    val port = arg("--port")?.toIntOrNull() ?: 8787
    val dataFile = arg("--data")?.let(::File)
        ?: listOfNotNull(System.getProperty("cloudStandIn.dir")?.let { File(it, "cloud-data.json") },
            File("stubs/cloud/cloud-data.json"), File("cloud-data.json")).firstOrNull { it.isFile }
        ?: error("cloud-data.json not found; pass --data PATH")
    @Suppress("UNCHECKED_CAST")
    val data = parseJson(dataFile.readText()) as? Json ?: error("${dataFile.path} is not a JSON object")
    val state = CloudState(data)
    println("Cloud stand-in listening on http://127.0.0.1:$port (data ${dataFile.absolutePath})")
    println("Claim codes: ${state.summary()}")
    embeddedServer(CIO, host = "127.0.0.1", port = port) { cloudStandIn(state) }.start(wait = true)
}

private suspend fun ApplicationCall.reply(status: Int, body: Json) =
    respondText(toJson(body), ContentType.Application.Json, HttpStatusCode.fromValue(status))

@Suppress("UNCHECKED_CAST")
private suspend fun ApplicationCall.jsonBody(): Json = parseJson(receiveText()) as? Json ?: fail(400, "Body must be a JSON object")

/** host:port the request was sent to, for the gateway URLs handed out at claim / bootstrap. */
private fun ApplicationCall.hostPort() = "${request.host()}:${request.port()}"

/** The terminal's identity from the x-* headers, or from the query string the tunnel client also fills in. */
private fun ApplicationCall.terminal(state: CloudState): Terminal {
    fun cred(header: String, query: String) = request.headers[header]?.trim()?.ifEmpty { null } ?: request.queryParameters[query]
    return state.authenticate(cred("x-tenant-id", "tenantId"), cred("x-location-id", "locationId"),
        cred("x-terminal-id", "terminalId"), cred("x-terminal-token", "token"))
}

fun Application.cloudStandIn(state: CloudState) {
    install(WebSockets)
    val sessions = CopyOnWriteArrayList<TunnelSession>()

    // Turns ApiError into {"error": "..."} and checks tunnel credentials before the WebSocket upgrade.
    intercept(ApplicationCallPipeline.Plugins) {
        try {
            if (call.request.path() == TUNNEL_PATH) call.attributes.put(TerminalKey, call.terminal(state))
            proceed()
        } catch (e: ApiError) {
            call.reply(e.status, mapOf("error" to e.message))
            finish()
        }
    }

    routing {
        get("/api/v1/health") { call.reply(200, state.health()) }
        post("/api/v1/terminals/claim") {
            val (status, body) = state.claim(call.jsonBody(), call.hostPort())
            call.reply(status, body)
        }
        get("/api/v1/terminals/bootstrap") { call.reply(200, state.bootstrap(call.terminal(state), call.hostPort())) }
        post("/api/v1/sync/orders") {
            val terminal = call.terminal(state)
            call.reply(200, state.sync(terminal, call.jsonBody()))
        }
        post("/api/v1/payments/authorize") {
            val terminal = call.terminal(state)
            call.reply(200, state.authorize(terminal, call.jsonBody()))
        }

        webSocket(TUNNEL_PATH) {
            val session = TunnelSession(call.attributes[TerminalKey], this)
            sessions += session
            try {
                for (frame in incoming) {
                    if (frame is Frame.Text) state.uplink(session.terminal, frame.readText())?.let { send(Frame.Text(toJson(it))) }
                }
            } finally {
                sessions -= session
            }
        }

        // Stand-in only: push a downlink event to connected terminals.
        post("/stub/downlink") {
            val body = call.jsonBody()
            val plan = state.downlink(body)
            val onlyTerminal = body.str("terminalId")
            val reached = sessions.filter { s ->
                (onlyTerminal == null || s.terminal.id == onlyTerminal) && s.terminal.location in plan.locations &&
                    runCatching { s.socket.send(Frame.Text(toJson(plan.frameFor(s.terminal)))) }.isSuccess
            }
            call.reply(200, mapOf("type" to plan.type, "reached" to reached.size, "terminalIds" to reached.map { it.terminal.id },
                "connectedSessions" to sessions.size))
        }
        get("/stub/state") { call.reply(200, state.snapshot(sessions.map { it.terminal.id })) }
    }
}

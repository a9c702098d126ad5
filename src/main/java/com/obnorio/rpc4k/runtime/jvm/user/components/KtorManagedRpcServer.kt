/*
 * Serves RPC calls and event subscriptions on one CIO engine. A POST to /{method} passes the body
 * to the config's router and returns its bytes. Each socket on /events gets a random connection
 * id, registers its text frames as event subscriptions, and receives events as binary frames
 * through send.
 */
package com.obnorio.rpc4k.runtime.jvm.user.components

import com.obnorio.rpc4k.runtime.api.DedicatedServer
import com.obnorio.rpc4k.runtime.api.TypedServerConfig
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receive
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.readText
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class KtorManagedRpcServer(private val port: Int) : DedicatedServer {
    private val sessions = ConcurrentHashMap<String, WebSocketSession>()
    private var server: EmbeddedServer<*, *>? = null

    override fun start(config: TypedServerConfig<*, *>, wait: Boolean) {
        server = embeddedServer(CIO, port) {
            install(WebSockets)
            routing {
                post("/{method}") {
                    call.respondBytes(config.route(call.parameters["method"]!!, call.receive()))
                }
                webSocket("/events") {
                    val connection = UUID.randomUUID().toString()
                    sessions[connection] = this
                    // Each text frame names one event; echoing it back after subscribing tells the
                    // client that the subscription is registered.
                    for (frame in incoming) if (frame is Frame.Text) {
                        config.handlerConfig.eventManager.subscribe(frame.readText(), connection)
                        send(frame.copy())
                    }
                    // Runs once the peer closes; the id stays in the event manager, so later sends
                    // to it return false.
                    sessions.remove(connection)
                }
            }
        }.start(wait)
    }

    override fun stop() {
        server?.stop()
    }

    override suspend fun send(connection: String, bytes: ByteArray): Boolean {
        // An unknown or closed id gives false instead of throwing, which sendEvent turns into a
        // warning.
        val session = sessions[connection] ?: return false
        session.send(Frame.Binary(true, bytes))
        return true
    }
}

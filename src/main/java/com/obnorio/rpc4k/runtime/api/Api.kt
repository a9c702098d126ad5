/*
 * Connects a server's parts: TypedServerConfig hands each method name and raw argument, along with
 * its HandlerConfigImpl, to the router. That config builds the invoker and then the handler. It
 * also lets handlers push events by encoding a value once and sending the same bytes to each
 * connection the EventManager lists for that event.
 */
package com.obnorio.rpc4k.runtime.api

import com.obnorio.logging.LoggingFactory
import kotlinx.serialization.KSerializer
import java.net.ServerSocket

interface SerializationFormat {
    fun <T> encode(serializer: KSerializer<T>, value: T): ByteArray
    fun <T> decode(serializer: KSerializer<T>, bytes: ByteArray): T
}

interface RpcMessageLauncher {
    suspend fun send(connection: String, bytes: ByteArray): Boolean
}

interface EventManager {
    fun subscribe(event: String, connection: String)
    fun connections(event: String): Collection<String>
}

interface RpcClient {
    fun send(method: String, argument: ByteArray): ByteArray
    fun subscribe(event: String, listener: (ByteArray) -> Unit)
}

interface DedicatedServer : RpcMessageLauncher {
    fun start(config: TypedServerConfig<*, *>, wait: Boolean)
    fun stop()
}

typealias RpcRouter<S, I> = suspend (method: String, argument: ByteArray, config: HandlerConfigImpl<S, I>) -> ByteArray

class TypedServerConfig<S, I>(val router: RpcRouter<S, I>, val handlerConfig: HandlerConfigImpl<S, I>) {
    suspend fun route(method: String, argument: ByteArray): ByteArray = router(method, argument, handlerConfig)
}

class HandlerConfigImpl<S, I>(
    serviceImpl: (I) -> S,
    serviceProxyFactory: (HandlerConfigImpl<S, I>) -> I,
    val serializationFormat: SerializationFormat,
    val eventManager: EventManager,
    val messageLauncher: RpcMessageLauncher,
    val logging: LoggingFactory,
) {
    /**
     * Built before handler, while handler is still unset, so the factory may keep this but must
     * not read handler during construction; the handler then receives this invoker.
     */
    val invoker = serviceProxyFactory(this)
    val handler = serviceImpl(invoker)

    suspend fun <T> sendEvent(event: String, serializer: KSerializer<T>, value: T) {
        val bytes = serializationFormat.encode(serializer, value)
        for (connection in eventManager.connections(event)) {
            // A failed delivery is only logged, so one unreachable connection does not stop
            // delivery to the rest, and an event with no subscribers sends nothing.
            if (!messageLauncher.send(connection, bytes)) logging.warn("Event $event was not delivered to $connection")
        }
    }
}

object PortPool {
    fun get(): Int = ServerSocket(0).use { it.localPort }
}

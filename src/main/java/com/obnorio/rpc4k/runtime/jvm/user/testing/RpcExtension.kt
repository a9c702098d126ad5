/*
 * Builds a ClientServerExtension for an Rpc4kIndex. It picks a port and creates the server and
 * client through the factory arguments. It then builds a handler config from the event manager,
 * server, logging, format and service factory, and pairs it with the index's router.
 */
package com.obnorio.rpc4k.runtime.jvm.user.testing

import com.obnorio.logging.LoggingFactory
import com.obnorio.logging.PrintLoggingFactory
import com.obnorio.rpc4k.runtime.api.DedicatedServer
import com.obnorio.rpc4k.runtime.api.EventManager
import com.obnorio.rpc4k.runtime.api.PortPool
import com.obnorio.rpc4k.runtime.api.RpcClient
import com.obnorio.rpc4k.runtime.api.SerializationFormat
import com.obnorio.rpc4k.runtime.api.TypedServerConfig
import com.obnorio.rpc4k.runtime.implementation.createHandlerConfig
import com.obnorio.rpc4k.runtime.jvm.user.components.KtorManagedRpcServer
import com.obnorio.rpc4k.runtime.jvm.user.components.OkHttpRpcClient
import com.obnorio.rpc4k.runtime.user.Rpc4kIndex
import com.obnorio.rpc4k.runtime.user.components.JsonFormat
import com.obnorio.rpc4k.runtime.user.components.MemoryEventManager

/**
 * Default arguments are evaluated on each call, so each call that omits port takes a fresh port
 * from PortPool.
 */
public fun <S, C, I> Rpc4kIndex<S, C, I>.junit(
    port: Int = PortPool.get(),
    format: SerializationFormat = JsonFormat(),
    server: (Int) -> DedicatedServer = { KtorManagedRpcServer(port = it) },
    client: (Int, String, String) -> RpcClient = { _, url, ws ->
        OkHttpRpcClient(
            url,
            ws
        )
    },
    eventManager: EventManager = MemoryEventManager(),
    logging: LoggingFactory = PrintLoggingFactory,
    service: (I) -> S
): ClientServerExtension<S, C, I> {
    val url = "http://localhost:$port"
    val websocketUrl = "ws://localhost:$port/events"

    val serverInstance = server(port)

    val clientSetup = client(port, url, websocketUrl)

    // The server instance is created first because the handler config takes it as input.
    val config = createHandlerConfig(
        eventManager,
        serverInstance,
        logging,
        format,
        service
    )

    val serverConfig = TypedServerConfig(
        router = this.router,
        handlerConfig = config
    )

    // The server field is the config's handler, not the DedicatedServer, so afterAll closes the
    // handler and only stops the host.
    return ClientServerExtension(
        host = serverInstance,

        serverConfig = serverConfig,

        port = port,
        client = createNetworkClient(
            clientSetup,
            format,
        ),
        server = config.handler,
        invoker = config.invoker
    )
}

/*
 * JUnit 5 class-level extension that starts the host before any test in the class runs and stops
 * it after all of them. It exposes the port, client, server and invoker for tests to use.
 */
package com.obnorio.rpc4k.runtime.jvm.user.testing

import com.obnorio.rpc4k.runtime.api.DedicatedServer
import com.obnorio.rpc4k.runtime.api.TypedServerConfig
import org.junit.jupiter.api.extension.AfterAllCallback
import org.junit.jupiter.api.extension.BeforeAllCallback
import org.junit.jupiter.api.extension.Extension
import org.junit.jupiter.api.extension.ExtensionContext

public class ClientServerExtension<S, C, I>(
    private val host: DedicatedServer,
    private val serverConfig: TypedServerConfig<*, *>,
    public val port: Int,
    public val client: C,
    public val server: S,
    public val invoker: I
) : Extension, BeforeAllCallback, AfterAllCallback {
    override fun beforeAll(context: ExtensionContext) {
        host.start(serverConfig, false)
    }

    override fun afterAll(context: ExtensionContext) {
        host.stop()
        // The host stops before the handler is closed, so the handler outlives the server that
        // dispatches to it.
        if (server is AutoCloseable) {
            server.close()
        }
    }
}

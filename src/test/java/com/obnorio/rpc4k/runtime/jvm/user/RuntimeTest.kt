/*
 * Exercises the runtime end to end with a one-method greeting service. The JUnit extension runs
 * that service behind a network client, while a second test builds a handler config directly to
 * check how events fan out to gateway connections. Greeter reaches its config through the invoker
 * to emit a "greeted" event carrying the name it was given.
 */
package com.obnorio.rpc4k.runtime.jvm.user

import aws.sdk.kotlin.services.apigatewaymanagementapi.ApiGatewayManagementClient
import com.obnorio.rpc4k.runtime.api.HandlerConfigImpl
import com.obnorio.rpc4k.runtime.api.RpcClient
import com.obnorio.rpc4k.runtime.api.RpcRouter
import com.obnorio.rpc4k.runtime.api.SerializationFormat
import com.obnorio.rpc4k.runtime.implementation.KotlinMethodName
import com.obnorio.rpc4k.runtime.implementation.createHandlerConfig
import com.obnorio.rpc4k.runtime.jvm.user.components.ApiGatewayMessageLauncher
import com.obnorio.rpc4k.runtime.jvm.user.testing.junit
import com.obnorio.rpc4k.runtime.user.Rpc4kIndex
import com.obnorio.rpc4k.runtime.user.components.JsonFormat
import com.obnorio.rpc4k.runtime.user.components.MemoryEventManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.extension.RegisterExtension
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

private val string = String.serializer()

class Greeter(private val invoker: GreeterInvoker) {
    suspend fun greet(name: String): String {
        require(name.isNotEmpty())
        // Comes after require, so an empty name fails before any event is emitted.
        invoker.config.sendEvent("greeted", string, name)
        return "Hello, $name"
    }
}

class GreeterInvoker(val config: HandlerConfigImpl<Greeter, GreeterInvoker>)

object GreeterIndex : Rpc4kIndex<Greeter, RpcClient, GreeterInvoker> {
    /**
     * Ignores the method name, so any path reaches greet, with both argument and result as JSON
     * strings.
     */
    override val router: RpcRouter<Greeter, GreeterInvoker> = { _, argument, config ->
        val format = config.serializationFormat
        format.encode(string, config.handler.greet(format.decode(string, argument)))
    }

    override fun createInvoker(config: HandlerConfigImpl<Greeter, GreeterInvoker>) = GreeterInvoker(config)
    override fun createNetworkClient(client: RpcClient, format: SerializationFormat) = client
}

class RuntimeTest {
    companion object {
        /**
         * JvmField makes the companion value a static field, which RegisterExtension needs for an
         * extension shared by the whole class.
         */
        @JvmField @RegisterExtension
        val extension = GreeterIndex.junit { Greeter(it) }
    }

    @Test
    fun callsReturnResultsAndEventsReachSubscribers() {
        val client = extension.client
        val events = LinkedBlockingQueue<String>()
        // Returns only after the server echoes the event name, so the greet call below cannot emit
        // its event before the subscription exists.
        client.subscribe("greeted") { events.add(it.decodeToString()) }
        assertEquals("\"Hello, Ann\"", client.send("greet", "\"Ann\"".toByteArray()).decodeToString())
        assertEquals("\"Ann\"", events.poll(5, TimeUnit.SECONDS))
        // An empty name fails require on the server, which answers with an error status that send
        // turns into an IOException.
        assertThrows<IOException> { client.send("greet", "\"\"".toByteArray()) }
    }

    @Test
    fun apiGatewayDeliversEventsToOpenConnectionsAndWarnsOfGoneOnes() = runBlocking {
        val posted = mutableListOf<ByteArray>()
        // Only "open" is registered with the gateway client, and posted collects what is sent to
        // it; "gone" below has no entry.
        ApiGatewayManagementClient.openConnections["open"] = posted
        val launcher = ApiGatewayMessageLauncher("eu-west-1", "https://gateway.test/prod")
        val events = MemoryEventManager().apply { subscribe("named", "open"); subscribe("named", "gone") }
        val warnings = mutableListOf<String>()
        val config = GreeterIndex.createHandlerConfig(events, launcher, { warnings.add(it) }, JsonFormat()) { Greeter(this) }
        config.invoker.config.sendEvent("named", KotlinMethodName.serializer(), KotlinMethodName("greet", "p"))
        assertEquals("""{"simple":"greet","pkg":"p"}""", posted.single().decodeToString())
        // One warning, because sendEvent logs each failed delivery and, of the two subscribers,
        // only "gone" lacks an open connection.
        assertEquals(1, warnings.size)
    }
}

/*
 * Bundles what the runtime needs for each service: the router, the invoker factory that a handler
 * config calls, and the client wrapper over an RpcClient.
 */
package com.obnorio.rpc4k.runtime.user

import com.obnorio.rpc4k.runtime.api.HandlerConfigImpl
import com.obnorio.rpc4k.runtime.api.RpcClient
import com.obnorio.rpc4k.runtime.api.RpcRouter
import com.obnorio.rpc4k.runtime.api.SerializationFormat

interface Rpc4kIndex<S, C, I> {
    val router: RpcRouter<S, I>
    fun createInvoker(config: HandlerConfigImpl<S, I>): I
    fun createNetworkClient(client: RpcClient, format: SerializationFormat): C
}

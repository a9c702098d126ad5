/*
 * Extends an Rpc4kIndex to build a HandlerConfigImpl from the caller's service factory, the
 * index's invoker factory and the given runtime components.
 */
package com.obnorio.rpc4k.runtime.implementation

import com.obnorio.rpc4k.runtime.api.EventManager
import com.obnorio.rpc4k.runtime.api.HandlerConfigImpl
import com.obnorio.rpc4k.runtime.api.RpcMessageLauncher
import com.obnorio.rpc4k.runtime.api.SerializationFormat
import com.obnorio.rpc4k.runtime.user.Rpc4kIndex

fun <S, I> Rpc4kIndex<S, *, I>.createHandlerConfig(
    eventManager: EventManager,
    engine: RpcMessageLauncher,
    logging: com.obnorio.logging.LoggingFactory,
    format: SerializationFormat,
    service: (I.() -> S)
): HandlerConfigImpl<S, I> = HandlerConfigImpl(
    serviceImpl = { service(it) },
    serviceProxyFactory = { this.createInvoker(it) },
    serializationFormat = format,
    eventManager = eventManager,
    messageLauncher = engine,
    logging = logging,
)

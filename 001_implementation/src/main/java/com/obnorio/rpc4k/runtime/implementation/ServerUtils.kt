package com.obnorio.rpc4k.runtime.implementation

import com.obnorio.rpc4k.runtime.api.EventManager
import com.obnorio.rpc4k.runtime.api.HandlerConfigImpl
import com.obnorio.rpc4k.runtime.api.RpcMessageLauncher
import com.obnorio.rpc4k.runtime.api.SerializationFormat
import com.obnorio.rpc4k.runtime.user.Rpc4kIndex

fun <S : Any, I : Any> Rpc4kIndex<S, *, I>.createHandlerConfig(
    format: SerializationFormat,
    eventManager: EventManager,
    engine: RpcMessageLauncher,
    service: (I.() -> S)
): HandlerConfigImpl<S, I> = HandlerConfigImpl(
    serviceImpl = { service(it) },
    serviceProxyFactory = { this.createInvoker(it) },
    serializationFormat = format,
    eventManager = eventManager,
    messageLauncher = engine,
)

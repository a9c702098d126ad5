/*
 * Serializable data holder that pairs a listener and a connection with an event name, an optional
 * target and a raw byte payload.
 */
package com.obnorio.rpc4k.runtime.jvm.user.components.mongo

import kotlinx.serialization.Serializable

@Serializable
internal class MongodbEventSubscription(
    public val listenerId: String,
    public val data: ByteArray,
    public val target: String?,
    public val connectionId: String,
    public val event: String,
)

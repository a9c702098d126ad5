/*
 * Supplies in-process defaults: JSON carried as UTF-8 bytes through the default Json instance, and
 * subscriptions kept in a concurrent map from event name to connection ids.
 */
package com.obnorio.rpc4k.runtime.user.components

import com.obnorio.rpc4k.runtime.api.EventManager
import com.obnorio.rpc4k.runtime.api.SerializationFormat
import com.obnorio.rpc4k.runtime.implementation.concurrentAdd
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import java.util.concurrent.ConcurrentHashMap

class JsonFormat : SerializationFormat {
    /**
     * For example, the String Ann is encoded as the JSON text "Ann" with its quotes included,
     * which is five bytes.
     */
    override fun <T> encode(serializer: KSerializer<T>, value: T) = Json.encodeToString(serializer, value).toByteArray()
    override fun <T> decode(serializer: KSerializer<T>, bytes: ByteArray) = Json.decodeFromString(serializer, bytes.decodeToString())
}

class MemoryEventManager : EventManager {
    private val subscriptions = ConcurrentHashMap<String, MutableCollection<String>>()
    override fun subscribe(event: String, connection: String) = subscriptions.concurrentAdd(event, connection)
    /**
     * An event that nobody subscribed to yields an empty list, not null.
     */
    override fun connections(event: String): Collection<String> = subscriptions[event] ?: emptyList()
}

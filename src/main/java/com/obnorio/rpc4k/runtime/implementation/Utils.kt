/*
 * Adds values to a multimap, creating each key's collection on demand.
 */
package com.obnorio.rpc4k.runtime.implementation

import com.obnorio.rpc4k.runtime.platform.ConcurrentQueue

internal fun <K, V> MutableMap<K, MutableCollection<V>>.concurrentAdd(key: K, value: V) {
    val collection = this[key]
    if (collection == null) {
        // The first value for a key creates a ConcurrentQueue that already holds that value.
        this[key] = ConcurrentQueue<V>().apply { add(value) }
    } else {
        collection.add(value)
    }
}

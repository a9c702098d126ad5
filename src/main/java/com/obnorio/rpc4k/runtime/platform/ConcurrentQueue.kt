/*
 * Makes ConcurrentQueue another name for the JVM's thread-safe, unbounded ConcurrentLinkedQueue.
 */
package com.obnorio.rpc4k.runtime.platform

typealias ConcurrentQueue<V> = java.util.concurrent.ConcurrentLinkedQueue<V>

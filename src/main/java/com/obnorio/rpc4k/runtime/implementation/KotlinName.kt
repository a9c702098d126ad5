/*
 * Declares a name split into a simple part and a package part.
 */
package com.obnorio.rpc4k.runtime.implementation

interface KotlinName {
    val simple: String
    val pkg: String
}

/*
 * Serializable data class holding a simple name and package as a KotlinName.
 */
package com.obnorio.rpc4k.runtime.implementation

import kotlinx.serialization.Serializable

@Serializable
data class KotlinMethodName(override val simple: String, override val pkg: String) : KotlinName

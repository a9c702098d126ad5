/*
 * Prints runtime messages to standard output by level, then prints the stack trace of any
 * exception passed in.
 */
package com.obnorio.rpc4k.runtime.implementation

internal object Rpc4kLogger {
    fun warn(msg: String, exception: Throwable? = null) {
        println("WARN: $msg")
        exception?.printStackTrace()
    }

    fun error(msg: String, exception: Throwable? = null) {
        println("ERROR: $msg")
        exception?.printStackTrace()
    }

    /**
     * Unlike warn and error, info lines carry no level prefix.
     */
    fun info(msg: String, exception: Throwable? = null) {
        println(msg)
        exception?.printStackTrace()
    }
}

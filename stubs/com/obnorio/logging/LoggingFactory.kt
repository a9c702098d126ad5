// Stand-in for the maker's logging library, which no registry serves: only the call the runtime makes.
package com.obnorio.logging

fun interface LoggingFactory {
    fun warn(message: String)
}

object PrintLoggingFactory : LoggingFactory {
    override fun warn(message: String) = println("WARN: $message")
}

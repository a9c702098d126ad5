/*
 * Calls a server over HTTP and listens for its events over a WebSocket, sharing one OkHttpClient
 * for both.
 */
package com.obnorio.rpc4k.runtime.jvm.user.components

import com.obnorio.rpc4k.runtime.api.RpcClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.io.IOException
import java.util.concurrent.CountDownLatch

class OkHttpRpcClient(private val url: String, private val websocketUrl: String) : RpcClient {
    private val http = OkHttpClient()

    override fun send(method: String, argument: ByteArray): ByteArray {
        val request = Request.Builder().url("$url/$method").post(argument.toRequestBody()).build()
        // Blocks until the server answers; a non-2xx status becomes an IOException naming the
        // method and code, and otherwise the whole body is returned.
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("$method failed: ${response.code}")
            return response.body!!.bytes()
        }
    }

    override fun subscribe(event: String, listener: (ByteArray) -> Unit) {
        // Text frames are only the server's echo of the event name, so the first one releases the
        // latch, while binary frames carry event payloads to the listener; waiting on it means the
        // subscription is registered before subscribe returns.
        val echoed = CountDownLatch(1)
        http.newWebSocket(Request.Builder().url(websocketUrl).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) = echoed.countDown()
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) = listener(bytes.toByteArray())
        }).send(event)
        echoed.await()
    }
}

/*
 * Posts byte payloads to WebSocket connections through the API Gateway Management API, reporting
 * for each send whether the connection still accepted data.
 */
package com.obnorio.rpc4k.runtime.jvm.user.components

import aws.sdk.kotlin.services.apigatewaymanagementapi.ApiGatewayManagementClient
import aws.sdk.kotlin.services.apigatewaymanagementapi.model.GoneException
import aws.sdk.kotlin.services.apigatewaymanagementapi.model.PostToConnectionRequest
import aws.smithy.kotlin.runtime.net.url.Url

import com.obnorio.rpc4k.runtime.api.RpcMessageLauncher

class ApiGatewayMessageLauncher(
    region: String,
    websocketConnectionUrl: String
): RpcMessageLauncher {

    /**
     * Built once per launcher and shared by every send call, with the endpoint set to the given
     * connection URL instead of the default service endpoint.
     */
    private val apiGatewayClient = ApiGatewayManagementClient {
        this.region = region
        this.endpointUrl = Url.parse(websocketConnectionUrl)
    }

    override suspend fun send(
        connection: String,
        bytes: ByteArray
    ): Boolean {
        try {
            val sendMessage = PostToConnectionRequest {
                connectionId = connection
                data = bytes
            }

            // Failures other than GoneException are not caught here and propagate to the caller.
            apiGatewayClient.postToConnection(sendMessage)
            return true
        }

        // The connection is no longer open, so the message could not be delivered
        catch (_: GoneException) {
            return false
        }
    }
}

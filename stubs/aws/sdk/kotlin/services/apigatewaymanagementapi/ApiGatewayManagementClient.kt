// Stand-in for the AWS SDK's API Gateway Management client (not served here) and the gateway behind
// it, which keeps its open connections, and the data posted to each, in memory.
package aws.sdk.kotlin.services.apigatewaymanagementapi

import aws.sdk.kotlin.services.apigatewaymanagementapi.model.GoneException
import aws.sdk.kotlin.services.apigatewaymanagementapi.model.PostToConnectionRequest
import aws.smithy.kotlin.runtime.net.url.Url
import java.util.concurrent.ConcurrentHashMap

class ApiGatewayManagementClient(configure: ApiGatewayManagementClient.() -> Unit) {
    var region: String? = null
    var endpointUrl: Url? = null

    init {
        configure()
    }

    suspend fun postToConnection(request: PostToConnectionRequest) {
        val connection = openConnections[request.connectionId] ?: throw GoneException()
        connection.add(request.data!!)
    }

    companion object {
        val openConnections = ConcurrentHashMap<String, MutableCollection<ByteArray>>()
    }
}

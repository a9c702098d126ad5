// Stand-in for the AWS SDK's API Gateway Management model (not served here).
package aws.sdk.kotlin.services.apigatewaymanagementapi.model

class PostToConnectionRequest(configure: PostToConnectionRequest.() -> Unit) {
    var connectionId: String? = null
    var data: ByteArray? = null

    init {
        configure()
    }
}

class GoneException : RuntimeException("The connection is gone")

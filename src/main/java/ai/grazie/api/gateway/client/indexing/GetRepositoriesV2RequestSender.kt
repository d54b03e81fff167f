/*
 * Sends a GetRepositoriesV2 request through the cloud client given at invocation and hands back
 * the unparsed HTTP response.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.indexing.server.api.SearchAPI
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON
import kotlinx.serialization.SerializationStrategy

public class GetRepositoriesV2RequestSender(
    private val api: API,
    private val json: JSON,
    private val content: Any,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    override suspend fun invoke(cloudClient: SuspendableCloudClient): HTTPResponse {
        // The serializer is cast unchecked to accept Any, so content must be a GetRepositoriesV2
        // request; any other type fails only during encoding, not at construction.
        return with(cloudClient) {
            httpClient.send(
                url(api),
                json.bytes(SearchAPI.Repository.GetRepositoriesV2.Request.serializer() as SerializationStrategy<Any>, content),
                options.withTimeout(api)
            )
        }
    }
}

/*
 * Sends a store-clusters indexing request as a suspend function from a cloud client to its HTTP
 * response; the caller provides the client, which supplies both the URL and the HTTP transport.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.indexing.server.api.IndexingAPI
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON
import kotlinx.serialization.SerializationStrategy

// Serializes the store clusters request and sends it to the API's endpoint.
class StoreClustersRequestSender(
    internal val api: API,
    internal val json: JSON,
    internal val content: Any?,
    internal val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse {
        // content must be a StoreClusters Request, because the unchecked cast leaves its type
        // unchecked at compile time.
        return client.httpClient.send(client.url(api),
            json.bytes(IndexingAPI.Clusters.StoreClusters.Request.serializer() as SerializationStrategy<Any?>, content),
            options.withTimeout(api))
    }
}

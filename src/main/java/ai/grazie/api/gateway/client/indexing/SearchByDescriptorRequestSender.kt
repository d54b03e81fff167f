/*
 * Works like the finalize-snapshot sender but for search by descriptor. It resolves the API URL
 * from the client and serializes the non-null content. It sends the bytes using request options
 * with an API-specific timeout, which it gets from the standalone withTimeout helper.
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

// Serializes the search-by-descriptor request and sends it to the API endpoint, returning the raw response.
class SearchByDescriptorRequestSender(
    private val api: API,
    private val json: JSON,
    private val content: Any,
    private val requestOptions: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The unchecked serializer cast means the content must be a search-by-descriptor request. Any
     * other type fails only when it is encoded.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse = client.httpClient.send(
        client.url(api),
        json.bytes(SearchAPI.SearchByDescriptor.Request.serializer() as SerializationStrategy<Any>, content),
        withTimeout(requestOptions, api)
    )
}

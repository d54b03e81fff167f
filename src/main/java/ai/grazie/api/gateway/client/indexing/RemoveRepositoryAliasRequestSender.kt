/*
 * Builds and sends a repository-alias removal request when invoked with a cloud client: it
 * resolves the URL from the stored API, serializes the stored content as the request body and
 * posts it with timeout-adjusted options.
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

public class RemoveRepositoryAliasRequestSender(
    private val api: API,
    private val json: JSON,
    private val content: Any?,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The steps run URL, then body, then send, so a content value that is not a
     * RemoveRepositoryAlias request fails before anything is sent.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse {
        val url = client.url(api)

        // The request body arrives untyped, so the serializer is widened to accept it.
        @Suppress("UNCHECKED_CAST")
        val body = json.bytes(
            IndexingAPI.Internal.RemoveRepositoryAlias.Request.serializer() as SerializationStrategy<Any?>,
            content
        )

        return client.httpClient.send(url, body, options.withTimeout(api))
    }
}

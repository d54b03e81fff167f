/*
 * Sends an admin repos-usage request. Each invocation serializes content with the GetReposUsage
 * request serializer and sends it through client.httpClient to client.url(api). Since nothing is
 * read from the client before invoke, one instance can be reused across clients.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.indexing.server.api.AdminAPI
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON
import kotlinx.serialization.SerializationStrategy

class GetReposUsageRequestSender(
  private val api: API,
  private val json: JSON,
  private val content: Any?,
  private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
  /**
   * Content has to be an AdminAPI.GetReposUsage.Request. The cast to SerializationStrategy<Any?>
   * only defers that check to serialization, where a mismatched value throws.
   */
  @Suppress("UNCHECKED_CAST")
  override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse = client.httpClient.send(
    client.url(api),
    json.bytes(AdminAPI.GetReposUsage.Request.serializer() as SerializationStrategy<Any?>, content),
    options.withTimeout(api)
  )
}

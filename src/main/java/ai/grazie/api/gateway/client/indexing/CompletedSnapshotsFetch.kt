/*
 * Fetches the completed snapshots of one repository in one index from the search server. The class
 * is itself a suspending no-argument function, so callers just invoke it. Each call serializes a
 * request, posts it through the client's HTTP client inside an annotation-logging wrapper, and
 * decodes the reply into snapshot metadata.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.snapshot.SnapshotMetadata
import ai.grazie.indexing.server.api.SearchAPI
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON

internal class CompletedSnapshotsFetch(
    private val indexDescriptor: IndexDescriptor,
    private val repository: String,
    private val client: ExperimentalSearchAPIClient,
) : suspend () -> List<SnapshotMetadata> {
    override suspend operator fun invoke(): List<SnapshotMetadata> {
        val request = SearchAPI.Snapshots.GetCompletedSnapshots.Request(indexDescriptor, repository)
        val api: API = SearchAPI.Snapshots.GetCompletedSnapshots
        val options = RequestOptions()
        val json = client.json
        // The block runs with client as receiver, so httpClient and url resolve on that client.
        val response: HTTPResponse = client.withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(SearchAPI.Snapshots.GetCompletedSnapshots.Request.serializer(), request),
                options.withTimeout(api)
            )
        }
        // Throws a NullPointerException when the response has no body; the reply is decoded with
        // JSON.Default rather than client.json.
        return JSON.Default.parse(SearchAPI.Snapshots.GetCompletedSnapshots.Response.serializer(), response.content!!).snapshots
    }
}

/*
 * Checks on the server whether a given snapshot of a repository has completed, as a step run by
 * the experimental indexing client. It sends a completed-snapshots request for the descriptor and
 * the snapshot's repo with annotation logging. It then decodes the list that comes back and throws
 * the client's retry exception if the snapshot is missing; a normal return means it was found.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.snapshot.Snapshot
import ai.grazie.indexing.server.api.SearchAPI
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON

// Asks the server for the completed snapshots and requests a retry while the given one is not among them.
internal class SnapshotCompletenessCheck(
    private val indexDescriptor: IndexDescriptor,
    private val snapshot: Snapshot
) : suspend (ExperimentalIndexingAPIClient) -> Unit {
    override suspend fun invoke(client: ExperimentalIndexingAPIClient) {
        val request = SearchAPI.Snapshots.GetCompletedSnapshots.Request(indexDescriptor, snapshot.repo)
        // The experimental client is used through its cloud-client type to reach json, url and
        // httpClient.
        val cloudClient: SuspendableCloudClient = client
        val api: API = SearchAPI.Snapshots.GetCompletedSnapshots
        // Default options, with only the API's timeout added at send time.
        val options = RequestOptions()
        val json = cloudClient.json
        val response: HTTPResponse = cloudClient.withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(SearchAPI.Snapshots.GetCompletedSnapshots.Request.serializer(), request),
                options.withTimeout(api)
            )
        }
        // Parsed with JSON.Default rather than the client's json; a response with null content
        // throws here instead of asking for a retry.
        val snapshots = JSON.Default.parse(
            SearchAPI.Snapshots.GetCompletedSnapshots.Response.serializer(),
            response.content!!
        ).snapshots
        // Each entry is converted with asSnapshot and compared by equality, so a list holding only
        // other snapshots of the repo leads to a retry.
        if (snapshots.none { it.snapshot.asSnapshot() == snapshot }) {
            throw ExperimentalIndexingAPIClient.RetryException()
        }
    }
}

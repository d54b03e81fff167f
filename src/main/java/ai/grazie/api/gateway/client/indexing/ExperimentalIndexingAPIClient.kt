/*
 * Implements the indexing client over HTTP by turning each call into a typed request for an
 * IndexingAPI or AdminAPI endpoint, sending it with sendAndGet inside withAnnotationsLog, and
 * parsing any reply body with JSON.Default. Most calls run inside IndexingClientUtils.backoff, so
 * a failed attempt repeats the send, and for calls that return a value, the parse as well. The two
 * repository-profile calls make a single attempt, and awaitSnapshotCompleteness has its own
 * polling policy. Most calls take an IndexDescriptor and Snapshot pair that names the index and
 * snapshot the server acts on.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.api.gateway.client.indexing.IndexingClientUtils.backoff
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.retry.ClientRetryStrategy
import ai.grazie.client.common.retry.restfulRetryOn
import ai.grazie.client.common.retry.withHttpBackoff
import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.client.IndexingClient
import ai.grazie.code.indexing.model.cluster.FileClusterDTO
import ai.grazie.code.indexing.model.cluster.StoreClustersResult
import ai.grazie.code.indexing.model.index.ItemToIndex
import ai.grazie.code.indexing.model.index.StoredIndex
import ai.grazie.code.indexing.model.metrics.SnapshotIndexMetricsData
import ai.grazie.code.indexing.model.profile.RepositoryProfileInputs
import ai.grazie.code.indexing.model.repository.RepositoryUsage
import ai.grazie.code.indexing.model.snapshot.RemoveRepositoryIndexResult
import ai.grazie.code.indexing.model.snapshot.Snapshot
import ai.grazie.code.indexing.model.snapshot.SnapshotDeltaInfo
import ai.grazie.code.indexing.model.snapshot.SnapshotExtended
import ai.grazie.code.indexing.model.snapshot.SnapshotSizeInfo
import ai.grazie.indexing.server.api.AdminAPI
import ai.grazie.indexing.server.api.IndexingAPI
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.paging.IterablePage
import ai.grazie.model.cloud.paging.IterableWithNext
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.time.Duration

@Suppress("NON_EXPORTABLE_TYPE", "EXPOSED_TYPE_ALIAS_EXPANDED_TYPE")
class ExperimentalIndexingAPIClient(server: String, authType: AuthType?, httpClient: SuspendableHTTPClient, json: JSON, override var annotationLogger: AnnotationLogger) : SuspendableCloudClient(server, authType, httpClient, json), IndexingClient {
    /**
     * The Long clusters argument is sent as clustersCount, while the request's clusters field
     * comes from snapshotDelta.clusters, so the two can differ. The Boolean result is the server's
     * shouldProcess flag.
     */
    override suspend fun storeSnapshot(
        indexDescriptor: IndexDescriptor,
        snapshot: SnapshotExtended,
        clusters: Long,
        snapshotSizeInfo: SnapshotSizeInfo,
        snapshotDelta: SnapshotDeltaInfo,
    ): Boolean {
        val requestBody = IndexingAPI.Snapshots.StoreSnapshot.Request(
            snapshot = snapshot,
            clustersCount = clusters,
            indexDescriptor = indexDescriptor,
            snapshotSizeInfo = snapshotSizeInfo,
            clusters = snapshotDelta.clusters,
            snapshotDelta = snapshotDelta,
        )
        // The parse sits inside the backoff block, so each retry sends the request again rather
        // than re-reading an earlier response.
        return backoff {
            val response = withAnnotationsLog { sendAndGet(IndexingAPI.Snapshots.StoreSnapshot, requestBody = requestBody) }
            // A reply with no content makes the !! throw a NullPointerException inside the backoff
            // block instead of returning a default.
            JSON.Default.parse(IndexingAPI.Snapshots.StoreSnapshot.Response.serializer(), response.content!!).shouldProcess
        }
    }

    override suspend fun finalizeSnapshot(indexDescriptor: IndexDescriptor, snapshot: Snapshot) {
        val requestBody = IndexingAPI.Snapshots.FinalizeSnapshot.Request(
            snapshot = snapshot,
            indexDescriptor = indexDescriptor,
        )
        // The response is discarded; only an exception that outlasts the backoff reaches the
        // caller.
        backoff {
            withAnnotationsLog { sendAndGet(IndexingAPI.Snapshots.FinalizeSnapshot, requestBody = requestBody) }
        }
    }

    /**
     * Private marker exception, so only code in this class can raise it. The retryOn predicate
     * below treats it as a reason to try again.
     */
    private class RetryException : Exception()

    /**
     * Polls by running SnapshotCompletenessCheck as the block of withHttpBackoff. Waits start at
     * 100 ms and grow exponentially, with zero jitter, so the schedule is the same on every run.
     * Retries stop at the 10-second maxTotal or after 400 tries, whichever comes first. Errors
     * that match neither restfulRetryOn nor RetryException propagate at once.
     */
    override suspend fun awaitSnapshotCompleteness(indexDescriptor: IndexDescriptor, snapshot: Snapshot) {
        // Retries on REST errors and on RetryException
        withHttpBackoff(
            strategy = ClientRetryStrategy.exponential(startDelay = Duration.millis(100), jitter = Duration.ZERO, maxTotal = Duration.seconds(10)),
            maxTries = 400,
            retryOn = { e -> restfulRetryOn(e) || e is RetryException },
            block = SnapshotCompletenessCheck(indexDescriptor, snapshot),
        )
    }

    /**
     * The permanent flag is sent as given, so passing false asks the server to clear the mark
     * rather than skip the call.
     */
    override suspend fun markSnapshotPermanent(indexDescriptor: IndexDescriptor, snapshot: Snapshot, permanent: Boolean) {
        val requestBody = IndexingAPI.Internal.MarkSnapshotPermanent.Request(
            snapshot = snapshot,
            indexDescriptor = indexDescriptor,
            permanent = permanent,
        )
        // The explicit Unit type argument makes the lambda's last expression, the sendAndGet
        // response, be dropped instead of becoming backoff's result.
        backoff<Unit> {
            withAnnotationsLog { sendAndGet(IndexingAPI.Internal.MarkSnapshotPermanent, requestBody = requestBody) }
        }
    }

    /**
     * Returns the server's storeClustersResult unchanged.
     */
    override suspend fun storeClusters(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        clusters: Set<FileClusterDTO>,
    ): StoreClustersResult {
        val requestBody = IndexingAPI.Clusters.StoreClusters.Request(
            snapshot = snapshot,
            clusters = clusters,
            indexDescriptor = indexDescriptor,
        )
        return backoff {
            val response = withAnnotationsLog { sendAndGet(IndexingAPI.Clusters.StoreClusters, requestBody = requestBody) }
            JSON.Default.parse(IndexingAPI.Clusters.StoreClusters.Response.serializer(), response.content!!).storeClustersResult
        }
    }

    /**
     * Sends the same set shape as storeClusters and returns nothing, so success is signalled only
     * by the absence of an exception.
     */
    override suspend fun finalizeClusters(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        clusters: Set<FileClusterDTO>,
    ) {
        val requestBody = IndexingAPI.Clusters.FinalizeClusters.Request(
            snapshot = snapshot,
            clusters = clusters,
            indexDescriptor = indexDescriptor,
        )
        backoff {
            withAnnotationsLog { sendAndGet(IndexingAPI.Clusters.FinalizeClusters, requestBody = requestBody) }
        }
    }

    /**
     * The clusterId and items travel in a single request, so the whole list is retried together if
     * an attempt fails.
     */
    override suspend fun indexChunks(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        clusterId: String,
        data: List<ItemToIndex>,
    ): StoredIndex {
        val requestBody = IndexingAPI.Index.IndexChunks.Request(
            snapshot = snapshot,
            clusterId = clusterId,
            data = data,
            indexDescriptor = indexDescriptor,
        )
        return backoff {
            val response = withAnnotationsLog { sendAndGet(IndexingAPI.Index.IndexChunks, requestBody = requestBody) }
            // Only vectorFetchingTime and chunkSample are copied from the parsed response into the
            // StoredIndex; any other response fields are dropped.
            with(JSON.Default.parse(IndexingAPI.Index.IndexChunks.Response.serializer(), response.content!!)) {
                StoredIndex(vectorFetchingTime, chunkSample)
            }
        }
    }

    /**
     * Not wrapped in backoff, so a transport or server error propagates after one attempt. Returns
     * the response's regenerated flag.
     */
    override suspend fun indexRepositoryProfile(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        inputs: RepositoryProfileInputs,
        inputsHash: String,
    ): Boolean {
        val requestBody = IndexingAPI.Index.IndexRepositoryProfile.Request(
            snapshot = snapshot,
            indexDescriptor = indexDescriptor,
            inputs = inputs,
            inputsHash = inputsHash,
        )
        val response = withAnnotationsLog { sendAndGet(IndexingAPI.Index.IndexRepositoryProfile, requestBody = requestBody) }
        return JSON.Default.parse(IndexingAPI.Index.IndexRepositoryProfile.Response.serializer(), response.content!!).regenerated
    }

    /**
     * Also a single attempt with no backoff. It reports upToDate for the given inputsHash and
     * compares the hash sent here, not the profile inputs.
     */
    override suspend fun isRepositoryProfileUpToDate(indexDescriptor: IndexDescriptor, snapshot: Snapshot, inputsHash: String): Boolean {
        val requestBody = IndexingAPI.Index.GetRepositoryProfileStatus.Request(
            snapshot = snapshot,
            indexDescriptor = indexDescriptor,
            inputsHash = inputsHash,
        )
        val response = withAnnotationsLog { sendAndGet(IndexingAPI.Index.GetRepositoryProfileStatus, requestBody = requestBody) }
        return JSON.Default.parse(IndexingAPI.Index.GetRepositoryProfileStatus.Response.serializer(), response.content!!).upToDate
    }

    /**
     * Sends only the cluster IDs. The returned set holds the IDs the server reports as notReused;
     * for example, sending {a, b, c} with reply {c} means a and b were carried over from
     * oldRevision.
     */
    override suspend fun reuseClusters(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        oldRevision: String,
        clusterIds: Set<String>,
    ): Set<String> {
        val requestBody = IndexingAPI.Clusters.ReuseClusters.Request(
            indexDescriptor = indexDescriptor,
            snapshot = snapshot,
            oldRevision = oldRevision,
            clusterIds = clusterIds,
        )
        return backoff {
            val response = withAnnotationsLog { sendAndGet(IndexingAPI.Clusters.ReuseClusters, requestBody = requestBody) }
            JSON.Default.parse(IndexingAPI.Clusters.ReuseClusters.Response.serializer(), response.content!!).notReused
        }
    }

    /**
     * Like reuseClusters, but sends full FileClusterDTO objects instead of IDs and returns the
     * notReused IDs the same way.
     */
    override suspend fun tryReuseClusters(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        oldRevision: String,
        clusters: Set<FileClusterDTO>,
    ): Set<String> {
        val requestBody = IndexingAPI.Clusters.TryReuseClusters.Request(
            indexDescriptor = indexDescriptor,
            snapshot = snapshot,
            oldRevision = oldRevision,
            clusters = clusters,
        )
        return backoff {
            val response = withAnnotationsLog { sendAndGet(IndexingAPI.Clusters.TryReuseClusters, requestBody = requestBody) }
            JSON.Default.parse(IndexingAPI.Clusters.TryReuseClusters.Response.serializer(), response.content!!).notReused
        }
    }

    /**
     * Fetches one page per call: the caller passes the IterablePage cursor and receives an
     * IterableWithNext, so walking all clusters takes repeated calls.
     */
    override suspend fun getClusters(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        page: IterablePage<FileClusterDTO>,
    ): IterableWithNext<FileClusterDTO> {
        val requestBody = IndexingAPI.Clusters.GetClusters.Request(
            indexDescriptor = indexDescriptor,
            snapshot = snapshot,
            page = page,
        )
        return backoff {
            val response = withAnnotationsLog { sendAndGet(IndexingAPI.Clusters.GetClusters, requestBody = requestBody) }
            JSON.Default.parse(IndexingAPI.Clusters.GetClusters.Response.serializer(), response.content!!).clusters
        }
    }

    /**
     * Only the descriptor is sent; no snapshot scopes this call.
     */
    override suspend fun resetIndexDescriptor(indexDescriptor: IndexDescriptor) {
        val requestBody = IndexingAPI.Internal.ResetIndexDescriptor.Request(indexDescriptor = indexDescriptor)
        backoff<Unit> {
            withAnnotationsLog { sendAndGet(IndexingAPI.Internal.ResetIndexDescriptor, requestBody = requestBody) }
        }
    }

    /**
     * Returns nothing, so a removal that finishes the backoff without throwing is treated as done.
     */
    override suspend fun removeSnapshot(indexDescriptor: IndexDescriptor, snapshot: Snapshot) {
        val requestBody = IndexingAPI.Internal.RemoveSnapshot.Request(
            indexDescriptor = indexDescriptor, snapshot = snapshot
        )
        backoff<Unit> {
            withAnnotationsLog {
                sendAndGet(IndexingAPI.Internal.RemoveSnapshot, requestBody = requestBody)
            }
        }
    }

    /**
     * Keyed by the repository string alone, with no descriptor or snapshot. The reply body is
     * parsed straight into RemoveRepositoryIndexResult rather than through a Response wrapper
     * type.
     */
    override suspend fun removeRepositoryIndex(repository: String): RemoveRepositoryIndexResult {
        val requestBody = IndexingAPI.Snapshots.RemoveRepositoryIndex.Request(repository)
        return backoff {
            val response = withAnnotationsLog { sendAndGet(IndexingAPI.Snapshots.RemoveRepositoryIndex, requestBody = requestBody) }
            JSON.Default.parse(RemoveRepositoryIndexResult.serializer(), response.content!!)
        }
    }

    /**
     * Returns only the snapshotMetrics field of the parsed response.
     */
    override suspend fun snapshotMetrics(indexDescriptor: IndexDescriptor, snapshot: Snapshot): SnapshotIndexMetricsData {
        val requestBody = IndexingAPI.Internal.SnapshotIndexMetrics.Request(
            indexDescriptor = indexDescriptor, snapshot = snapshot
        )
        return backoff {
            val response = withAnnotationsLog {
                sendAndGet(IndexingAPI.Internal.SnapshotIndexMetrics, requestBody = requestBody)
            }
            JSON.Default.parse(IndexingAPI.Internal.SnapshotIndexMetrics.Response.serializer(), response.content!!).snapshotMetrics
        }
    }

    /**
     * Sends repository and alias positionally to the request constructor, so their order must
     * match the request type's parameters.
     */
    override suspend fun addRepositoryAlias(repository: String, alias: String) {
        val requestBody = IndexingAPI.Internal.AddRepositoryAlias.Request(repository, alias)
        backoff<Unit> {
            withAnnotationsLog {
                sendAndGet(IndexingAPI.Internal.AddRepositoryAlias, requestBody = requestBody)
            }
        }
    }

    /**
     * Mirrors addRepositoryAlias with the same positional repository and alias arguments.
     */
    override suspend fun removeRepositoryAlias(repository: String, alias: String) {
        val requestBody = IndexingAPI.Internal.RemoveRepositoryAlias.Request(repository, alias)
        backoff<Unit> {
            withAnnotationsLog {
                sendAndGet(IndexingAPI.Internal.RemoveRepositoryAlias, requestBody = requestBody)
            }
        }
    }

    /**
     * Goes to AdminAPI rather than IndexingAPI, scoped by customerCode, and returns the repos list
     * from the response.
     */
    override suspend fun getReposUsage(customerCode: String): List<RepositoryUsage> {
        val requestBody = AdminAPI.GetReposUsage.Request(customerCode)
        return backoff {
            val response = withAnnotationsLog { sendAndGet(AdminAPI.GetReposUsage, requestBody = requestBody) }
            JSON.Default.parse(AdminAPI.GetReposUsage.Response.serializer(), response.content!!).repos
        }
    }

    /**
     * Not part of IndexingClient, so callers need this concrete class to reach it. Unlike
     * removeSnapshot, it targets AdminAPI and adds a customerCode to the descriptor and snapshot.
     */
    suspend fun removeSnapshotAsAdmin(indexDescriptor: IndexDescriptor, snapshot: Snapshot, customerCode: String) {
        val requestBody = AdminAPI.RemoveSnapshot.Request(
            indexDescriptor = indexDescriptor, snapshot = snapshot, customerCode = customerCode
        )
        backoff<Unit> {
            withAnnotationsLog {
                sendAndGet(AdminAPI.RemoveSnapshot, requestBody = requestBody)
            }
        }
    }
}

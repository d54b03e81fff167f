/*
 * Sends indexing operations to a remote gateway over HTTP: storing snapshots, storing and
 * finalizing file clusters, indexing chunks, and fetching and storing raptor nodes. Every method
 * follows the same path. It builds a request object, encodes it with the injected `json`, and
 * sends it to `url(api)` with that API's timeout inside `withAnnotationsLog`. Most methods then
 * decode the body with `JSON.Default` and return a single field. The class keeps no per-call state
 * beyond what it inherits, and it enforces no order between calls.
 */
package ai.grazie.api.gateway.client.api.indexing

import ai.grazie.api.gateway.api.indexing.IndexingAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.client.IndexingClient
import ai.grazie.code.indexing.model.cluster.FileClusterDTO
import ai.grazie.code.indexing.model.index.ItemToIndex
import ai.grazie.code.indexing.model.index.StoredIndex
import ai.grazie.code.indexing.model.raptor.RaptorNode
import ai.grazie.code.indexing.model.snapshot.Snapshot
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

/**
 * The constructor hands `server`, `authType`, `httpClient` and `json` to `SuspendableCloudClient`;
 * only `annotationLogger` is kept in this class.
 */
class IndexingAPIClient(
    server: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(
    server = server,
    authType = authType,
    httpClient = httpClient,
    json = json,
), IndexingClient {
    /**
     * Declared as a `var`, so callers can replace the logger after construction.
     */
    var annotationLogger: AnnotationLogger = annotationLogger

    override suspend fun storeSnapshot(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        clusters: Long
    ): Boolean {
        val request = IndexingAPI.Snapshots.StoreSnapshot.Request(
            indexDescriptor = indexDescriptor,
            snapshot = snapshot,
            clusters = clusters,
        )
        val api = IndexingAPI.Snapshots.StoreSnapshot
        // A fresh default `RequestOptions` is created for each call, and `withTimeout(api)` sets
        // the timeout for this endpoint.
        val options = RequestOptions()
        // The request is encoded with the injected `json`, but the response is parsed with
        // `JSON.Default`. `content!!` throws `NullPointerException` when the response has no body.
        // The method returns the server's `shouldProcess` flag.
        return withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(IndexingAPI.Snapshots.StoreSnapshot.Request.serializer(), request),
                options.withTimeout(api)
            )
        }.let { JSON.Default.parse(IndexingAPI.Snapshots.StoreSnapshot.Response.serializer(), it.content!!) }.shouldProcess
    }

    override suspend fun storeCluster(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        cluster: FileClusterDTO
    ): Boolean {
        val request = IndexingAPI.Clusters.StoreCluster.Request(
            indexDescriptor = indexDescriptor,
            snapshot = snapshot,
            cluster = cluster,
        )
        val api = IndexingAPI.Clusters.StoreCluster
        val options = RequestOptions()
        // Returns the `success` field of the decoded response; the rest of the response is not
        // exposed.
        return withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(IndexingAPI.Clusters.StoreCluster.Request.serializer(), request),
                options.withTimeout(api)
            )
        }.let { JSON.Default.parse(IndexingAPI.Clusters.StoreCluster.Response.serializer(), it.content!!) }.success
    }

    override suspend fun finalizeCluster(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        cluster: FileClusterDTO
    ) {
        val request = IndexingAPI.Clusters.FinalizeCluster.Request(
            indexDescriptor = indexDescriptor,
            snapshot = snapshot,
            cluster = cluster,
        )
        val api = IndexingAPI.Clusters.FinalizeCluster
        val options = RequestOptions()
        // The response is not parsed. The method returns `Unit` once `send` completes and reports
        // nothing beyond what `send` or `withAnnotationsLog` throw.
        withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(IndexingAPI.Clusters.FinalizeCluster.Request.serializer(), request),
                options.withTimeout(api)
            )
        }
    }

    override suspend fun indexChunks(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        clusterId: String,
        data: List<ItemToIndex>
    ): StoredIndex {
        val request = IndexingAPI.Index.IndexChunks.Request(
            indexDescriptor = indexDescriptor,
            snapshot = snapshot,
            clusterId = clusterId,
            data = data,
        )
        val api = IndexingAPI.Index.IndexChunks
        val options = RequestOptions()
        // The response is converted into a `StoredIndex` built from only `vectorFetchingTime` and
        // `chunkSample`.
        return withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(IndexingAPI.Index.IndexChunks.Request.serializer(), request),
                options.withTimeout(api)
            )
        }.let { JSON.Default.parse(IndexingAPI.Index.IndexChunks.Response.serializer(), it.content!!) }
            .let { StoredIndex(it.vectorFetchingTime, it.chunkSample) }
    }

    override suspend fun fetchRaptorNodes(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        paths: List<String>
    ): List<RaptorNode> {
        // An empty `paths` list returns an empty result without any network request. For example,
        // `fetchRaptorNodes(d, s, emptyList())` yields `[]` and never reaches `httpClient`.
        if (paths.isEmpty()) return emptyList()

        val request = IndexingAPI.Raptor.FetchRaptorNode.Request(
            indexDescriptor = indexDescriptor,
            snapshot = snapshot,
            paths = paths,
        )
        val api = IndexingAPI.Raptor.FetchRaptorNode
        val options = RequestOptions()
        // The result is the `nodes` list from the server's response, in whatever order the server
        // returns it.
        return withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(IndexingAPI.Raptor.FetchRaptorNode.Request.serializer(), request),
                options.withTimeout(api)
            )
        }.let { JSON.Default.parse(IndexingAPI.Raptor.FetchRaptorNode.Response.serializer(), it.content!!) }
            .nodes
    }

    override suspend fun storeRaptorNodes(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        nodes: List<RaptorNode>,
        buildVectors: Boolean,
    ): List<RaptorNode> {
        // An empty `nodes` list short-circuits the same way and returns `[]` without sending
        // anything, so `buildVectors` has no effect in that case.
        if (nodes.isEmpty()) return emptyList()

        val request = IndexingAPI.Raptor.StoreRaptorNode.Request(
            indexDescriptor = indexDescriptor,
            snapshot = snapshot,
            nodes = nodes,
            buildVectors = buildVectors,
        )
        val api = IndexingAPI.Raptor.StoreRaptorNode
        val options = RequestOptions()
        // Returns the `nodes` from the server's response rather than the input list, so callers
        // should use this return value and not assume their input comes back unchanged.
        return withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(IndexingAPI.Raptor.StoreRaptorNode.Request.serializer(), request),
                options.withTimeout(api)
            )
        }.let { JSON.Default.parse(IndexingAPI.Raptor.StoreRaptorNode.Response.serializer(), it.content!!) }
            .nodes
    }
}

/*
 * Sends requests for index descriptors, snapshots, repositories, code search and dependencies
 * through the SuspendableCloudClient base class, and wraps each call in
 * IndexingClientUtils.backoff. getIndexDescriptors uses get and reads the descriptors straight
 * from its result. Five other methods build a request, call sendAndGet, assert that the response
 * content is non-null and parse it with JSON.Default using the endpoint's Response serializer. The
 * list form of getSnapshots delegates to the paged form, and getCompletedSnapshots hands this
 * client to CompletedSnapshotsFetch instead of passing a lambda.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.code.indexing.model.IndexAlias
import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.client.ExperimentalSearchClient
import ai.grazie.code.indexing.model.search.DependencyId
import ai.grazie.code.indexing.model.search.IndexedRepositoryAggregated
import ai.grazie.code.indexing.model.search.RepositoryDependencies
import ai.grazie.code.indexing.model.search.SearchPipelineConfig
import ai.grazie.code.indexing.model.search.SearchResultWithContent
import ai.grazie.code.indexing.model.search.SearchResultWithType
import ai.grazie.code.indexing.model.snapshot.Snapshot
import ai.grazie.code.indexing.model.snapshot.SnapshotMetadata
import ai.grazie.indexing.server.api.SearchAPI
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.paging.IterablePage
import ai.grazie.model.cloud.paging.IterableWithNext
import ai.grazie.utils.json.JSON

/**
 * server, authType, httpClient and json go unchanged to SuspendableCloudClient, whose get and
 * sendAndGet carry the requests below.
 */
class ExperimentalSearchAPIClient(server: String, authType: AuthType?, httpClient: SuspendableHTTPClient, json: JSON, var annotationLogger: AnnotationLogger) :
    SuspendableCloudClient(server, authType, httpClient, json), ExperimentalSearchClient {

    override suspend fun getIndexDescriptors(indexAlias: IndexAlias?, maxVersion: Int?): Set<IndexDescriptor> {
        // The request is built once, outside the backoff block, so every run of that block sends
        // the same object.
        val request = SearchAPI.Descriptor.GetIndexDescriptors.Request(indexAlias, maxVersion)

        return IndexingClientUtils.backoff {
            get(SearchAPI.Descriptor.GetIndexDescriptors, request).descriptors
        }
    }

    /**
     * Passing null as the page asks for snapshots without a page argument, and toList converts the
     * paged result into the list this overload returns.
     */
    override suspend fun getSnapshots(indexDescriptor: IndexDescriptor, repository: String, query: String?) =
        getSnapshots(indexDescriptor, repository, null, query).toList()

    override suspend fun getSnapshots(
        indexDescriptor: IndexDescriptor,
        repository: String,
        snapshots: IterablePage<String>?,
        query: String?
    ): IterableWithNext<SnapshotMetadata> {
        // A null query is forwarded as is inside the request.
        val request = SearchAPI.Snapshots.GetSnapshotsV2.Request(indexDescriptor, repository, snapshots, query)
        return IndexingClientUtils.backoff {
            // The !! throws a NullPointerException inside the backoff block when the response has
            // no content, so backoff receives that exception. The body is parsed with
            // JSON.Default, not with the json instance given to the constructor.
            sendAndGet(SearchAPI.Snapshots.GetSnapshotsV2, request).content!!.let { content ->
                JSON.Default.parse(SearchAPI.Snapshots.GetSnapshotsV2.Response.serializer(), content)
            }.snapshots
        }
    }

    /**
     * backoff gets a CompletedSnapshotsFetch built from the descriptor, the repository and this
     * client, and its result is returned unchanged.
     */
    override suspend fun getCompletedSnapshots(indexDescriptor: IndexDescriptor, repository: String): List<SnapshotMetadata> =
        IndexingClientUtils.backoff(CompletedSnapshotsFetch(indexDescriptor, repository, this))

    override suspend fun getRepositories(
        indexDescriptor: IndexDescriptor,
        repos: IterablePage<String>,
        query: String?,
    ): IterableWithNext<IndexedRepositoryAggregated> {
        val request = SearchAPI.Repository.GetRepositoriesV2.Request(indexDescriptor, repos, query)
        return IndexingClientUtils.backoff {
            sendAndGet(
                SearchAPI.Repository.GetRepositoriesV2,
                request
            ).content!!.let { content ->
                JSON.Default.parse(SearchAPI.Repository.GetRepositoriesV2.Response.serializer(), content)
            }.indexedRepositories
        }
    }

    override suspend fun searchByDescriptor(
        indexDescriptor: IndexDescriptor,
        snapshot: Snapshot,
        text: String,
        maxResults: Int,
        minScore: Double,
        pathFilter: String?,
        searchPipelineConfig: SearchPipelineConfig,
        step: Int,
        candidatesWithContent: List<SearchResultWithContent>?
    ): Pair<List<SearchResultWithType>, Boolean> {
        // The Request arguments are positional and start with text, not indexDescriptor, so this
        // order must match the Request constructor and not the parameter order of this method.
        val request = SearchAPI.SearchByDescriptor.Request(
            text, snapshot, maxResults, minScore, indexDescriptor, pathFilter, searchPipelineConfig, step, candidatesWithContent
        )
        return IndexingClientUtils.backoff {
            val response = sendAndGet(
                SearchAPI.SearchByDescriptor,
                request
            )

            // The second let shadows the outer response with the parsed one and pairs its result
            // list with its isFinished flag.
            response.content!!.let { content -> JSON.Default.parse(SearchAPI.SearchByDescriptor.Response.serializer(), content) }.let { response -> response.res to response.isFinished }
        }
    }

    override suspend fun getIndexedDependencies(packageType: String, query: String?): List<RepositoryDependencies> {
        val request = SearchAPI.Dependency.GetIndexedDependencies.Request(packageType, query)
        // packageType and a possibly null query go to the server unchanged, and only the parsed
        // dependencies list is returned.
        return IndexingClientUtils.backoff {
            val response = sendAndGet(
                SearchAPI.Dependency.GetIndexedDependencies,
                request
            )

            response.content!!.let { content ->
                JSON.Default.parse(SearchAPI.Dependency.GetIndexedDependencies.Response.serializer(), content)
            }.dependencies
        }
    }

    override suspend fun getMissingDependencies(limit: Int, days: Int): List<Pair<DependencyId, Long>> {
        val request = SearchAPI.Dependency.MissingDependencies.Request(limit, days)
        // limit and days are forwarded without checks, and each returned pair keeps the Long
        // exactly as the response holds it.
        return IndexingClientUtils.backoff {
            val response = sendAndGet(
                SearchAPI.Dependency.MissingDependencies,
                request
            )

            response.content!!.let { content ->
                JSON.Default.parse(SearchAPI.Dependency.MissingDependencies.Response.serializer(), content)
            }.dependencies
        }
    }

}

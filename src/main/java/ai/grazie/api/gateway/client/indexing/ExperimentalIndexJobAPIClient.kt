/*
 * Talks to an index job server over HTTP for indexing workers and admin tools: it schedules jobs,
 * claims the next one, reports initialization, keep-alive and completion, resets stale jobs, and
 * lists or removes jobs. Each method builds a request object for the matching IndexJobAPI endpoint
 * and sends it through the inherited sendAndGet inside IndexingClientUtils.backoff. Calls about a
 * single job id are also wrapped in mappingJobWithdrawn(jobId). Response bodies are parsed with
 * JSON.Default, not with the json passed to the constructor.
 */
package ai.grazie.api.gateway.client.indexing

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.client.ClaimedIndexJob
import ai.grazie.code.indexing.model.client.IndexJobClient
import ai.grazie.code.indexing.model.indexJob.IndexJob
import ai.grazie.code.indexing.model.indexJob.IndexJobCompletionStatus
import ai.grazie.code.indexing.model.indexJob.IndexJobOrderBy
import ai.grazie.code.indexing.model.indexJob.IndexJobStatus
import ai.grazie.code.indexing.model.repository.RepositoryExtended
import ai.grazie.indexing.server.api.IndexJobAPI
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.paging.IterablePage
import ai.grazie.model.cloud.paging.IterableWithNext
import ai.grazie.utils.json.JSON

public class ExperimentalIndexJobAPIClient(
    server: String,
    authType: AuthType?,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    annotationLogger: AnnotationLogger
) : SuspendableCloudClient(
    server, authType, httpClient, json
), IndexJobClient {

    /**
     * Public and reassignable, so callers can replace the logger after construction.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    public var annotationLogger: AnnotationLogger = annotationLogger

    override suspend fun scheduleIndexJob(
        repository: RepositoryExtended,
        indexDescriptor: IndexDescriptor,
        reschedulePeriod: Int?,
        revision: String?,
        storeFiles: Boolean?,
    ) {
        val request = IndexJobAPI.ScheduleIndexJob.Request(
            repository = repository,
            indexDescriptor = indexDescriptor,
            reschedulePeriod = reschedulePeriod,
            revision = revision,
            storeFiles = storeFiles,
        )
        // The request is built once, outside the block, so every run of the block sends the same
        // object.
        IndexingClientUtils.backoff {
            sendAndGet(IndexJobAPI.ScheduleIndexJob, request)
        }
    }

    override suspend fun claimNextIndexJob(indexVersion: Int): ClaimedIndexJob? {
        val request = IndexJobAPI.ClaimNextIndexJob.Request(indexVersion = indexVersion)
        return IndexingClientUtils.backoff {
            val httpResponse = sendAndGet(IndexJobAPI.ClaimNextIndexJob, request)
            // The !! throws NullPointerException when the response has no body, so an empty reply
            // fails inside the backoff block instead of being treated as no job.
            val response = httpResponse.content!!.let { content ->
                JSON.Default.parse(IndexJobAPI.ClaimNextIndexJob.Response.serializer(), content)
            }
            // Yields null when the server reports no job. Otherwise the job is paired with
            // mirrorOAuthClientId and mirrorOAuthSecretEnc from the same response.
            response.job?.let { job ->
                ClaimedIndexJob(
                    job,
                    response.mirrorOAuthClientId,
                    response.mirrorOAuthSecretEnc
                )
            }
        }
    }

    override suspend fun initializeIndexJob(jobId: String, revision: String) {
        val request = IndexJobAPI.InitializeIndexJob.Request(jobId = jobId, revision = revision)
        // backoff sits inside mappingJobWithdrawn, so mappingJobWithdrawn sees only the final
        // outcome of the whole backoff run, not each separate attempt.
        mappingJobWithdrawn(jobId) {
            IndexingClientUtils.backoff {
                sendAndGet(IndexJobAPI.InitializeIndexJob, request)
            }
        }
    }

    override suspend fun keepAliveIndexJob(jobId: String) {
        val request = IndexJobAPI.KeepAliveIndexJob.Request(jobId = jobId)
        mappingJobWithdrawn(jobId) {
            IndexingClientUtils.backoff {
                sendAndGet(IndexJobAPI.KeepAliveIndexJob, request)
            }
        }
    }

    override suspend fun completeIndexJob(
        jobId: String,
        success: Boolean?,
        status: IndexJobCompletionStatus?,
        message: String?
    ) {
        // Only jobId is named. success, status and message are positional, so they must match the
        // order of the Request constructor's parameters after jobId.
        val request = IndexJobAPI.CompleteIndexJob.Request(jobId = jobId, success, status, message)
        mappingJobWithdrawn(jobId) {
            IndexingClientUtils.backoff {
                sendAndGet(IndexJobAPI.CompleteIndexJob, request)
            }
        }
    }

    override suspend fun resetStaleIndexJobs() {
        IndexingClientUtils.backoff {
            // Unit is sent as the payload because this call carries no arguments. It names no job,
            // so it is not wrapped in mappingJobWithdrawn.
            sendAndGet(IndexJobAPI.ResetStaleIndexJobs, Unit)
        }
    }

    override suspend fun listIndexJobs(
        page: IterablePage<String>,
        searchQuery: String?,
        descriptor: IndexDescriptor?,
        status: IndexJobStatus?,
        orderBy: IndexJobOrderBy?
    ): IterableWithNext<IndexJob> {
        val request = IndexJobAPI.ListIndexJobs.Request(
            page = page,
            searchQuery = searchQuery,
            descriptor = descriptor,
            status = status,
            orderBy = orderBy
        )
        // The block's last expression, the jobs page, becomes the result. Other fields of the
        // parsed response are dropped.
        return IndexingClientUtils.backoff {
            val httpResponse = sendAndGet(IndexJobAPI.ListIndexJobs, request)
            httpResponse.content!!.let { content ->
                JSON.Default.parse(IndexJobAPI.ListIndexJobs.Response.serializer(), content)
            }.jobs
        }
    }

    /**
     * All ids go in one request. An empty list is still sent.
     */
    override suspend fun removeIndexJobs(jobIds: List<String>) {
        IndexingClientUtils.backoff {
            sendAndGet(
                IndexJobAPI.RemoveIndexJob,
                IndexJobAPI.RemoveIndexJob.Request(jobIds = jobIds)
            )
        }
    }
}

/*
 * Implements the summarization service over the cloud gateway with two endpoints, a plain V1
 * summarize call and a cached V1 variant. Both put the texts, optional format and optional BPE
 * bounds unchanged into the request and return the response's summaries list.
 */
package ai.grazie.api.gateway.client.api.cloud.trf

import ai.grazie.api.gateway.api.cloud.trf.SumAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.model.cloud.AuthType
import ai.grazie.sum.Format
import ai.grazie.sum.SentenceWithSummaries
import ai.grazie.sum.SuspendableSummarizationService
import ai.grazie.utils.json.JSON

public class SumAPIClient(
    server: String, authType: AuthType,
    httpClient: SuspendableHTTPClient, json: JSON
) : SuspendableCloudClient(server, authType, httpClient, json), SuspendableSummarizationService {
    override suspend fun summarize(texts: List<String>, format: Format?, minimumBPE: Int?, maximumBPE: Int?): List<SentenceWithSummaries> {
        // A null format or BPE bound is forwarded as null, with no default filled in on this side.
        val response: SumAPI.Summarize.V1.Response = sendAndGet(SumAPI.Summarize.V1, SumAPI.Summarize.V1.Request(texts, format, minimumBPE, maximumBPE))
        return response.summaries
    }

    override suspend fun summarizeWithCache(texts: List<String>, format: Format?, minimumBPE: Int?, maximumBPE: Int?): List<SentenceWithSummaries> {
        // The cached endpoint is gated on the client: any auth type other than AuthType.Service
        // makes require throw IllegalArgumentException before a request is sent.
        require(authType == AuthType.Service) { "Summarization with cache accessible only for service authorization type" }
        val response: SumAPI.Summarize.WithCache.V1.Response = sendAndGet(SumAPI.Summarize.WithCache.V1, SumAPI.Summarize.WithCache.V1.Request(texts, format, minimumBPE, maximumBPE))
        return response.summaries
    }
}

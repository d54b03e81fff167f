/*
 * Implements ranking for the indexing code by posting a RankingRequest to the gateway's rerank
 * endpoint and returning the decoded RankingResponse. The request is serialized with the injected
 * JSON instance, sent with the endpoint's timeout and wrapped in annotation logging.
 */
package ai.grazie.api.gateway.client.api.indexing

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.code.indexing.model.rerank.RankingProvider
import ai.grazie.code.indexing.model.rerank.RankingRequest
import ai.grazie.code.indexing.model.rerank.RankingResponse
import ai.grazie.indexing.provider.api.RerankAPI
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

/**
 * Server, auth type, HTTP client and JSON pass straight to SuspendableCloudClient, which supplies
 * url, httpClient and json to rerank. The annotationLogger is a var, so it can be replaced after
 * construction. If a reply has null content, rerank throws NullPointerException before any
 * parsing.
 */
class EmbArkRerankClient(
    server: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    var annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(server, authType, httpClient, json), RankingProvider {

    // The response body is decoded with the default JSON instance, not the client's one.
    override suspend fun rerank(request: RankingRequest): RankingResponse =
        withAnnotationsLog { httpClient.send(url(RerankAPI.Rerank), json.bytes(RankingRequest.serializer(), request), RequestOptions().withTimeout(RerankAPI.Rerank)) }.content!!
            .let { JSON.Default.parse(RankingResponse.serializer(), it) }
}

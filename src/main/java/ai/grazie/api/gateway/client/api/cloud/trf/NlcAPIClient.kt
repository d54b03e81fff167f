/*
 * Asks the cloud completion endpoint for completions of a prefix within a context and wraps them
 * in a SentenceWithCompletions. Separately, report sends usage data to a report endpoint. The two
 * calls do not depend on each other, and each builds its own request. Each report also carries the
 * completion endpoint's URL.
 */
package ai.grazie.api.gateway.client.api.cloud.trf

import ai.grazie.api.gateway.api.cloud.trf.NlcAPI.Complete
import ai.grazie.api.gateway.api.metrics.trf.NlcReportData
import ai.grazie.api.gateway.client.api.cloud.SuspendReportableService
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.extensions.sendAndWait
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlc.SentenceWithCompletions
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.json.JSON

public class NlcAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
) : SuspendableCloudClient(serverUrl, authType, httpClient, json), SuspendReportableService<NlcReportData> {
    /**
     * The profile defaults to "Always" and reaches the request unchanged.
     */
    public suspend fun complete(context: String, prefix: String, language: Language, profile: String = "Always"
    ): SentenceWithCompletions {
        val request = Complete.V1.Request(context, prefix, language, profile)
        val response = httpClient.sendAndGet<Complete.V1.Request, Complete.V1.Response>(
            url = url(Complete.V1),
            data = request,
            options = RequestOptions(),
            json = json
        )

        // Each returned completion value becomes one SentenceWithCompletions.Completion through
        // its constructor, and map keeps the server's order.
        val completions = response.completions.map(SentenceWithCompletions::Completion)

        // Context and prefix are taken from the caller's arguments, not from the response. An
        // empty completions list yields an empty array.
        return SentenceWithCompletions(context, prefix, completions.toTypedArray())
    }

    override suspend fun report(reportData: NlcReportData) {
        // The request pairs the URL of the Complete.V1 endpoint, not the report URL, with the
        // caller's report data.
        val request = Complete.Report.Request(
            url(Complete.V1),
            reportData,
        )

        // No response body is decoded here, so only the request's completion or failure reaches
        // the caller.
        httpClient.sendAndWait(
            url = url(Complete.Report),
            data = request,
            options = RequestOptions(),
            json = json
        )
    }
}

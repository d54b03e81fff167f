/*
 * Fetches word definitions from a cloud server and sends reports back, using the HTTP client and
 * JSON settings held by the base class. define sends the whole text, the range of the word within
 * it and the language to the V2 define endpoint, and returns the descriptor from the reply. report
 * goes to the separate report endpoint but records the V2 define URL in its request, so the report
 * names the define endpoint rather than its own.
 */
package ai.grazie.api.gateway.client.api.cloud.meta

import ai.grazie.api.gateway.api.cloud.meta.DefAPI
import ai.grazie.api.gateway.api.metrics.meta.DefReportData
import ai.grazie.api.gateway.client.api.cloud.SuspendReportableService
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.extensions.sendAndWait
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.def.SuspendableMultiDefinitionService
import ai.grazie.def.WordDefinition
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.utils.json.JSON
import kotlinx.serialization.serializer

public class DefAPIClient(
    server: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON
) : SuspendableCloudClient(server, authType, httpClient, json),
    SuspendableMultiDefinitionService,
    SuspendReportableService<DefReportData>
{
    override suspend fun define(
        text: String,
        interval: TextRange,
        language: Language
    ): WordDefinition = httpClient.sendAndGet(
        url(DefAPI.Define.V2),
        DefAPI.Define.V2.Request(text, interval, language),
        serializer<DefAPI.Define.V2.Request>(),
        serializer<DefAPI.Define.V2.Response>(),
        RequestOptions(),
        json
    ).descriptor

    /**
     * Returns Unit once the send completes; no reply body is decoded.
     */
    override suspend fun report(reportData: DefReportData): Unit = httpClient.sendAndWait(
        url(DefAPI.Define.Report),
        DefAPI.Define.Report.Request(url(DefAPI.Define.V2), reportData),
        serializer<DefAPI.Define.Report.Request>(),
        RequestOptions(),
        json
    )
}

/*
 * Wraps the correction endpoints of a cloud server, sending JSON requests through the HTTP client
 * held by the base class to URLs that the base class derives for each endpoint. correct and
 * problems take the same sentences, language and optional service set, and differ only in endpoint
 * version and reply type. Each of them returns the corrections list from the reply. report sends
 * data without decoding any reply.
 */
package ai.grazie.api.gateway.client.api.cloud.gec

import ai.grazie.api.gateway.api.cloud.gec.GecAPI
import ai.grazie.api.gateway.api.metrics.gec.GecReportData
import ai.grazie.api.gateway.client.api.cloud.SuspendReportableService
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.extensions.sendAndWait
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.gec.model.SentenceWithCorrections
import ai.grazie.gec.model.problem.SentenceWithProblems
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.json.JSON
import kotlinx.serialization.serializer

public class GecAPIClient(
    server: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON
) : SuspendableCloudClient(server, authType, httpClient, json), SuspendReportableService<GecReportData> {
    /**
     * Targets the V1 endpoint, whose corrections come back as SentenceWithCorrections.
     */
    public suspend fun correct(
        sentences: List<String>,
        language: Language,
        services: Set<CorrectionServiceType>? = null,
    ): List<SentenceWithCorrections> = httpClient.sendAndGet(
        url(GecAPI.Correct.V1),
        GecAPI.Correct.V1.Request(language, sentences, services),
        serializer<GecAPI.Correct.V1.Request>(),
        serializer<GecAPI.Correct.V1.Response>(),
        RequestOptions(),
        json,
    ).corrections

    /**
     * Targets the V2 endpoint, whose corrections field holds SentenceWithProblems; a null services
     * value is passed through in the request unchanged.
     */
    public suspend fun problems(
        sentences: List<String>,
        language: Language,
        services: Set<CorrectionServiceType>? = null,
    ): List<SentenceWithProblems> = httpClient.sendAndGet(
        url(GecAPI.Correct.V2),
        GecAPI.Correct.V2.Request(language, sentences, services),
        serializer<GecAPI.Correct.V2.Request>(),
        serializer<GecAPI.Correct.V2.Response>(),
        RequestOptions(),
        json,
    ).corrections

    /**
     * sendAndWait takes no response serializer and returns once the send completes; the request
     * carries the report endpoint's own URL together with the data.
     */
    override suspend fun report(reportData: GecReportData) = httpClient.sendAndWait(
        url(GecAPI.Correct.Report),
        GecAPI.Correct.Report.Request(url(GecAPI.Correct.Report), reportData),
        serializer<GecAPI.Correct.Report.Request>(),
        RequestOptions(),
        json,
    )
}

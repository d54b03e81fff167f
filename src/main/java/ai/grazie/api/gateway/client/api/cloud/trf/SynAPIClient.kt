/*
 * Calls the gateway's synonym endpoint and sends usage reports about it. synonymize posts the
 * text, a range inside it and its language to the V2 endpoint and returns the synonym strings.
 * report posts report data tagged with the V2 endpoint's URL.
 */
package ai.grazie.api.gateway.client.api.cloud.trf

import ai.grazie.api.gateway.api.cloud.trf.SynAPI
import ai.grazie.api.gateway.api.metrics.trf.SynReportData
import ai.grazie.api.gateway.client.api.cloud.SuspendReportableService
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.extensions.sendAndWait
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.utils.json.JSON

public class SynAPIClient(
    server: String, authType: AuthType,
    httpClient: SuspendableHTTPClient, json: JSON
) : SuspendableCloudClient(server, authType, httpClient, json), SuspendReportableService<SynReportData> {
    public suspend fun synonymize(
        text: String, range: TextRange, language: Language
    ): List<String> {
        // The range is sent together with the full text rather than as an extracted substring.
        val synonyms: SynAPI.Synonymize.V2.Response = sendAndGet(SynAPI.Synonymize.V2, SynAPI.Synonymize.V2.Request(text, range, language))
        return synonyms.synonyms
    }

    override suspend fun report(reportData: SynReportData) {
        // report has no result to return, so sendAndWait is used rather than sendAndGet. The V2
        // URL from url() is included so the report names the endpoint it refers to.
        sendAndWait(SynAPI.Synonymize.Report, SynAPI.Synonymize.Report.Request(
            url(SynAPI.Synonymize.V2), reportData))
    }
}

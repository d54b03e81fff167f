/*
 * Implements the translation service by sending each batch of texts, with source and target
 * languages, to the gateway's NMT translate endpoint. It uses the inherited sendAndGet helper,
 * which relies on the server URL, auth type, HTTP client and JSON codec given to the
 * SuspendableCloudClient base.
 */
package ai.grazie.api.gateway.client.api.cloud.trf

import ai.grazie.api.gateway.api.cloud.trf.NmtAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.nmt.SentenceWithTranslation
import ai.grazie.nmt.SuspendableTranslationService
import ai.grazie.utils.json.JSON

public class NmtAPIClient(
    serverUrl: String, authType: AuthType,
    httpClient: SuspendableHTTPClient, json: JSON
) : SuspendableCloudClient(serverUrl, authType, httpClient, json), SuspendableTranslationService {
    override suspend fun translate(texts: List<String>, fromLang: Language, toLang: Language): List<SentenceWithTranslation> {
        // The response's translations list is returned as is, with no check here that its size
        // matches texts.
        val response: NmtAPI.Translate.Response = sendAndGet(NmtAPI.Translate, NmtAPI.Translate.Request(texts, fromLang, toLang))
        return response.translations
    }
}

/*
 * Translates a batch of texts between two languages through a remote endpoint. `translate` builds
 * the V5 URL from the stored server and auth type, sends the texts with the source and target
 * languages, and returns the response's translations list as is.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.NmtAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.ApiVersion
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.nmt.SentenceWithTranslation
import ai.grazie.utils.json.JSON
import kotlinx.serialization.serializer

public class NmtAPIClient(private val server: String, private val client: SuspendableHTTPClient, private val json: JSON, private val type: AuthType) {
  public suspend fun translate(
    texts: List<String>,
    fromLang: Language,
    toLang: Language,
  ): List<SentenceWithTranslation> {
    val url = NmtAPI.Translate.url(server, type, ApiVersion.V5)
    val content = NmtAPI.Translate.Request(texts, fromLang, toLang)
    val options = RequestOptions()
    // Default request options are used, and this instance's JSON setup decodes the reply.
    val response = client.sendAndGet(url, content, serializer<NmtAPI.Translate.Request>(), serializer<NmtAPI.Translate.Response>(), options, json)
    return response.translations
  }
}

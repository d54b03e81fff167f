/*
 * Sends sentences to a remote grammar correction endpoint and returns what it finds. `correct`
 * builds the V5 URL from the stored server and auth type, sends the language, sentences and
 * optional service set, and returns the list from the response.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.GecAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.gec.CorrectionService
import ai.grazie.gec.model.SentenceWithCorrections
import ai.grazie.model.cloud.ApiVersion
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.json.JSON
import kotlinx.serialization.serializer

public class GecAPIClient(private val server: String, private val client: SuspendableHTTPClient, private val json: JSON, private val type: AuthType) {
  public suspend fun correct(
    sentences: List<String>,
    language: Language,
    services: Set<CorrectionService.Type>? = null,
  ): List<SentenceWithCorrections> {
    val url = GecAPI.Correct.url(server, type, ApiVersion.V5)
    // The request takes language before sentences, the reverse of the parameter order. A null
    // services set is passed on unchanged.
    val content = GecAPI.Correct.Request(language, sentences, services)
    val options = RequestOptions()
    val corrections = client.sendAndGet(url, content, serializer<GecAPI.Correct.Request>(), serializer<GecAPI.Correct.Response>(), options, json)
    return corrections.corrections
  }
}

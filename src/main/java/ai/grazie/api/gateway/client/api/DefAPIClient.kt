/*
 * Fetches a word definition from a remote service. `define` builds the V2 endpoint URL from the
 * stored server and auth type, sends the text, range and language, and unwraps the reply.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.DefAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.def.WordDefinition
import ai.grazie.model.cloud.ApiVersion
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.utils.json.JSON
import kotlinx.serialization.serializer

public class DefAPIClient(private val server: String, private val client: SuspendableHTTPClient, private val json: JSON, private val type: AuthType) {
  public suspend fun define(text: String, range: TextRange, language: Language): WordDefinition {
    val url = DefAPI.Define.V2.url(server, type, ApiVersion.V5)
    val content = DefAPI.Define.V2.Request(text, range, language)
    val options = RequestOptions()
    // The request and response serializers are named explicitly and used with this instance's JSON
    // setup, with default request options.
    val result = client.sendAndGet(url, content, serializer<DefAPI.Define.V2.Request>(), serializer<DefAPI.Define.V2.Response>(), options, json)
    return result.descriptor
  }
}

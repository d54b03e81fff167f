/*
 * Asks a remote completion endpoint for continuations of a prefix. `complete` builds the V5 URL
 * from the stored server and auth type, sends the context, prefix, language and profile, and then
 * builds the result locally.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.NlcAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.ApiVersion
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlc.SentenceWithCompletions
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.json.JSON
import kotlinx.serialization.serializer

public class NlcAPIClient(private val server: String, private val client: SuspendableHTTPClient, private val json: JSON, private val type: AuthType) {
  public suspend fun complete(
    context: String, prefix: String,
    language: Language,
    profile: String = "Always"
  ): SentenceWithCompletions {
    val url = NlcAPI.Complete.url(server, type, ApiVersion.V5)
    val content = NlcAPI.Complete.Request(context, prefix, language, profile)
    val options = RequestOptions()
    val completions = client.sendAndGet(url, content, serializer<NlcAPI.Complete.Request>(), serializer<NlcAPI.Complete.Response>(), options, json)
    // The result reuses the caller's own context and prefix rather than anything echoed back. Each
    // returned completion is wrapped as a `Completion` in an array, so an empty response list
    // gives an empty array.
    return SentenceWithCompletions(context, prefix, completions.completions.map { SentenceWithCompletions.Completion(it) }.toTypedArray())
  }
}

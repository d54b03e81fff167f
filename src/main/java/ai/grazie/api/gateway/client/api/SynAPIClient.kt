/*
 * Fetches synonyms for a range of text in a given language from a remote API, sending one request
 * per call and returning the response's synonym list.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.SynAPI.Synonymize.V2
import ai.grazie.api.gateway.api.SynAPI.Synonymize.V2.Request
import ai.grazie.api.gateway.api.SynAPI.Synonymize.V2.Response
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.ApiVersion
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.utils.json.JSON

public class SynAPIClient(
    private val server: String,
    private val client: SuspendableHTTPClient,
    private val json: JSON,
    private val type: AuthType
) {

    public suspend fun synonymize(text: String, range: TextRange, language: Language): List<String> {
        // The URL combines the server, the auth type given at construction and API version V5.
        val api = V2.url(server, type, ApiVersion.V5)
        // Sends with default request options and decodes through the injected JSON instance.
        return client.sendAndGet<Request, Response>(api, Request(text, range, language), options = RequestOptions(), json = json).synonyms
    }
}

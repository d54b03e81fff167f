/*
 * Sends a batch of sentences in one language to the cloud named-entity annotation endpoint and
 * returns the annotations for each sentence. It implements SuspendableMultiNERAnnotationService
 * using the HTTP client, JSON codec and URL building inherited from SuspendableCloudClient.
 */
package ai.grazie.api.gateway.client.api.cloud.meta

import ai.grazie.api.gateway.api.cloud.meta.NerAPI.Annotate
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.ner.suspendable.SuspendableMultiNERAnnotationService
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.json.JSON

public class NerAPIClient(
    server: String,
    authType: AuthType,
    public val version: String? = null,
    httpClient: SuspendableHTTPClient,
    json: JSON
) : SuspendableCloudClient(server, authType, httpClient, json), SuspendableMultiNERAnnotationService {
    override suspend fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations> {
        // A null version builds the request without a version argument, so the request type's own
        // handling applies; otherwise the given version is passed along.
        val request = when (version) {
            null -> Annotate.V1.Request(language, sentences)
            else -> Annotate.V1.Request(language, sentences, version)
        }
        // Serializes the request with the inherited json, sends it to the Annotate.V1 URL with
        // fresh default RequestOptions, and decodes the reply as an Annotate.V1.Response.
        val response = httpClient.sendAndGet<Annotate.V1.Request, Annotate.V1.Response>(
            url = url(Annotate.V1),
            data = request,
            options = RequestOptions(),
            json = json,
        )

        return response.annotations
    }
}

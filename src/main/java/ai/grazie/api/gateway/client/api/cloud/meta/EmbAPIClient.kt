/*
 * Requests text embeddings from a cloud server. Unlike the other clients it does not extend the
 * cloud base class, so it keeps its own HTTP client and JSON settings and builds its own URL.
 */
package ai.grazie.api.gateway.client.api.cloud.meta

import ai.grazie.api.gateway.api.cloud.meta.EmbAPI
import ai.grazie.client.cbor.extensions.sendAndGet
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.emb.SuspendableTextEmbeddingsService
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.utils.cbor.CBOR
import ai.grazie.utils.json.JSON
import kotlinx.serialization.serializer

public class EmbAPIClient(
    server: String,
    authType: AuthType,
    public val client: SuspendableHTTPClient,
    public val json: JSON
) : SuspendableTextEmbeddingsService<DoubleTextEmbedding> {
    /**
     * Built once at construction with auth version V5, so every embed call reuses the same URL.
     */
    private val url = EmbAPI.Embed.V1.url(server, authType, AuthVersion.V5)
    /**
     * Uses the CBOR variant of sendAndGet with the default CBOR format alongside JSON; a null
     * model is passed through in the request as is.
     */
    override suspend fun embed(texts: List<String>, model: String?): List<DoubleTextEmbedding> =
        client.sendAndGet(
            url,
            EmbAPI.Embed.V1.Request(texts, model),
            serializer<EmbAPI.Embed.V1.Request>(),
            serializer<EmbAPI.Embed.V1.Response>(),
            json = json,
            cbor = CBOR.Default
    ).embeddings
}

/*
 * Implements EmbeddingsClient on top of SuspendableCloudClient. Each call wraps the input texts
 * and the dimension count in an EmbeddingsAPI.Request, sends it with sendAndGet, and decodes the
 * reply with the Embeddings serializer.
 */
package ai.grazie.api.gateway.client.api.indexing

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.sendAndGet
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.model.get
import ai.grazie.code.indexing.model.client.EmbeddingsClient
import ai.grazie.code.indexing.model.embedding.Embeddings
import ai.grazie.indexing.provider.api.EmbeddingsAPI
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

/**
 * All constructor arguments except annotationLogger go straight to the SuspendableCloudClient
 * superclass; annotationLogger is kept as a mutable override.
 */
public class EmbArkEmbeddingsClient(
    server: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(server, authType, httpClient, json), EmbeddingsClient {
    override suspend fun compute(input: List<String>, dimensions: Int): Embeddings {
        // The mode string "compute" is paired with the EmbeddingsAPI.Compute endpoint on the next
        // line.
        val request = EmbeddingsAPI.Request(input, dimensions, "compute")
        return sendAndGet(EmbeddingsAPI.Compute, request).get(Embeddings.serializer())
    }

    override suspend fun retrieve(input: List<String>, dimensions: Int): Embeddings {
        // This is the same request shape as compute; only the mode string "retrieve" and the
        // Retrieve endpoint differ.
        val request = EmbeddingsAPI.Request(input, dimensions, "retrieve")
        return sendAndGet(EmbeddingsAPI.Retrieve, request).get(Embeddings.serializer())
    }
}

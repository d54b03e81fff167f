package ai.grazie.api.gateway.client.api.cloud.meta

import ai.grazie.api.gateway.api.cloud.meta.TreeAPI.Tree
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies
import ai.grazie.tree.suspendable.SuspendableMultiTreeDependencyService
import ai.grazie.utils.json.JSON

public class TreeAPIClient(
    server: String,
    authType: AuthType,
    public val parser: String?,
    public val options: List<String>?,
    httpClient: SuspendableHTTPClient,
    json: JSON
) : SuspendableCloudClient(server, authType, httpClient, json), SuspendableMultiTreeDependencyService {
    override suspend fun parse(language: Language, sentences: List<String>): List<SentenceWithTreeDependencies> {
        // Parser and options are forwarded exactly as configured, including null, with no
        // branching.
        val request = Tree.V1.Request(language, sentences, parser, options)
        // Serializes the request with the inherited json, sends it to the Tree.V1 URL with fresh
        // default RequestOptions on every call, and decodes a Tree.V1.Response.
        val response = httpClient.sendAndGet<Tree.V1.Request, Tree.V1.Response>(
            url = url(Tree.V1),
            data = request,
            options = RequestOptions(),
            json = json
        )

        return response.trees
    }
}

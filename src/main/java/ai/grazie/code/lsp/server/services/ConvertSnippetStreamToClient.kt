/*
 * Runs the snippet conversion feature on the request's snippet, from its source language to its
 * target language. It streams the result to the service client, tagged with the request id string
 * and the service's streaming method, all inside the streaming error handler.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.features.code.CodeConvertSnippetFeature
import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.features.CodeConvertSnippetParams
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling

internal class ConvertSnippetStreamToClient(
    private val service: CodeEngineCodeService,
    private val uuidAsString: String,
    private val feature: CodeConvertSnippetFeature,
    private val params: CodeConvertSnippetParams
) : suspend () -> Unit {
    /**
     * Constructing this object does nothing. The work starts only when the caller invokes this
     * suspend function object.
     */
    override suspend operator fun invoke() {
        withStreamingErrorHandling(
            service.client,
            uuidAsString,
            service.streamingMethod,
        ) {
            val snippet = feature.convert(
                Language.findByNameOrUnknown(params.sourceLanguage),
                Language.findByNameOrUnknown(params.targetLanguage),
                params.snippet
            )

            snippet.stringStreamToClient(
                uuidAsString,
                service.streamingMethod,
                service.client,
                false
            )
        }
    }
}

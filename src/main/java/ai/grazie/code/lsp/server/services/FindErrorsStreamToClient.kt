/*
 * Does the same range conversion and streaming for Code Find Errors, but receives the target path
 * already resolved and adds no timer around the work. Being a no-argument suspend function object,
 * it is run by whoever invokes it.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.features.code.CodeFindErrorsFeature
import ai.grazie.code.lsp.server.features.CodeFindErrorsParams
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.charsByPath
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.toCETextRange
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import java.nio.file.Path

/** Streams Code Find Errors for the selected range of the document to the client. */
internal class FindErrorsStreamToClient(
    private val service: CodeEngineCodeService,
    private val uuidAsString: String,
    private val codeFindErrorsFeature: CodeFindErrorsFeature<Path, Path>,
    private val targetFile: Path,
    private val params: CodeFindErrorsParams
) : suspend () -> Unit {
    override suspend fun invoke() {
        withStreamingErrorHandling(service.client, uuidAsString, service.streamingMethod) {
            // The document characters looked up by path turn the LSP selection into the engine's
            // text range before the feature is asked for anything.
            val range = params.selectedRange.toCETextRange(LSPDocumentProvider.charsByPath(targetFile))
            val flow = codeFindErrorsFeature.generate(targetFile, range)
            // The flow's strings go to the client on the service's streaming method, tagged with
            // the same UUID that the error wrapper uses.
            flow.stringStreamToClient(uuidAsString, service.streamingMethod, service.client, false)
        }
    }
}

/*
 * Runs Code Explain as a suspend function object: it resolves the request URI to a path, turns the
 * selected LSP range into an engine text range, asks the feature for a flow and streams that flow
 * to the client under the request UUID. The whole run sits inside a logger timer and the streaming
 * error wrapper, so the timing covers the full stream.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.features.code.CodeExplainFeature
import ai.grazie.code.lsp.server.features.CodeExplainParams
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.charsByPath
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.toCETextRange
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

/** Streams Code Explain for the selected range of the document to the client. */
internal class ExplainWithTimer(
    private val params: CodeExplainParams,
    private val service: CodeEngineCodeService,
    private val uuidAsString: String,
    private val codeExplainFeature: CodeExplainFeature<Path, Path>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val targetFile = params.uri.resolveAsURItoPath()

        CodeEngineCodeService.logger.withTimer({ "Code Explain" }) {
            withStreamingErrorHandling(service.client, uuidAsString, service.streamingMethod) {
                // The selection can only be mapped once the document characters are read for the
                // resolved path, so path resolution must come first.
                val range = params.selectedRange.toCETextRange(LSPDocumentProvider.charsByPath(targetFile))
                val flow = codeExplainFeature.generate(targetFile, range)
                flow.stringStreamToClient(uuidAsString, service.streamingMethod, service.client, false)
            }
        }
    }
}

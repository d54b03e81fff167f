/*
 * Streams a code rewrite to the client. The rewrite feature builds a flow from the instructions,
 * the target file and the range to modify. stringStreamToClient then sends that flow under the
 * request id and the service's streaming method. All of this runs inside
 * withStreamingErrorHandling with the same client and id.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.features.code.CodeRewriteFeature
import ai.grazie.code.lsp.server.features.CodeRewriteParams
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.text.TextRange
import java.nio.file.Path

internal class RewriteStreamToClient(
    private val service: CodeEngineCodeService,
    private val uuidAsString: String,
    private val codeRewriteFeature: CodeRewriteFeature<Path, Path>,
    private val params: CodeRewriteParams,
    private val targetFile: Path,
    private val rangeToModify: TextRange,
) : suspend () -> Unit {
    override suspend fun invoke() {
        withStreamingErrorHandling(
            service.client,
            uuidAsString,
            service.streamingMethod,
        ) {
            // The range comes from the constructor rather than from params, so the caller chooses
            // which text is rewritten.
            val flow = codeRewriteFeature.generate(params.instructions, targetFile, rangeToModify)
            flow.stringStreamToClient(uuidAsString, service.streamingMethod, service.client, false)
        }
    }
}

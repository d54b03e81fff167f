/*
 * Bundles everything one rewrite needs into a suspendable function. Invoking it resolves the
 * request URI to a path. It then builds a RewriteStreamToClient from the constructor values plus
 * that path, and passes it to the logger's withTimer under RewriteTimerLabel.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import ai.grazie.code.features.code.CodeRewriteFeature
import ai.grazie.code.lsp.server.features.CodeRewriteParams
import ai.grazie.text.TextRange
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

/**
 * Resolves the target file of [params] and runs the rewrite under the logger's timer.
 */
internal class RewriteWithTimer(
    private val params: CodeRewriteParams,
    private val service: CodeEngineCodeService,
    private val uuidAsString: String,
    private val codeRewriteFeature: CodeRewriteFeature<Path, Path>,
    private val rangeToModify: TextRange,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This runs before withTimer is called, so URI resolution is outside the timed section.
        val targetFile = params.uri.resolveAsURItoPath()
        // The scope given to invoke is not passed on. withTimer receives the RewriteStreamToClient
        // instance as its body.
        CodeEngineCodeService.logger.withTimer(
            RewriteTimerLabel,
            RewriteStreamToClient(service, uuidAsString, codeRewriteFeature, params, targetFile, rangeToModify)
        )
    }
}

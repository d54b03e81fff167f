/*
 * Supplies a suspendable function that, when invoked with a coroutine scope, returns the current
 * characters of one fixed file path.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.charsByPath
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class RewriteDocumentText(
    private val targetFile: Path,
) : suspend (CoroutineScope) -> CharSequence {
    /**
     * Each call queries charsByPath again instead of keeping an earlier result.
     */
    override suspend fun invoke(scope: CoroutineScope): CharSequence =
        LSPDocumentProvider.charsByPath(targetFile)
}

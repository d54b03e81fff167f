/*
 * Suspendable function object that returns the file's text as LSPDocumentProvider holds it,
 * ignoring the scope argument.
 */
package ai.grazie.code.lsp.server.features

import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class ReadFileActualContents(
    private val file: Path
) : suspend (CoroutineScope) -> CharSequence {
    override suspend fun invoke(scope: CoroutineScope): CharSequence {
        return LSPDocumentProvider.charsByPath(file)
    }
}

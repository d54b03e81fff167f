/*
 * Reads the document provider's text for one file. It is a suspend function of a coroutine scope,
 * and the scope is never used.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.textByPath
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

internal class FileActualContents(
  private val file: Path,
) : suspend (CoroutineScope) -> String {
  override suspend fun invoke(scope: CoroutineScope): String {
    return LSPDocumentProvider.textByPath(file)
  }
}

/*
 * Applies one LSP content change to a file held by the document provider. It is a suspend function
 * of a coroutine scope, and it never uses that scope.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.TextDocumentContentChangeEvent

internal class ApplyContentChange(
  private val change: TextDocumentContentChangeEvent,
  private val file: Path,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val range = change.range
    // Under LSP, a change without a range means the whole content. A ranged change is passed on as
    // its start and end line and character, and any other change is passed with no range.
    if (range != null) {
      LSPDocumentProvider.Edit.setText(file, change.text, DocumentProvider.DocumentRange(
        DocumentProvider.Position(range.start.line, range.start.character),
        DocumentProvider.Position(range.end.line, range.end.character)
      ))
    } else {
      LSPDocumentProvider.Edit.setText(file, change.text)
    }
  }
}

/*
 * Turns each definition source position, a path plus a character offset, into an LSP location and
 * emits it to the downstream collector. DefinitionLocationFlow puts this collector between an
 * upstream flow and its consumer.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.toLspPosition
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.charsByPath
import java.nio.file.Path
import kotlinx.coroutines.flow.FlowCollector
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.Range

class DefinitionLocationCollector(
  private val collector: FlowCollector<Location>,
) : FlowCollector<SourcePosition<Path>> {
  override suspend fun emit(value: SourcePosition<Path>) {
    val (path, offset) = value
    // The offset is mapped to a line and column using the content the document provider holds for
    // the path when the position is emitted.
    val fileActualContents = LSPDocumentProvider.charsByPath(path)
    // Start and end are built from the same offset, so the location is an empty range at the
    // definition point.
    collector.emit(
      Location(
        path.toUri().toString(),
        Range(
          Documents.toPosition(offset, fileActualContents).toLspPosition(),
          Documents.toPosition(offset, fileActualContents).toLspPosition(),
        )
      )
    )
  }
}

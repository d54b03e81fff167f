package ai.grazie.code.lsp.server.services

import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.Range

class DefinitionLocationCollector(
  private val collector: FlowCollector<Location>,
  private val fileActualContents: CharSequence,
) : FlowCollector<SourcePosition> {
  override suspend fun emit(value: SourcePosition) {
    val (path, offset) = value
    collector.emit(
      Location(
        path.toUri().toString(),
        Range(
          CodeEngineTextDocumentService.toLspPosition(Documents.toPosition(offset, fileActualContents)),
          CodeEngineTextDocumentService.toLspPosition(Documents.toPosition(offset, fileActualContents)),
        )
      )
    )
  }
}

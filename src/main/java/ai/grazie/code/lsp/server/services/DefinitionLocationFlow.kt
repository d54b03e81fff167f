package ai.grazie.code.lsp.server.services

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.nio.file.Path
import org.eclipse.lsp4j.Location

/**
 * Maps each source position of the upstream flow to an LSP location.
 */
class DefinitionLocationFlow(
  private val flow: Flow<SourcePosition<Path>>,
) : Flow<Location> {
  /**
   * Cold, so each collect re-collects the upstream resolver flow.
   */
  override suspend fun collect(collector: FlowCollector<Location>) {
    flow.collect(DefinitionLocationCollector(collector))
  }
}

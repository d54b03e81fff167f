/*
 * Turns one context path into Python declaration context for completion: each call asks the
 * declarations provider for that path's declarations, converts the result using the path and its
 * origin, and emits a single item into the caller's flow.
 */
package ai.grazie.code.features.python.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.features.python.completion.context.providers.toCollectedContext

import kotlinx.coroutines.flow.FlowCollector

class PythonDeclarationsContextExtractor<Path : Any>(
  private val declarationsProvider: PythonDeclarationsProvider<Path>,
  private val declarationOptions: PythonDeclarationsProvider.DeclarationOptions = PythonDeclarationsProvider.DeclarationOptions(),
) : FromPathContextExtractor<Path> {

  override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
    emit(
      declarationsProvider
        .collectDeclarations(path.path, declarationOptions)
        .toCollectedContext(path.path, path.origin)
    )
  }

  companion object {
    /**
     * Sits on the companion, so the context type's key and label can be read without an instance.
     */
    val contextType = ContextType("python-declarations", "Declarations")
  }
}

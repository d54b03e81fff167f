/*
 * Maps an upstream flow of syntax nodes to imported names. Each collect runs the upstream through
 * an ImportNameMapCollector bound to this provider.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ImportNameMapFlow(
  private val upstream: Flow<SyntaxNode>,
  private val provider: PsiPythonImportsProvider<*>
) : Flow<ImportedQualifiedName> {

  override suspend fun collect(collector: FlowCollector<ImportedQualifiedName>) {
    upstream.collect(ImportNameMapCollector(collector, provider))
  }
}

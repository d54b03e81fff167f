/*
 * Wraps an upstream flow of syntax nodes so that collecting it yields only import-element nodes,
 * through an ImportElementFilterCollector around the caller's collector.
 */
package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ImportElementFilterFlow(
  private val upstream: Flow<SyntaxNode>
) : Flow<SyntaxNode> {
  override suspend fun collect(collector: FlowCollector<SyntaxNode>) {
    upstream.collect(ImportElementFilterCollector(collector))
  }
}

/*
 * Turns each import-element node into an ImportedQualifiedName made of the provider's dotted name
 * parts, null, and the target text if present.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.FlowCollector

class ImportNameMapCollector(
  private val downstream: FlowCollector<ImportedQualifiedName>,
  private val provider: PsiPythonImportsProvider<*>
) : FlowCollector<SyntaxNode> {
  override suspend fun emit(value: SyntaxNode) {
    // Nodes with no reference name are skipped, and any node that is not an import element makes
    // the provider throw.
    val (name, target) = provider.extractImportElementNameAndTarget(value)
      ?: return
    val elem = ImportedQualifiedName(
      provider.toImportedQualifiedNameSource(name),
      null,
      target?.getTextAsStr()
    )
    downstream.emit(elem)
  }
}

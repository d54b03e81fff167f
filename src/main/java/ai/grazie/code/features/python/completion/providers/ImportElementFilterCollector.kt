/*
 * Forwards to the wrapped collector only the syntax nodes whose type is an import element, and
 * drops all other nodes.
 */
package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

import kotlinx.coroutines.flow.FlowCollector

class ImportElementFilterCollector(
  private val downstream: FlowCollector<SyntaxNode>
) : FlowCollector<SyntaxNode> {
  override suspend fun emit(value: SyntaxNode) {
    if (value.type == PyElementTypes.IMPORT_ELEMENT) {
      downstream.emit(value)
    }
  }
}

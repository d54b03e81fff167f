/*
 * Acts as the downstream collector for a flow of syntax nodes. It turns import elements into
 * ImportedQualifiedName values tagged with a fixed source list and passes them on to a wrapped
 * collector.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

import kotlinx.coroutines.flow.FlowCollector

// Maps each import element node to its ImportedQualifiedName, carrying the source list;
// nodes that are not import elements are dropped.
internal class ImportNameCollector(
    private val collector: FlowCollector<ImportedQualifiedName>,
    private val provider: PsiPythonImportsProvider<*>,
    private val source: List<String>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast assumes every upstream value is a SyntaxNode; any other value makes it throw.
        val element = value as SyntaxNode
        val result = when (element.type) {
            PyElementTypes.IMPORT_ELEMENT -> {
                // A null result from the provider skips the element without emitting.
                val (name, alias) = provider.extractImportElementNameAndTarget(element)
                    ?: return
                ImportedQualifiedName(source, name.getTextAsStr(), alias?.getTextAsStr())
            }

            // A star import yields the name "*" with no alias.
            PyElementTypes.STAR_IMPORT_ELEMENT -> ImportedQualifiedName(source, "*", null)
            else -> return
        }
        collector.emit(result)
    }
}

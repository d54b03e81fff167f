/*
 * Turns a Python import statement node into a cold flow of imported names, choosing a pipeline by
 * statement type; any other node gives an empty flow.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.python.PyElementTypes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emptyFlow

// Maps an import statement node to a cold Flow of its imported names, dispatching on the
// statement type.
internal class ImportedNamesOfStatement(
    private val provider: PsiPythonImportsProvider<*>,
) : suspend (SyntaxNode) -> Flow<ImportedQualifiedName> {
    override suspend fun invoke(node: SyntaxNode): Flow<ImportedQualifiedName> = when (node.type) {
        PyElementTypes.IMPORT_STATEMENT -> {
            val importElements = ImportElementFilterFlow(
                node.children().asFlow()
            )
            ImportNameMapFlow(importElements, provider)
        }

        PyElementTypes.FROM_IMPORT_STATEMENT -> {
            // A from-import whose source the provider cannot extract yields no names at all.
            val source = provider.extractFromImportStatementSource(node) ?: return emptyFlow()
            // dropWhile discards leading children only while the predicate holds.
            // ImportNameCollector then ignores every remaining node that is not an import element.
            node.children().asFlow().dropWhile(SuspendBeforeImportKeyword()).let { importElements ->
                ImportNameFlow(importElements, provider, source)
            }
        }

        else -> emptyFlow()
    }
}

/*
 * Flow collector that turns each incoming syntax node into a declaration, using
 * PsiPythonDeclarationsProvider over the document text, and emits the results downstream in
 * arrival order.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.FlowCollector

// Maps each syntax node to its declaration and forwards only nodes that have one.
class MappedDeclarationCollector<T>(
    val downstream: FlowCollector<PythonDeclarationsProvider.Declaration>,
    val provider: PsiPythonDeclarationsProvider,
    val documentText: String,
    val options: PythonDeclarationsProvider.DeclarationOptions
) : kotlinx.coroutines.flow.FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Every upstream value must be a SyntaxNode whatever T is; any other value makes this cast
        // throw ClassCastException.
        val node = value as SyntaxNode
        val declaration = provider.getDeclarationFor(documentText, node, options)
        if (declaration != null) {
            downstream.emit(declaration)
        }
    }
}

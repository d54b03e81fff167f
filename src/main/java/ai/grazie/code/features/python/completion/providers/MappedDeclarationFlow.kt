/*
 * A cold flow that maps upstream syntax nodes to declarations through MappedDeclarationCollector.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedDeclarationFlow(
    val upstream: Flow<SyntaxNode>,
    val provider: PsiPythonDeclarationsProvider,
    val documentText: String,
    val options: PythonDeclarationsProvider.DeclarationOptions
): Flow<PythonDeclarationsProvider.Declaration> {
    /**
     * Each collect call collects the upstream again, so the upstream work and the declaration
     * lookups repeat for every collector.
     */
    override suspend fun collect(collector: FlowCollector<PythonDeclarationsProvider.Declaration>) {
        upstream.collect(MappedDeclarationCollector(collector, provider, documentText, options))
    }
}

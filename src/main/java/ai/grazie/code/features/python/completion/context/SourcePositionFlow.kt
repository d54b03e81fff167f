/*
 * Wraps a flow of resolve results so that each result passes through a SourcePositionCollector
 * before reaching the caller's collector.
 */
package ai.grazie.code.features.python.completion.context

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SourcePositionFlow(
    private val source: Flow<PythonImportsResolver.ResolveResult>
) : Flow<PythonImportsResolver.ResolveResult> {
    /**
     * Every collection builds its own SourcePositionCollector around the given collector.
     */
    override suspend fun collect(collector: FlowCollector<PythonImportsResolver.ResolveResult>) = source.collect(SourcePositionCollector(collector))
}

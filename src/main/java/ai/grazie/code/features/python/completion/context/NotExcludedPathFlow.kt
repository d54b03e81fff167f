/*
 * Wraps a source flow so that each collection sends values through a NotExcludedPathCollector, so
 * paths the workspace provider marks as excluded never reach the caller's collector.
 */
package ai.grazie.code.features.python.completion.context

class NotExcludedPathFlow<T : ai.grazie.code.files.model.Path>(
    private val source: kotlinx.coroutines.flow.Flow<T>,
    private val resolver: ai.grazie.code.features.python.completion.context.PythonImportsResolver<T>
) : kotlinx.coroutines.flow.Flow<T> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<T>) {
        source.collect(ai.grazie.code.features.python.completion.context.NotExcludedPathCollector(collector, resolver))
    }
}

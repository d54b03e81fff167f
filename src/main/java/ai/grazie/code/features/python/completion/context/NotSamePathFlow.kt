/*
 * Wraps a source flow so that each collection routes values through NotSamePathCollector, which
 * leaves out any value equal to the given path.
 */
package ai.grazie.code.features.python.completion.context

class NotSamePathFlow<T>(
    private val source: kotlinx.coroutines.flow.Flow<T>,
    private val path: ai.grazie.code.files.model.Path
) : kotlinx.coroutines.flow.Flow<T> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<T>) {
        source.collect(ai.grazie.code.features.python.completion.context.NotSamePathCollector(collector, path))
    }
}

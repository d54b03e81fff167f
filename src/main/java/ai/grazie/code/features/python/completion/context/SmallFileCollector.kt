/*
 * Forwards a path downstream only when the resolver reports its size below the configured limit.
 */
package ai.grazie.code.features.python.completion.context

class SmallFileCollector<T : ai.grazie.code.files.model.Path>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<T>,
    private val resolver: ai.grazie.code.features.python.completion.context.PythonImportsResolver<T>
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The comparison is strict: with a limit of 100, a file of size 99 passes and a file of
        // size 100 is dropped.
        if (resolver.fs.size(value) < resolver.configuration.fileSizeLimit) {
            downstream.emit(value)
        }
    }
}

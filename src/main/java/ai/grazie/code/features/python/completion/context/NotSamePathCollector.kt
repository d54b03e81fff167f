/*
 * Forwards each value downstream unless it equals the given path, so every match is dropped and
 * the other values keep their order.
 */
package ai.grazie.code.features.python.completion.context

class NotSamePathCollector<T>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<T>,
    private val path: ai.grazie.code.files.model.Path
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value != path) {
            downstream.emit(value)
        }
    }
}

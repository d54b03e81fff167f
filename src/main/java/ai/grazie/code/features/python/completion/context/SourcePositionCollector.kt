/*
 * Maps each emitted path to SourcePosition(path, 0) and emits that downstream, so a path flow
 * feeds a SourcePosition collector one for one.
 */
package ai.grazie.code.features.python.completion.context

class SourcePositionCollector<T : ai.grazie.code.files.model.Path>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<ai.grazie.code.insight.model.SourcePosition>
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        val transformed = ai.grazie.code.insight.model.SourcePosition(value, 0)
        downstream.emit(transformed)
    }
}

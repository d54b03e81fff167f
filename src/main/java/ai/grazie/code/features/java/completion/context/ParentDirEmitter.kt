/*
 * Suspend function object that emits the one directory given at construction to whatever collector
 * it is called with.
 */
package ai.grazie.code.features.java.completion.context

import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
internal class ParentDirEmitter(
    private val parentDir: Any?,
) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        // parentDir is emitted even when it is null.
        collector.emit(parentDir)
    }
}

/*
 * Collector that forwards a value only when its path components, compared from the last one
 * backward, agree with targetDirComponents.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.components
import kotlinx.coroutines.flow.FlowCollector

class PackageDirFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val fs: FileSystemProvider.ReadOnly<T>,
    private val targetDirComponents: List<*>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Keep only paths whose trailing components match the target directory's trailing components
        if (value.components(fs).asReversed().zip(targetDirComponents.asReversed()).all { it.first == it.second }) {
            downstream.emit(value)
        }
    }
}

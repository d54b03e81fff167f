/*
 * Collector that replaces each value with its parent from fs.parent and forwards that parent
 * downstream.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.files.model.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class PackageDirMapCollector<T>(
    private val downstream: FlowCollector<Any>,
    private val fs: FileSystemProvider.ReadOnly<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val transformed = fs.parent(value)
        // A null parent is dropped, because downstream accepts only non-null values.
        if (transformed != null) {
            downstream.emit(transformed)
        }
    }
}

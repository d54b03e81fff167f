/*
 * Flow that keeps upstream values whose trailing path components match targetDirComponents, by
 * routing each collection through a PackageDirFilterCollector that uses this flow's file system
 * and target list.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.files.model.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class PackageDirFilterFlow(
    private val upstream: Flow<*>,
    private val fs: FileSystemProvider.ReadOnly<Any?>,
    private val targetDirComponents: List<*>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // The filter is built for each collect call and wraps the caller's collector directly.
        upstream.collect(PackageDirFilterCollector<Any?>(collector, fs, targetDirComponents))
    }
}

/*
 * Filters paths by the size that the resolver's file system reports, querying it once per emitted
 * path.
 */
package ai.grazie.code.features.java.completion.context

import kotlinx.coroutines.flow.FlowCollector

// Passes on only files below the configured size limit.
class SmallFileCollector<Path>(
    private val downstream: FlowCollector<Path>,
    private val resolver: JavaImportsResolver<Path>
) : FlowCollector<Path> {

    override suspend fun emit(value: Path) {
        val size = resolver.fs.size(value)
        // Strict comparison: with defaults, a file of exactly 1_048_576 is dropped.
        if (size < resolver.configuration.fileSizeLimit) {
            downstream.emit(value)
        }
    }
}

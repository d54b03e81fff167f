package ai.grazie.code.features.java.completion.context

import kotlinx.coroutines.flow.FlowCollector

// Passes on every path except the one being resolved from.
class NotSamePathCollector<Path>(
        private val downstream: FlowCollector<Path>,
        private val path: Path
) : FlowCollector<Path> {

    override suspend fun emit(value: Path) {
        // Compared with equals, so only the source path is dropped and repeats of other paths
        // still pass.
        if (value != path) {
            downstream.emit(value)
        }
    }
}

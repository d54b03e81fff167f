/*
 * Wraps a path flow so that each collection forwards every element except those equal to the given
 * path.
 */
package ai.grazie.code.features.java.completion.context

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotSamePathFlow<Path>(
        private val source: Flow<Path>,
        private val path: Path
) : Flow<Path> {

    override suspend fun collect(collector: FlowCollector<Path>) {
        source.collect(
                NotSamePathCollector(collector, path)
        )
    }
}

/*
 * Wraps a path flow so each collection routes its elements through SmallFileCollector, dropping
 * files at or over the size limit and keeping order.
 */
package ai.grazie.code.features.java.completion.context

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SmallFileFlow<Path>(
    private val source: Flow<Path>,
    private val resolver: JavaImportsResolver<Path>
) : Flow<Path> {

    override suspend fun collect(collector: FlowCollector<Path>) {
        source.collect(
            SmallFileCollector(collector, resolver)
        )
    }
}

/*
 * Adapts an upstream flow, passing its values to the caller's collector through a wrapping
 * collector.
 */
package ai.grazie.code.features.java.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ImportedContextPathFlow(private val upstream: Flow<Any?>) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Upstream runs anew on each collect call.
        upstream.collect(JavaImportedPathCollectorEmitPathsInlinedMapClosure1x2(collector))
    }

}

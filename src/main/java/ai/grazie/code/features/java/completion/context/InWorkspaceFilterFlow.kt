/*
 * Flow that sends every upstream value through a collector built from the caller's collector and
 * the workspace provider, which decides what reaches the caller.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.insight.model.WorkspaceProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InWorkspaceFilterFlow(
    private val upstream: Flow<*>,
    private val workspaceProvider: WorkspaceProvider<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // The wrapper is created for each collect call, so nothing is kept between collections.
        upstream.collect(JavaAiCompletionUtilsCollectNearbyFilesInlinedFilterClosure2x2(collector, workspaceProvider))
    }
}

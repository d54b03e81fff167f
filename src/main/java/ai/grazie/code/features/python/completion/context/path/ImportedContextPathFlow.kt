/*
 * Adapts a flow of paths into a flow of context paths, tagging each one "Imported". The source is
 * collected again on every collect call, and each value is emitted as it arrives.
 */
package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ImportedContextPathFlow<Path>(private val source: Flow<Path>):
        Flow<ContextPath<Path>> {
    override suspend fun collect(collector: FlowCollector<ContextPath<Path>>) {
        // Wrap every resolved import as an "Imported" context path
        source.collect { value -> collector.emit(ContextPath(value, "Imported")) }
    }

}

/*
 * Wraps a flow of imported names so that collecting it yields one package/declaration pair per
 * import that splits.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.insight.model.ImportedQualifiedName

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupImportsByPackageFlow(private val upstream: Flow<ImportedQualifiedName>): Flow<Pair<String, String>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, String>>) {
        // Each collect call collects upstream again through a new adapter.
        upstream.collect(GroupImportsByPackageCollector(collector))
    }
}

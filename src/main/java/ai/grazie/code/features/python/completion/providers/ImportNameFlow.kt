package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits ImportedQualifiedName for each import element of a from-import statement,
// carrying the source list.
internal class ImportNameFlow(
    private val upstream: Flow<Any?>,
    private val provider: PsiPythonImportsProvider<*>,
    private val source: List<String>,
) : Flow<ImportedQualifiedName> {
    /**
     * Each collect makes a new ImportNameCollector, so the same source list is attached to every
     * name on every run.
     */
    override suspend fun collect(collector: FlowCollector<ImportedQualifiedName>) {
        upstream.collect(ImportNameCollector(collector, provider, source))
    }
}

/*
 * Turns each incoming import into a package/declaration pair and passes it to the wrapped
 * collector, dropping imports that give no pair.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.insight.model.ImportedQualifiedName

import kotlinx.coroutines.flow.FlowCollector

class GroupImportsByPackageCollector<T>(private val downstream: FlowCollector<Pair<String, String>>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        val iqn = value as ImportedQualifiedName
        // Imports without a recognizable package/declaration split are skipped
        val pair = JavaAiCompletionUtils.extractPackageAndDeclaration(iqn) ?: return
        // Pairs reach the downstream in the same order the imports arrive.
        downstream.emit(pair)
    }
}

/*
 * Fixes one origin path so that import resolution can be passed around as a suspend function from
 * an imported name to a flow of the source positions it resolves to.
 */
package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow

internal class ImportFromOriginResolver<Path>(
    val collector: PythonImportsPathCollector<Path>,
    val origin: Path,
) : suspend (ImportedQualifiedName) -> Flow<SourcePosition<Path>> {
    /**
     * Each call resolves against the same origin given at construction.
     */
    override suspend operator fun invoke(importedName: ImportedQualifiedName): Flow<SourcePosition<Path>> = collector.importsResolver.resolve(origin, importedName)
}

/*
 * Adapts resolveImportSourceFrom into a suspend function of a root path, with the imported
 * qualified name fixed at construction.
 */
package ai.grazie.code.features.python.completion.context

import ai.grazie.code.insight.model.ImportedQualifiedName

internal class ImportSourceFromRootResolver(
  private val resolver: PythonImportsResolver<String>,
  private val iqn: ImportedQualifiedName
) : suspend (String) -> PythonImportsResolver.ResolveResult? {
  /**
   * Every call reuses the same iqn, so one instance can be tried against many roots.
   */
  override suspend fun invoke(root: String) =
    resolver.resolveImportSourceFrom(root, iqn)
}

/*
 * Wraps a flow of path strings so that collecting it hands each path to a
 * FileSearchFilterCollector, which forwards to the caller only files or directories matching the
 * imported name.
 */
package ai.grazie.code.features.python.completion.context

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * @see PythonImportsResolver.resolveImportSourceByFileSearch
 */
class FileSearchFilterFlow(
  private val source: Flow<String>,
  private val resolver: PythonImportsResolver<String>,
  private val nameWithoutExtension: String
) : Flow<String> {
  /**
   * Each collect call builds a fresh filter around the given collector, so nothing is kept between
   * collections.
   */
  override suspend fun collect(collector: FlowCollector<String>) {
    // to filter files matching to this import statement
    this.source.collect(FileSearchFilterCollector(collector, resolver, nameWithoutExtension))
  }
}

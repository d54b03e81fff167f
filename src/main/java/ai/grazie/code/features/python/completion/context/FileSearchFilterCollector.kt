package ai.grazie.code.features.python.completion.context

import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only paths whose last name element matches the imported name; anything else is dropped
 * silently rather than failing the flow.
 */
class FileSearchFilterCollector(
    private val downstream: FlowCollector<String>,
    private val resolver: PythonImportsResolver<String>,
    private val nameWithoutExtension: String
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    val fileName = resolver.fs.name(value)

    val fs = resolver.fs

    // Only the last extension is cut, so "bar.py" and "bar" match "bar" but "bar.tar.py" does not.
    if (fs.isFile(value) && fileName.substringBeforeLast('.') == nameWithoutExtension) {
      // Check for foo/bar.py, exact match of imported submodule name to the end of the current path
      downstream.emit(value)
    } else if (fs.isDirectory(value) && fileName == nameWithoutExtension) {
      // Check for foo/bar/baz, imported submodule directory
      downstream.emit(value)
    }
  }
}

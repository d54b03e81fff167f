package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/** Finds paths by walking the tree under a folder and keeping those a filter accepts. */
class FilterStructureSearchProvider<Path>(private val fs: FileSystemProvider.ReadOnly<Path>) {
    /** The files and folders below [root] (not [root] itself) whose path relative to [root] [filter] accepts. */
    fun search(root: Path, filter: TraversalFilter): Flow<Path> = flow { walk(root, "", filter) }

    /**
     * [prefix] is empty at the root and ends with `/` below it, e.g. `src/main/` for the children
     * of `src/main`.
     */
    private suspend fun FlowCollector<Path>.walk(directory: Path, prefix: String, filter: TraversalFilter) {
        for (child in fs.list(directory)) {
            val relative = prefix + fs.name(child)
            val isDirectory = fs.isDirectory(child)
            if (filter.accepts(relative, isDirectory)) emit(child)
            // Descends even into folders the filter refused, so accepted paths below them are
            // still emitted.
            if (isDirectory) walk(child, "$relative/", filter)
        }
    }
}

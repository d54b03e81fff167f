/*
 * Gives an agent the `search_glob` tool. The glob becomes a regex that must match an entry's whole
 * path relative to the searched folder, and the first SEARCH_LIMIT matching files or folders are
 * listed.
 */
package ai.grazie.code.files.tool.search.glob

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.globToRegex
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import ai.grazie.code.files.tool.search.SEARCH_FOLDER
import ai.grazie.code.files.tool.search.SEARCH_LIMIT
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

class GlobSearchTool<Path>(
    private val structure: FilterStructureSearchProvider<Path>,
    private val fs: FileSystemProvider.Serialization<Path>,
) : Tool<GlobSearchTool.Args, ToolResult.Text>(descriptor, GlobSearchTool.Args::class.java) {
    data class Args(val pattern: String, val path: String?) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text {
        val glob = globToRegex(args.pattern)
        // A null path searches from `/`. Because the walk runs lazily inside a cold flow, take
        // ends it once the limit is reached.
        val paths = structure.search(fs.fromPathString(args.path ?: "/")) { relative, _ -> glob.matches(relative) }
            .take(SEARCH_LIMIT).map { fs.toPathString(it) }.toList()
        // An empty result gives `No matches` instead of blank text.
        return ToolResult.Text(paths.joinToString("\n").ifEmpty { "No matches" })
    }

    companion object {
        val descriptor = ToolDescriptor(
            name = "search_glob",
            description = "Finds files and folders whose path, relative to the searched folder, matches a glob (`*`, `?`, `**` for any folders, `[abc]`).",
            requiredParameters = listOf(ToolParameterDescriptor("pattern", "Glob, e.g. `**/*.kt`", ToolParameterType.String)),
            optionalParameters = listOf(SEARCH_FOLDER),
        )
    }
}

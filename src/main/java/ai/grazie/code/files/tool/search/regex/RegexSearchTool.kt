/*
 * Gives an agent the `search_regex` tool. Every file below the folder is read line by line, and
 * the first SEARCH_LIMIT lines in which the pattern occurs are rendered with path, line number and
 * trimmed text.
 */
package ai.grazie.code.files.tool.search.regex

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.search.content.scan.ScanContentSearchProvider
import ai.grazie.code.files.tool.search.SEARCH_FOLDER
import ai.grazie.code.files.tool.search.SEARCH_LIMIT
import ai.grazie.code.files.tool.search.render
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

class RegexSearchTool<Path>(
    private val content: ScanContentSearchProvider<Path>,
    private val fs: FileSystemProvider.Serialization<Path>,
) : Tool<RegexSearchTool.Args, ToolResult.Text>(descriptor, RegexSearchTool.Args::class.java) {
    data class Args(val pattern: String, val path: String?) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text = ToolResult.Text(
        content.search(fs.fromPathString(args.path ?: "/"), Regex(args.pattern)).take(SEARCH_LIMIT).toList().render(fs)
    )

    companion object {
        val descriptor = ToolDescriptor(
            name = "search_regex",
            description = "Searches file contents for lines matching a regular expression.",
            requiredParameters = listOf(ToolParameterDescriptor("pattern", "Regular expression (Java syntax)", ToolParameterType.String)),
            optionalParameters = listOf(SEARCH_FOLDER),
        )
    }
}

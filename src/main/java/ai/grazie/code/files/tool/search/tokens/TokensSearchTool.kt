/*
 * Splits the query into words and scans every file below the folder with one case-insensitive
 * alternation of those words. It then ranks and caps the matches before rendering them.
 */
package ai.grazie.code.files.tool.search.tokens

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
import kotlinx.coroutines.flow.toList

/** Lines holding any of the words, those holding the most words first. */
class TokensSearchTool<Path>(
    private val content: ScanContentSearchProvider<Path>,
    private val fs: FileSystemProvider.Serialization<Path>,
) : Tool<TokensSearchTool.Args, ToolResult.Text>(descriptor, TokensSearchTool.Args::class.java) {
    data class Args(val query: String, val path: String?) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text {
        // Splitting on runs of non-word characters drops punctuation, so `Foo.bar(baz)` gives foo,
        // bar and baz. A query made only of punctuation leaves no tokens.
        val tokens = args.query.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }.distinct()
        if (tokens.isEmpty()) return ToolResult.Text("No words to search for")
        // Tokens are escaped and joined with `|` and matched as substrings, so `log` also hits
        // `catalog`.
        val regex = Regex(tokens.joinToString("|") { Regex.escape(it) }, RegexOption.IGNORE_CASE)
        // Unlike the regex and glob tools, this collects every match before applying the cap,
        // because ranking needs all lines. The sort is stable, so lines with equal counts keep
        // file order.
        val matches = content.search(fs.fromPathString(args.path ?: "/"), regex).toList()
            .sortedByDescending { match -> tokens.count { match.text.contains(it, ignoreCase = true) } }
        return ToolResult.Text(matches.take(SEARCH_LIMIT).render(fs))
    }

    companion object {
        val descriptor = ToolDescriptor(
            name = "search_tokens",
            description = "Searches file contents for lines with the given words (case-insensitive); lines with more of the words come first.",
            requiredParameters = listOf(ToolParameterDescriptor("query", "Words to search for", ToolParameterType.String)),
            optionalParameters = listOf(SEARCH_FOLDER),
        )
    }
}

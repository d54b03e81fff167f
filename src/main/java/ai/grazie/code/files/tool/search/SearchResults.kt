/*
 * Holds the pieces shared by the search tools: the result cap, the optional folder parameter and
 * the rendering of line matches.
 */
package ai.grazie.code.files.tool.search

import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.search.content.scan.ScanContentSearchProvider

/**
 * No tool answer lists more than this many matches or paths.
 */
internal const val SEARCH_LIMIT = 100

internal val SEARCH_FOLDER = ToolParameterDescriptor("path", "Folder to search in, `/` (the project root) by default", ToolParameterType.String)

/**
 * Each match becomes `<path>:<line>: <trimmed text>`, one per line, and an empty list becomes `No
 * matches`.
 */
internal fun <Path> List<ScanContentSearchProvider.Match<Path>>.render(fs: FileSystemProvider.Serialization<Path>): String =
    joinToString("\n") { "${fs.toPathString(it.path)}:${it.line}: ${it.text}" }.ifEmpty { "No matches" }

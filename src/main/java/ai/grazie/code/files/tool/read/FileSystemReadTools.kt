/*
 * Registers six read-only agent tools on a tool-stage builder, all over one file system. The short
 * overload builds scanning search providers itself, and the long one accepts providers the caller
 * already has.
 */
package ai.grazie.code.files.tool.read

import ai.grazie.code.agents.core.tools.ToolStage
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.search.content.scan.ScanContentSearchProvider
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import ai.grazie.code.files.tool.search.glob.GlobSearchTool
import ai.grazie.code.files.tool.search.regex.RegexSearchTool
import ai.grazie.code.files.tool.search.tokens.TokensSearchTool

object FileSystemReadTools {
    fun <Path> ToolStage.Builder.all(fs: FileSystemProvider.ReadOnly<Path>) =
        all(fs, ScanContentSearchProvider(fs), FilterStructureSearchProvider(fs))

    fun <Path> ToolStage.Builder.all(
        fs: FileSystemProvider.ReadOnly<Path>,
        content: ScanContentSearchProvider<Path>,
        structure: FilterStructureSearchProvider<Path>,
    ) {
        tool(ListFolderTool(fs))
        tool(PathExistsTool(fs))
        tool(ReadFilesTool(fs))
        // Token search and regex search share one content provider, and glob search uses the
        // structure provider.
        tool(TokensSearchTool(content, fs))
        tool(RegexSearchTool(content, fs))
        tool(GlobSearchTool(structure, fs))
    }
}

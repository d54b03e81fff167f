/*
 * Maps tool descriptor names to short labels shown for each call, and marks which tools are agents
 * whose calls can hold nested calls. The event handler looks up each called tool's name here, so a
 * tool missing from the map cannot be tracked.
 */
package ai.grazie.code.lsp.server.features.agents.execution

import ai.grazie.code.agents.micro.base.ThinkTool
import ai.grazie.code.agents.micro.query.find.FindMicroAgentTool
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgentTool
import ai.grazie.code.exec.tools.ExecuteCodeTools
import ai.grazie.code.features.rewrite.EditFileTool
import ai.grazie.code.features.websearch.WebSearchTool
import ai.grazie.code.files.tool.read.ListFolderTool
import ai.grazie.code.files.tool.read.PathExistsTool
import ai.grazie.code.files.tool.read.ReadFilesTool
import ai.grazie.code.files.tool.search.glob.GlobSearchTool
import ai.grazie.code.files.tool.search.regex.RegexSearchTool
import ai.grazie.code.files.tool.search.tokens.TokensSearchTool
import ai.grazie.code.files.tool.write.CreateFolderTool
import ai.grazie.code.files.tool.write.DeleteTool
import ai.grazie.code.files.tool.write.MoveTool
import ai.grazie.code.files.tool.write.WriteFileTool

interface InteractiveToolDescription {
    val name: String
    /**
     * When true, the handler makes an agent node for the call, and calls made while it is
     * unfinished can be attached to it as children.
     */
    val isAgent: Boolean

    /**
     * Defaults isAgent to false, so only the entries that pass isAgent = true, FindMicroAgentTool
     * and WebSearchMicroAgentTool, become agent nodes.
     */
    data class Simple(override val name: String, override val isAgent: Boolean = false) : InteractiveToolDescription

    companion object {
        /**
         * Keys are descriptor names and are looked up with tool.name in the handler; if two
         * descriptors shared a name, mapOf would keep the later entry.
         */
        val all: Map<String, InteractiveToolDescription> = mapOf(
            PathExistsTool.descriptor.name to Simple("Check if exists"),
            ReadFilesTool.descriptor.name to Simple("Read file"),
            ListFolderTool.descriptor.name to Simple("List folder"),

            TokensSearchTool.descriptor.name to Simple("Search by tokens"),

            WriteFileTool.descriptor.name to Simple("Write file"),

            CreateFolderTool.descriptor.name to Simple("Create folder"),
            DeleteTool.descriptor.name to Simple("Delete from file system"),
            MoveTool.descriptor.name to Simple("Move in file system"),

            EditFileTool.descriptor.name to Simple("Edit file"),

            ExecuteCodeTools.ExecuteProcessTool.descriptor.name to Simple("Run process"),

            RegexSearchTool.descriptor.name to Simple("Content regex search"),
            GlobSearchTool.descriptor.name to Simple("Filepath glob search"),

            FindMicroAgentTool.descriptor.name to Simple("Find in codebase", isAgent = true),

            WebSearchTool.descriptor.name to Simple("Search in Web"),
            WebSearchMicroAgentTool.descriptor.name to Simple("DeepSearch in Web", isAgent = true),

            ThinkTool.descriptor.name to Simple("Think"),
        )
    }
}

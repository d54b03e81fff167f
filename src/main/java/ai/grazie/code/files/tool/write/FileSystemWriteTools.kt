/*
 * Adds every file-changing tool to a tool stage. All four are built over the same read-write file
 * system provider that is passed in.
 */
package ai.grazie.code.files.tool.write

import ai.grazie.code.agents.core.tools.ToolStage
import ai.grazie.code.files.model.FileSystemProvider

object FileSystemWriteTools {
    fun <Path> ToolStage.Builder.all(fs: FileSystemProvider.ReadWrite<Path>) {
        tool(WriteFileTool(fs))
        tool(CreateFolderTool(fs))
        tool(DeleteTool(fs))
        tool(MoveTool(fs))
    }
}

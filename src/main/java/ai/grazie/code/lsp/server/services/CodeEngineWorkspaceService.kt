/*
 * Holds the workspace folders given to the server and maps file URIs onto them; configuration and
 * watched-file notifications are ignored. Because this is an object, one folder list is shared
 * process-wide, and setWorkspaceFolders replaces it wholesale.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.resolveAsURItoPath
import java.nio.file.Path
import org.eclipse.lsp4j.DidChangeConfigurationParams
import org.eclipse.lsp4j.DidChangeWatchedFilesParams
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.services.WorkspaceService

object CodeEngineWorkspaceService : WorkspaceService {

    override fun didChangeConfiguration(params: DidChangeConfigurationParams?) {}

    override fun didChangeWatchedFiles(params: DidChangeWatchedFilesParams?) {}

    private var workspaceFolders: List<WorkspaceFolder> = emptyList()
    fun setWorkspaceFolders(folders: List<WorkspaceFolder>) {
        workspaceFolders = folders
    }
    /**
     * Recomputed from the current folders on every read; folders resolving to the same path
     * collapse into one.
     */
    val workspaceFoldersAsSetFiles: Set<Path> get() {
        return workspaceFolders.map { folder ->
            folder.uri.resolveAsURItoPath()
        }.toSet()
    }

    // Picks the deepest workspace folder that contains this URI.
    fun String.resolveWorkspaceFolder(): WorkspaceFolder? {
        val filePath = this.resolveAsURItoPath()
        // Folders that don't contain the file score -1. For example, with /a/b/c.kt, folder /a
        // scores 1 and /a/b scores 2, so /a/b wins. takeIf returns null when every folder scored
        // -1, and an empty list also gives null.
        return workspaceFolders.maxByOrNull {
            val folderPath = it.uri.resolveAsURItoPath()
            if (filePath.startsWith(folderPath)) folderPath.nameCount else -1
        }?.takeIf { filePath.startsWith(it.uri.resolveAsURItoPath()) }
    }
}

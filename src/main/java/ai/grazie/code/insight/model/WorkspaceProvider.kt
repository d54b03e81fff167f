/*
 * Abstracts workspace membership, the workspace roots as a flow, and exclusion checks over any
 * path type.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

interface WorkspaceProvider<Path> {
    suspend fun isInWorkspace(path: Path): Boolean

    fun workspaceRoots(): Flow<Path>

    suspend fun isExcluded(path: Path): Boolean
}

/*
 * Treats a set of source roots as the workspace. A path belongs to the workspace when it starts
 * with any root, and is excluded when any segment below that root is hidden (starts with ".") or
 * is a listed build or dependency folder.
 */
package ai.grazie.code.insight.jvm

import ai.grazie.code.insight.model.WorkspaceProvider
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

class JVMWorkspaceProvider(val sources: Set<Path>) : WorkspaceProvider<Path> {
    override suspend fun isInWorkspace(path: Path): Boolean = sources.any { path.startsWith(it) }

    override fun workspaceRoots(): Flow<Path> = sources.asFlow()

    override suspend fun isExcluded(path: Path): Boolean {
        // Paths outside every root count as excluded. When roots overlap, the first root in set
        // iteration order decides; for example, a path such as <root>/lib/build/X.class is
        // excluded.
        val root = sources.firstOrNull { path.startsWith(it) } ?: return true
        return root.relativize(path).any { it.toString().startsWith(".") || it.toString() in EXCLUDED_DIRECTORIES }
    }

    private companion object {
        val EXCLUDED_DIRECTORIES = setOf("build", "out", "target", "node_modules", "__pycache__")
    }
}

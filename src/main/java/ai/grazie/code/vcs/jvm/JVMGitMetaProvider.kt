/*
 * Asks git for a repository's remotes and its top-level directory.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitMetaProvider
import ai.grazie.code.vcs.model.GitRemote
import java.nio.file.Path

object JVMGitMetaProvider : JVMGitProviderBase(), GitMetaProvider<Path> {
    override suspend fun remotes(repositoryRoot: Path): List<GitRemote> =
        git("remote", "-v", repositoryRoot = repositoryRoot)
            .lines()
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                val parts = line.split("\\s+".toRegex(), limit = 3)
                if (parts.size < 2) return@mapNotNull null
                // Each remote is listed once for fetch and once for push; keeping only fetch
                // lines, plus distinct, gives one GitRemote per name and URL.
                if (parts[2].contains("(fetch)")) GitRemote(parts[0], parts[1]) else null
            }
            .distinct()

    override suspend fun getRepositoryRoot(path: Path): Path? = try {
        val output = git("rev-parse", "--show-toplevel", repositoryRoot = path)
        // Trimming drops the trailing newline of git's output before the path is built.
        Path.of(output.trim())
    } catch (_: JVMGitProviderBase.GitExecutionException) {
        null
    }
}

/*
 * Lists a repository's remotes and finds the repository root for a path.
 */
package ai.grazie.code.vcs.model

interface GitMetaProvider<Path> {
    suspend fun remotes(repositoryRoot: Path): List<GitRemote>

    suspend fun getRepositoryRoot(path: Path): Path?
}

/*
 * Reads a repository's commits for a revision range, plus its head commit.
 */
package ai.grazie.code.vcs.model

interface GitLogProvider<Path> {
    suspend fun log(range: Pair<String, String>, repositoryRoot: Path): List<GitCommit>

    suspend fun headCommit(repositoryRoot: Path): GitCommit?
}

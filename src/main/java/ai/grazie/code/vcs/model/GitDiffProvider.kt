/*
 * Produces a repository diff for selected paths, either between two revisions or of the current
 * state, optionally limited to cached changes.
 */
package ai.grazie.code.vcs.model

interface GitDiffProvider<Path, Diff> {
    suspend fun diff(repositoryRoot: Path, range: Pair<String, String>, paths: List<String>, ignoreWhitespace: Boolean): Diff?

    suspend fun diff(repositoryRoot: Path, paths: List<String>, ignoreWhitespace: Boolean, onlyCached: Boolean): Diff?
}

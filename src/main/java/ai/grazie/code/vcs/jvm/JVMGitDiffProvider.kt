/*
 * Builds `git diff` argument lists and runs them through the inherited git helper, returning the
 * raw diff text. One overload compares a commit range and the other the working tree or index.
 * Both add --minimal, can ignore all whitespace, and limit the diff to the given paths.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.code.vcs.model.GitRef
import java.nio.file.Path

private const val VcsAiGenerateCommitMessageGitArgMinimal = "--minimal"
private const val VcsAiGenerateCommitMessageGitArgIgnoreAllSpace = "--ignore-all-space"
private const val VcsAiGenerateCommitMessageGitArgCached = "--cached"

object JVMGitDiffProvider : JVMGitProviderBase(), GitDiffProvider<Path, String> {
    suspend fun diff(ref: GitRef<Path>, paths: List<String>, ignoreWhitespace: Boolean): String? {
        // Both ends are the same hash, so the range becomes hash~..hash, which is just that
        // commit's changes against its first parent.
        return diff(ref.repositoryRoot, ref.commit.hash to ref.commit.hash, paths, ignoreWhitespace)
    }

    override suspend fun diff(repositoryRoot: Path, range: Pair<String, String>, paths: List<String>, ignoreWhitespace: Boolean): String? {
        val (from, to) = range
        val command = buildList {
            add("diff")
            add(VcsAiGenerateCommitMessageGitArgMinimal)
            if (ignoreWhitespace) add(VcsAiGenerateCommitMessageGitArgIgnoreAllSpace)
            // The ~ steps back one commit from `from`, so the changes of `from` itself are
            // included; for example, a to b yields a~..b.
            add("$from~..$to")
            if (paths.isNotEmpty()) {
                // The -- separator stops git from reading a path as a revision; if paths is empty,
                // the whole tree is diffed.
                add("--")
                addAll(paths)
            }
        }.toTypedArray()

        return git(*command, repositoryRoot = repositoryRoot)
    }

    override suspend fun diff(repositoryRoot: Path, paths: List<String>, ignoreWhitespace: Boolean, onlyCached: Boolean): String? {
        val command = buildList {
            add("diff")
            add(VcsAiGenerateCommitMessageGitArgMinimal)
            if (ignoreWhitespace) add(VcsAiGenerateCommitMessageGitArgIgnoreAllSpace)
            // With --cached only staged changes are diffed.
            if (onlyCached) add(VcsAiGenerateCommitMessageGitArgCached)
            if (paths.isNotEmpty()) {
                add("--")
                addAll(paths)
            }
        }.toTypedArray()

        return git(*command, repositoryRoot = repositoryRoot)
    }
}

/*
 * Runs `git log` with a pretty format that wraps each commit in control-character start and end
 * markers and splits its six fields with a separator, then parses the text into GitCommit objects.
 * headCommit reuses log with a one-commit range.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitCommit
import ai.grazie.code.vcs.model.GitCommitMeta
import ai.grazie.code.vcs.model.GitLogProvider
import ai.grazie.code.vcs.model.GitUser
import ai.grazie.utils.mpp.time.Timestamp
import java.nio.file.Path

private const val RECORD_START = "\u0001\u0001"
private const val FIELD_SEPARATOR = "\u0002\u0002"
private const val RECORD_END = "\u0003\u0003"
private val FORMAT = listOf("%H", "%an", "%ae", "%at", "%s", "%b")
    .joinToString(FIELD_SEPARATOR, RECORD_START, RECORD_END)

object JVMGitLogProvider : JVMGitProviderBase(), GitLogProvider<Path> {
    override suspend fun log(range: Pair<String, String>, repositoryRoot: Path): List<GitCommit> {
        val (from, to) = range
        val output = git("log", "--pretty=format:$FORMAT", "$from..$to", repositoryRoot = repositoryRoot)
        // Splitting on both markers leaves empty or newline-only pieces between records; these
        // lack six fields and are dropped, while a multi-line body stays whole.
        return output.split(RECORD_START, RECORD_END)
            .mapNotNull { item ->
                val parts = item.split(FIELD_SEPARATOR)
                if (parts.size != 6) return@mapNotNull null

                GitCommit(
                    parts[0],
                    GitCommitMeta(
                        parts[4],
                        parts[5],
                        GitUser(parts[1], parts[2]),
                        Timestamp(parts[3].toLong() * 1000L)
                    )
                )
            }
    }

    override suspend fun headCommit(repositoryRoot: Path): GitCommit? = try {
        log("HEAD~1" to "HEAD", repositoryRoot).firstOrNull()
    } catch (e: GitExecutionException) {
        null
    }
}

/*
 * Data types for Git results: commits with their subject, body, author and time, remotes, per-file
 * diff text, and a commit tied to its repository root.
 */
package ai.grazie.code.vcs.model

import ai.grazie.utils.mpp.time.Timestamp

data class GitRef<Path>(val repositoryRoot: Path, val commit: GitCommit)

data class GitCommit(val hash: String, val meta: GitCommitMeta)

data class GitCommitMeta(val subject: String, val body: String, val author: GitUser, val time: Timestamp)

data class GitUser(val name: String, val email: String)

data class GitRemote(val name: String, val url: String)

data class GitFileDiff(val fileName: String, val diff: String)

/*
 * Gathers one diff per repository, joins them with newlines into the `diff` argument of a single
 * `vcs-commit-message` task call, and emits the content of each item the task's flow yields as it
 * arrives.
 */
package ai.grazie.code.features.vcs

import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class VcsGenerateCommitMessageFeature<Path, Diff : CharSequence>(
    private val diffProvider: GitDiffProvider<Path, Diff>,
    private val tasks: SuspendableTasksService,
) {
    /** The staged changes of each repository, or its working-tree changes when nothing is staged. */
    fun generate(repositories: List<Path>, paths: List<String>, ignoreWhitespace: Boolean): Flow<String> = flow {
        // A null or blank staged diff falls back to the working-tree diff. A repository whose
        // fallback is null is dropped, but a blank fallback is kept.
        val diffs = repositories.mapNotNull { root ->
            diffProvider.diff(root, paths, ignoreWhitespace, onlyCached = true)?.takeIf { it.isNotBlank() }
                ?: diffProvider.diff(root, paths, ignoreWhitespace, onlyCached = false)
        }
        emitAll(tasks.execute(TaskCall("vcs-commit-message", mapOf("diff" to diffs.joinToString("\n")))).map { it.content })
    }
}

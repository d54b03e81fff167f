package ai.grazie.code.features.completion.tasks

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.model.task.data.TaskStreamText
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.fold

/** Runs [task] for a file and an offset against the tasks API, with the contexts collected for them. */
open class TaskAiRawCompletionFeatureBase<Path>(
    private val client: SuspendableAPIGatewayClient,
    private val task: AiCompletionTask<Path>,
    private val languageProvider: LanguageProvider<Path>,
    private val contexts: suspend (Path, Int) -> List<CollectedContext<Path>>,
) {
    /** The completion text at [offset] in [file]; `null` when the file is not in the task's languages or there is none. */
    suspend fun execute(file: Path, offset: Int): String? {
        val language = languageProvider.language(file)
        // Checked first, so files of other languages cost neither context collection nor a
        // request.
        if (language !in task.languages) return null
        val call = task.call(file, offset, language, contexts(file, offset)) ?: return null
        // Only text pieces count, and other stream data is ignored. `complete` sees the answer
        // only after the stream ends.
        val answer = client.tasksWithStreamData().execute(call)
            .filterIsInstance<TaskStreamText>()
            .fold(StringBuilder()) { text, data -> text.append(data.content) }
        return task.complete(answer.toString())
    }
}

/*
 * Converts a snippet between two languages through the code-convert-snippet task, sending both
 * language names and the snippet, and streams each chunk's content.
 */
package ai.grazie.code.features.code

import ai.grazie.code.files.model.Language
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class CodeConvertSnippetFeature(private val tasks: SuspendableTasksService) {
    fun convert(source: Language, target: Language, snippet: String): Flow<String> {
        val parameters = mapOf("sourceLanguage" to source.name, "targetLanguage" to target.name, "snippet" to snippet)
        return tasks.execute(TaskCall("code-convert-snippet", parameters)).map { it.content }
    }
}

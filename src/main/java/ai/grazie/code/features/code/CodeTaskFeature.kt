/*
 * Base for features that run a gateway task on one file. It reads the file's text, looks up its
 * language, and merges the language with the parameters a subclass derives from that text. It then
 * streams the content of each answer chunk.
 */
package ai.grazie.code.features.code

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.text.TextRange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

abstract class CodeTaskFeature<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val languageProvider: LanguageProvider<Path>,
    private val tasks: SuspendableTasksService,
) {
    protected fun execute(taskId: String, file: Path, parameters: (text: CharSequence) -> Map<String, String>): Flow<String> = flow {
        // The body runs inside flow, so the file is read and the task started only when the result
        // is collected, and again for each collection; an unreadable file fails the flow.
        val text = checkNotNull(documentProvider.charsByPath(file)) { "Cannot read $file" }
        val language = languageProvider.language(file)
        // The subclass map is added after the language, so a subclass parameter named language
        // would replace it.
        emitAll(tasks.execute(TaskCall(taskId, mapOf("language" to language.name) + parameters(text))).map { it.content })
    }

    /**
     * endExclusive is left out, so TextRange(2, 5) takes characters 2, 3 and 4.
     */
    protected fun CharSequence.substring(range: TextRange): String = substring(range.start, range.endExclusive)
}
